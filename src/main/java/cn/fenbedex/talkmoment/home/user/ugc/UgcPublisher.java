package cn.fenbedex.talkmoment.home.user.ugc;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Sends queued channel shares one after another: each opens the system share sheet for a result
 * (request code 1321431), and WaMainActivity hands that result back to handleActivityResult, which
 * sends the next one.
 */
public class UgcPublisher {
    static final int REQUEST_CODE = 1321431;

    private static UgcPublisher instance;
    private Activity activity;
    private final ArrayList<PublishHelper.PublishRequest> pending = new ArrayList<>();
    private boolean sending;

    public static synchronized UgcPublisher get(Activity activity) {
        if (instance == null) {
            instance = new UgcPublisher();
        }
        instance.activity = activity;
        return instance;
    }

    public static synchronized void release() {
        instance = null;
    }

    void enqueue(PublishHelper.PublishRequest request) {
        pending.add(request);
        if (!sending) {
            sendNext();
        }
    }

    public void handleActivityResult() {
        sending = false;
        sendNext();
    }

    private void sendNext() {
        if (pending.isEmpty() || activity == null) {
            return;
        }
        PublishHelper.PublishRequest request = pending.remove(0);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, request.text + " " + request.url);
        intent.putExtra("channel", request.channelId);
        sending = true;
        activity.startActivityForResult(Intent.createChooser(intent, "分享到"), REQUEST_CODE);
    }
}
