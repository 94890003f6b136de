/*
 * Singleton, created lazily through a holder class, that attaches lifecycle listeners to an
 * Activity through one LifecycleFragment found under a fixed tag.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;

public class LifecycleFragmentManager {

    private LifecycleFragmentManager() {
    }

    public static LifecycleFragmentManager getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final LifecycleFragmentManager instance = new LifecycleFragmentManager();
    }

    /**
     * A finishing activity gets onDestroy at once, and nothing is registered. Otherwise the tagged
     * fragment is reused, or a new one is added with commitAllowingStateLoss, which does not throw
     * after the activity's state has been saved.
     */
    public void attachListener(Activity hostActivity, LifecycleHooks.LifecycleListener listener) {
        if (hostActivity.isFinishing()) {
            listener.onDestroy();
            return;
        }
        FragmentManager fm = hostActivity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag("cn.fenbedex.talkmoment");
        if (fragment instanceof LifecycleFragment) {
            LifecycleFragment lcf = (LifecycleFragment) fragment;
            lcf.addListener(listener);
        } else {
            LifecycleFragment lcf = new LifecycleFragment();
            lcf.addListener(listener);
            fm.beginTransaction().add(lcf, "cn.fenbedex.talkmoment").commitAllowingStateLoss();
        }
    }


}
