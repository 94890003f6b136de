package cn.fenbedex.talkmoment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import unnamed.DisplayUtil;

/**
 * The launcher: shows the splash screen for a moment, then opens the main activity with the
 * launch intent's data, type and extras, and finishes.
 */
public class SplashActivity extends Activity {
    private static final long SPLASH_TIME = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.init(this);
        setContentView(new SplashView(this));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                Intent launch = getIntent();
                Intent intent = new Intent(SplashActivity.this, WaMainActivity.class);
                intent.setDataAndType(launch.getData(), launch.getType());
                if (launch.getExtras() != null) {
                    intent.putExtras(launch.getExtras());
                }
                startActivity(intent);
                finish();
            }
        }, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
