package cn.fenbedex.talkmoment.framework.yang.json;

/**
 * Base of the annotated JSON models: toString() gives the model as JSON text.
 */
public class WaJSONModel {

    @Override
    public String toString() {
        return JsonMapper.toJson(this).toString();
    }
}
