package cn.fenbedex.talkmoment.framework.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The app's WebView: JavaScript and DOM storage on, so injected scripts can run.
 */
public class JsWebView extends WebView {

    public JsWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
