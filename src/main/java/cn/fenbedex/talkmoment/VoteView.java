/*
 * Vote page that loads the web vote form for a vote id and the current user's uid, with a share
 * bar over its top-right corner. The WebViewClient catches share links and passes them to
 * AppContext instead of loading them, and it injects the format.js asset after each page finishes.
 * In preview mode the URL carries a preview flag and the share button is hidden. The share button
 * shares a title and a URL built from voteTitle and voteId, which ShareBar reads from the outer
 * instance.
 */
package cn.fenbedex.talkmoment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.fenbedex.talkmoment.framework.share.ShareManager;
import cn.fenbedex.talkmoment.framework.webview.JsInvoker;
import cn.fenbedex.talkmoment.framework.webview.JsWebView;
import cn.fenbedex.talkmoment.framework.webview.WebViewContainer;

import unnamed.AssetUtils;
import unnamed.BaseLayout;
import unnamed.DisplayUtil;
import unnamed.IconButton;
import unnamed.ThrottledClickListener;

/**
 * 投票页面
 */
public class VoteView extends ViewGroup
{
    private String voteTitle;
    private int voteId;

    private WebViewContainer webView;
    private ShareBar shareBar;

    public VoteView( Context context, String voteTitle, int voteId )
    {
        this( context, voteTitle, voteId, false );
    }

    public VoteView( Context context, String voteTitle, int voteId, boolean preview )
    {
        super( context );

        this.voteTitle = voteTitle;
        this.voteId = voteId;

        // The page URL includes the user's uid, but the URL shared from ShareBar does not.
        String url = "http://app.example/group/vote.html?id=" + voteId + "&uid=" + AppUser.getUid();
        if ( preview ) {
            url += "&preview=true";
        }

        webView = new WebViewContainer( getContext() );
        webView.init();

        webView.loadUrl( url );

        // The client is set after loadUrl is called; it still handles the pages that load
        // afterwards.
        webView.getWebView().setWebViewClient( new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url )
            {
                // 拦截分享操作
                if ( url.contains( "app.example/share" ) ) {
                    AppContext.getInstance().openUrl( url, null );
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished( WebView view, String url )
            {
                super.onPageFinished( view, url );
                // Re-read from assets and injected on every finished page, including pages reached
                // by navigation.
                String jsContent = AssetUtils.readText( getContext(), "format.js" );
                JsInvoker.injectJsContent( (JsWebView) view, jsContent, false );
            }
        } );

        addView( webView );

        shareBar = new ShareBar( getContext() );
        addView( shareBar );

        // Preview pages keep the share bar but remove its button.
        if ( preview ) {
            shareBar.getShareButton().setVisibility( GONE );
        }
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int height = MeasureSpec.getSize( heightMeasureSpec );

        // A raw width passed as a spec has no mode bits, so it acts as UNSPECIFIED with that size;
        // the height spec 0 is unspecified as well.
        shareBar.measure( width, 0 );

        // The web view is measured 2dp wider than this view and as tall as it.
        DisplayUtil.measureExactly( webView, width + DisplayUtil.dipToPx( 2 ) , height );

        setMeasuredDimension( width, height );
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        // Both children start at the origin; the share bar was added after the web view, so it is
        // drawn above it.
        DisplayUtil.layoutAt( shareBar, 0, 0 );
        DisplayUtil.layoutAt( webView, 0, 0 );
    }


    /**
     * Inner class, so the click handler can read voteTitle and voteId from the enclosing VoteView.
     */
    class ShareBar extends BaseLayout {

        private IconButton shareButton;

        public ShareBar( @NonNull Context context )
        {
            super( context );
            shareButton = new IconButton( context );
            shareButton.setIconSize( 24 );
            shareButton.setImageResource( R.drawable.ic_share );
            shareButton.setOnClickListener( new ThrottledClickListener() {

                @Override
                public void onThrottledClick( View v )
                {
                    // The shared link has only the vote id, with no uid or preview flag.
                    String title = "投票：" + voteTitle;
                    String url = "http://app.example/group/vote.html?id=" + voteId;
                    ShareManager.getInstance().share( title, url, null );
                }
            } );
            addView( shareButton );
        }

        public View getShareButton() { return shareButton; }

        @Override
        protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
        {
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );

            DisplayUtil.measureSquare( shareButton, DisplayUtil.dipToPx( 48 ) );
        }

        @Override
        protected void onLayout( boolean changed, int l, int t, int r, int b )
        {
            super.onLayout( changed, l, t, r, b );

            // Right-aligned and pushed below the status bar so the button is not hidden beneath
            // it.
            DisplayUtil.layoutAt( shareButton, getMeasuredWidth() - shareButton.getMeasuredWidth(), DisplayUtil.getStatusBarHeight() );
        }
    }

}
