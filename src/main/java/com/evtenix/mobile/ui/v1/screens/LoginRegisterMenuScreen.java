/*
 * Screen key for the v1_register_login layout that holds only a tag. Equality and hash both come
 * from that tag alone, so any two instances built with DEFAULT are equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_register_login)
@SuppressLint("NewApi")
public class LoginRegisterMenuScreen extends Path {

	public enum ScreenTag {
		DEFAULT
	}

	private ScreenTag tag;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		LoginRegisterMenuScreen other = (LoginRegisterMenuScreen) o;
		if (tag != other.tag)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException if the tag-taking constructor received null.
		return tag.hashCode();
	}

	public LoginRegisterMenuScreen() {
		tag = ScreenTag.DEFAULT;
	}

	public LoginRegisterMenuScreen(ScreenTag tag) {
		this.tag = tag;
	}
}
