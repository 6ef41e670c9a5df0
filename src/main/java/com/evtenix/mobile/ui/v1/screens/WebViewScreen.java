/*
 * Describes the navigation destination for the web view layout. It is a Path subclass annotated
 * with the layout to inflate, and it carries an optional url, title and delegate that the view
 * reads through the getters. One constructor sets only the tag, and another sets url and title
 * while the tag stays DEFAULT. Equality and hash code depend only on the tag, and url, title and
 * delegate take no part in them.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;
import com.evtenix.mobile.ui.v1.views.WebView;

@SuppressLint("NewApi")
@Layout(R.layout.v1_webview)
public class WebViewScreen extends Path {
    private ScreenTag tag = ScreenTag.DEFAULT;
    private String url= null;
    private String title = null;
    private WebView.WebViewDelegate delegate = null;

    public WebViewScreen() {
    }

    public WebViewScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public WebViewScreen(String url, String title) {
        this.url = url;
        this.title = title;
        this.delegate = null;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WebViewScreen screen = (WebViewScreen) o;

        return tag == screen.tag;
    }

    @Override public int hashCode() {
        return tag.hashCode();
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public WebView.WebViewDelegate getDelegate() {
        return delegate;
    }

    public enum ScreenTag {
        DEFAULT
    }

}
