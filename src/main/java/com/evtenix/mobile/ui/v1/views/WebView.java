/*
 * Shows a page given by the current WebViewScreen in an embedded Android WebView, with a title and
 * a load progress bar. When attached, it binds the fields and copies the url, title and delegate
 * from the screen. A non-empty url turns on JavaScript, wide viewport and zoom, shows the bar and
 * starts loading, and progress callbacks drive the bar until the page reaches 100. The back key
 * first walks the page's own history, the close button pops the flow, and removal tells the
 * delegate.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.BackHandler;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.WebViewScreen;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressLint("NewApi")
public class WebView extends AutoRelativeLayout implements FlowView, BackHandler {
    Bundle bundle = new Bundle();

    @Bind(R.id.termsWebView) android.webkit.WebView termsWebView;
    @Bind(R.id.progress) ProgressBar progressBar;
    @Bind(R.id.titleLabel) TextView titleLabel;

    private String url;
    private String title;
    /**
     * Supplied by the screen and may be null; it is only told when the view is removed.
     */
    private WebViewDelegate delegate;


    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ButterKnife.bind(this);
        if (isInEditMode()) return;
        viewsPopulated();
    }


    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.unbind(this);
    }


    @Override protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        Parcelable superState = super.onSaveInstanceState();
        bundle.putParcelable(getClass().getName(), superState);
        return bundle;
    }


    public void viewsPopulated() {
        // The assignment requires the current screen to be a WebViewScreen.
        final WebViewScreen screen = Path.get(getContext());
        url = screen.getUrl();
        title = screen.getTitle();
        delegate = screen.getDelegate();
        // Clearing first means a null or empty title leaves the label blank instead of showing
        // layout text.
        titleLabel.setText("");
        if (!Util.isEmpty(title)) {
            titleLabel.setText(title);
        }

        // With an empty url nothing loads and the progress bar keeps its layout visibility.
        if (!TextUtils.isEmpty(url)) {
            termsWebView.getSettings().setJavaScriptEnabled(true);
            // With wide viewport, overview mode lays the page out at its viewport width and then
            // zooms out to fit the screen.
            termsWebView.getSettings().setLoadWithOverviewMode(true);
            termsWebView.getSettings().setUseWideViewPort(true);

            termsWebView.getSettings().setBuiltInZoomControls(true);
            // Adds on-screen zoom buttons on top of pinch zoom.
            termsWebView.getSettings().setDisplayZoomControls(true);

            termsWebView.getSettings().setSupportZoom(true);

            termsWebView.setWebChromeClient(new WebChromeClient() {
                @Override public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                    try {
                        progressBar.setProgress(newProgress);
                        // For example, progress 40 sets the bar to 40, and progress 100 hides it
                        // and detaches this client, so links followed later show no progress.
                        if (newProgress == 100) {
                            progressBar.setVisibility(GONE);
                            termsWebView.setWebChromeClient(null);
                        }
                    } catch (Exception e) {
                        Log.w(e);
                    }
                }
            });

            // The bar is made visible before loading so the first progress callback is seen.
            progressBar.setVisibility(VISIBLE);
            termsWebView.loadUrl(url);
        }
    }

    @OnClick(R.id.menuButton)
    public void crossClicked() {
        // Pops the flow screen no matter how deep the page's own history is.
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }


    @Override protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }


    @Override protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }


    @Override
    public void onViewAdded() { }


    @Override
    public Flow.Direction getFlowEnterDirection() {
        return Flow.Direction.ADD_LEFT_IN_ANIMATE;
    }


    @Override
    public Flow.Direction getFlowExitDirection() {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }


    @Override
    public Flow.Direction getFlowBackDirection() {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }


    @Override public void onViewRemoved() {
        // Detaching the client stops late progress callbacks from touching the bar after removal.
        termsWebView.setWebChromeClient(null);
        if (delegate != null) {
            delegate.onWebViewRemoved();
        }
    }


    @Override
    public boolean onBackPressed() {
        // Back first moves back within the page. It returns true when that is consumed and false
        // on the first page so the caller handles it.
        if(termsWebView.canGoBack()) {
            termsWebView.goBack();
            return true;
        }
        return false;
    }


    @Override
    public boolean removeOnBackPressed() {
        return true;
    }


    /**
     * Implemented by whoever opens the screen; called from onViewRemoved when the view leaves the
     * flow.
     */
    public interface WebViewDelegate {
        void onWebViewRemoved();
    }
}
