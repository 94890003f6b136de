package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import cn.fenbedex.corelib.core.PreferenceType;
import cn.fenbedex.corelib.core.ValueType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typed preferences as UserManager, WaMainActivity, SplashView and DraftManager create them. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceRoundTripTest {

    @Test
    public void eachTypeSurvivesANewInstance() {
        Context ctx = RuntimeEnvironment.getApplication();

        BooleanPreference first = new BooleanPreference(ctx, "is_first_start", 3, false);
        assertFalse(first.getBoolean());
        first.set(true);
        assertTrue(new BooleanPreference(ctx, "is_first_start", 3, false).getBoolean());

        new BooleanPreference(ctx, "ugc_saver", Context.MODE_PRIVATE, "").set("[1]");
        assertEquals("[1]", new BooleanPreference(ctx, "ugc_saver", 0, "").getString());

        BooleanPreference time = new BooleanPreference(ValueType.LONG, "last_update_time", 0L);
        assertEquals(0L, time.getLong());
        time.set(1234567890123L);
        assertEquals(1234567890123L, new BooleanPreference(ValueType.LONG, "last_update_time", 0L).getLong());

        new BooleanPreference(PreferenceType.INTEGER, "user_id", 0).set(Integer.valueOf("42"));
        assertEquals(42, new BooleanPreference(PreferenceType.INTEGER, "user_id", 0).getInt());
        new BooleanPreference(PreferenceType.BOOLEAN, "logined", false).set(Boolean.TRUE);
        assertTrue(new BooleanPreference(PreferenceType.BOOLEAN, "logined", false).getBoolean());
    }
}
