package cn.fenbedex.talkmoment.framework.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.AppContext;

/**
 * Shares a text and its link through the system share sheet (ACTION_SEND). The callback, if any,
 * hears true once the sheet is opened.
 */
public class ShareManager {

    private static ShareManager instance;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void share(String text, String url, ResultCallback<Boolean> callback) {
        Context context = AppContext.mainContext;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
        Intent chooser = Intent.createChooser(intent, "分享到");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
        ShareCache.put(url, text);

        if (callback != null) {
            callback.onResult(true);
        }
    }

    public void release() {
        instance = null;
    }

    public void cleanUp() {
        ShareCache.clear();
    }
}
