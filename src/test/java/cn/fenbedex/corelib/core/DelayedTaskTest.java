package cn.fenbedex.corelib.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.fenbedex.talkmoment.AppContext;

/** A DelayedTask posted as the app posts it (AppContext.postDelayed) runs execute() once, after its delay. */
@RunWith(RobolectricTestRunner.class)
public class DelayedTaskTest {

    @Test
    public void postedTaskRunsOnceAfterItsDelay() {
        final int[] runs = {0};
        AppContext.getInstance().postDelayed(new DelayedTask() {
            @Override
            public void execute() {
                runs[0]++;
            }
        }, 1000);

        shadowOf(Looper.getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
        assertEquals(0, runs[0]);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertEquals(1, runs[0]);
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals(1, runs[0]);
    }
}
