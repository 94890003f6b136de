package cn.fenbedex.talkmoment.framework.webview;

/**
 * Runs script text inside a JsWebView's current page.
 */
public class JsInvoker {

    /**
     * viaUrl true runs the script as a "javascript:" URL, false evaluates it directly.
     */
    public static void injectJsContent(JsWebView webView, String jsContent, boolean viaUrl) {
        if (webView == null || jsContent == null) {
            return;
        }
        if (viaUrl) {
            webView.loadUrl("javascript:" + jsContent);
        } else {
            webView.evaluateJavascript(jsContent, null);
        }
    }
}
