package cn.fenbedex.talkmoment.framework.yang.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills models from JSON. A class with a (JSONObject) constructor is built by it; any other class
 * is created empty and each field annotated with JsonKey or JsonField is read from its key.
 */
public class JsonMapper {

    public static <T> T fromJson(Class<T> clazz, String json) {
        if (json == null) {
            return null;
        }
        try {
            return fromJson(clazz, new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static <T> T fromJson(Class<T> clazz, JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor(JSONObject.class);
                constructor.setAccessible(true);
                return constructor.newInstance(object);
            } catch (NoSuchMethodException ignored) {
            }
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    String key = keyOf(field);
                    if (key == null || !object.has(key) || object.isNull(key)) {
                        continue;
                    }
                    field.setAccessible(true);
                    field.set(model, readValue(field.getType(), field.getGenericType(), object.get(key)));
                }
            }
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject toJson(Object model) {
        JSONObject object = new JSONObject();
        for (Class<?> c = model.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String key = keyOf(field);
                if (key == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(model);
                    if (value instanceof WaJSONModel) {
                        value = toJson(value);
                    } else if (value instanceof List) {
                        JSONArray array = new JSONArray();
                        for (Object item : (List<?>) value) {
                            array.put(item instanceof WaJSONModel ? toJson(item) : item);
                        }
                        value = array;
                    }
                    object.put(key, value);
                } catch (Exception ignored) {
                }
            }
        }
        return object;
    }

    private static String keyOf(Field field) {
        JsonKey jsonKey = field.getAnnotation(JsonKey.class);
        if (jsonKey != null) {
            return jsonKey.key();
        }
        JsonField jsonField = field.getAnnotation(JsonField.class);
        return jsonField != null ? jsonField.key() : null;
    }

    private static Object readValue(Class<?> type, Type genericType, Object value) throws JSONException {
        if (type == String.class) {
            return String.valueOf(value);
        } else if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
        } else if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
        } else if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
        } else if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(String.valueOf(value));
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(String.valueOf(value)) || "1".equals(String.valueOf(value));
        } else if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
            Class<?> itemType = Object.class;
            if (genericType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    itemType = (Class<?>) arg;
                }
            }
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(readValue(itemType, itemType, array.get(i)));
            }
            return list;
        } else if (value instanceof JSONObject && type != JSONObject.class && type != Object.class) {
            return fromJson(type, (JSONObject) value);
        }
        return value;
    }
}
