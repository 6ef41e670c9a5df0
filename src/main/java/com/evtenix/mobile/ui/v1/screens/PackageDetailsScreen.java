/*
 * Screen key for the v1_package_details layout that carries a package key string and an int colour
 * for its view. Only the tag takes part in equals and hashCode, so screens for different packages
 * compare equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_package_details)
@SuppressLint("NewApi")
public class PackageDetailsScreen extends Path {

	public enum ScreenTag {
		DEFAULT
	}

	private ScreenTag tag = ScreenTag.DEFAULT;
    private int packageColor;
    private String packageKey;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		PackageDetailsScreen other = (PackageDetailsScreen) o;
		if (tag != other.tag)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}

    /**
     * packageKey stays null and packageColor stays 0.
     */
    public PackageDetailsScreen(ScreenTag tag) {
        this.tag = tag;
    }

    public int getPackageColor() {
        return packageColor;
    }

    public String getPackageKey() {
        return packageKey;
    }

    /**
     * tag keeps its DEFAULT initializer, so this screen equals one built with no arguments.
     */
    public PackageDetailsScreen(String packageKey, int packageColor) {
        this.packageKey = packageKey;
        this.packageColor = packageColor;
    }

    public PackageDetailsScreen() {
        tag = ScreenTag.DEFAULT;
    }
}
