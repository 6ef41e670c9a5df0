/*
 * Screen key for the v1_login layout that carries a Login or CreateAccount mode for its view.
 * equals and hashCode use only the tag, so a Login screen and a CreateAccount screen compare
 * equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_login)
@SuppressLint("NewApi")
public class LoginScreen extends Path {

	public enum ScreenTag {
		DEFAULT
	}

	public enum ViewMode {
		Login, CreateAccount
	}

	private ScreenTag tag = ScreenTag.DEFAULT;
	private ViewMode viewMode;

	/**
	 * tag stays DEFAULT from its field initializer.
	 */
	public LoginScreen(ViewMode viewMode) {
		this.viewMode = viewMode;
	}
	
	/**
	 * viewMode is left null, as it is by the no-argument constructor.
	 */
	public LoginScreen(ScreenTag tag){
		this.tag = tag;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		LoginScreen other = (LoginScreen) o;
		if (tag != other.tag)
			return false;
		return true;
	}

	public ViewMode getViewMode() {
		return viewMode;
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}
	
	public LoginScreen() {
		tag = ScreenTag.DEFAULT;
	}

}
