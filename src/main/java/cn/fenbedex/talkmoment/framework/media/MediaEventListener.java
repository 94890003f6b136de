/*
 * Receives an integer event code together with an optional payload object.
 */
package cn.fenbedex.talkmoment.framework.media;

public interface MediaEventListener {
    void onEvent(int event, Object param);
}
