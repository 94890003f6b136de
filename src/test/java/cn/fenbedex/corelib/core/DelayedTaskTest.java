package cn.fenbedex.corelib.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A DelayedTask posted to the main thread runs its execute() once, after its delay. */
@RunWith(RobolectricTestRunner.class)
public class DelayedTaskTest {

    @Test
    public void postedTaskRunsOnceAfterItsDelay() {
        final int[] runs = {0};
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask() {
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
