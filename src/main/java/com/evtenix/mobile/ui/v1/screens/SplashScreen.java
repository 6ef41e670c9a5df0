/*
 * Screen key for the v1_splash layout that can carry a deep-link string. Equality and hash depend
 * only on the tag, so splash screens with different deep links are equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_splash)
@SuppressLint("NewApi")
public class SplashScreen extends Path{

	public enum ScreenTag{
		DEFAULT
	}
	private ScreenTag tag;

    private String deepLink;
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		SplashScreen other = (SplashScreen) o;
		if (tag != other.tag)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}

    public String getDeepLink() {
        return deepLink;
    }

    /**
     * deepLink stays null.
     */
    public SplashScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public SplashScreen(String deepLink) {
        // Needed because tag has no initializer.
        tag = ScreenTag.DEFAULT;
        this.deepLink = deepLink;
    }

}
