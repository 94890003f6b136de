package cn.fenbedex.talkmoment.card_feature.flow;

/**
 * Callbacks of the flow list parts.
 */
public class FlowActions {

    /**
     * Asked by a list footer for the next page.
     */
    public interface FlowActionCallback {
        void onAction();
    }
}
