package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

import cn.fenbedex.corelib.core.PreferenceType;
import cn.fenbedex.corelib.core.ValueType;
import cn.fenbedex.talkmoment.WaApplication;

/**
 * One typed value in the app's SharedPreferences. The int type is 0 string, 1 int, 2 long,
 * 3 boolean (Context.MODE_PRIVATE, 0, means string).
 */
public class BooleanPreference {

    /** The int type codes, by the names of the ValueType / PreferenceType constants. */
    private static final List<String> TYPES = Arrays.asList("STRING", "INTEGER", "LONG", "BOOLEAN");

    private final SharedPreferences mPrefs;
    private final String mKey;
    private final int mType;
    private final Object mDefault;

    public BooleanPreference(Context context, String key, int type, Object defaultValue) {
        mPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        mKey = key;
        mType = type;
        mDefault = defaultValue;
    }

    public BooleanPreference(ValueType type, String key, Object defaultValue) {
        this(WaApplication.appContext, key, TYPES.indexOf(type.name()), defaultValue);
    }

    public BooleanPreference(PreferenceType type, String key, Object defaultValue) {
        this(WaApplication.appContext, key, TYPES.indexOf(type.name()), defaultValue);
    }

    public String getString() {
        return mPrefs.getString(mKey, (String) mDefault);
    }

    public int getInt() {
        return mPrefs.getInt(mKey, ((Number) mDefault).intValue());
    }

    public long getLong() {
        return mPrefs.getLong(mKey, ((Number) mDefault).longValue());
    }

    public boolean getBoolean() {
        return mPrefs.getBoolean(mKey, (Boolean) mDefault);
    }

    public void set(Object value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        switch (mType) {
            case 1:
                editor.putInt(mKey, ((Number) value).intValue());
                break;
            case 2:
                editor.putLong(mKey, ((Number) value).longValue());
                break;
            case 3:
                editor.putBoolean(mKey, (Boolean) value);
                break;
            default:
                editor.putString(mKey, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }
}
