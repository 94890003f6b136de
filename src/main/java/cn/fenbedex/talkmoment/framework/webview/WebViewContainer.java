package cn.fenbedex.talkmoment.framework.webview;

import android.content.Context;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A page view that holds one JsWebView filling it.
 */
public class WebViewContainer extends FrameLayout {

    private JsWebView webView;

    public WebViewContainer(Context context) {
        super(context);
    }

    /** Creates the web view; pages open inside it, not in a browser. */
    public void init() {
        webView = new JsWebView(getContext());
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public JsWebView getWebView() {
        return webView;
    }
}
