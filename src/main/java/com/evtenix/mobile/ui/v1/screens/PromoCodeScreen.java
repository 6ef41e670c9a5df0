/*
 * Tag-only screen key for the v1_promo_code layout. Equality and hash both come from the tag,
 * whose enum has only DEFAULT, so any two instances built with no arguments are equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_promo_code)
@SuppressLint("NewApi")
public class PromoCodeScreen extends Path {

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
		PromoCodeScreen other = (PromoCodeScreen) o;
		if (tag != other.tag)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Throws if the screen was constructed with a null tag.
		return tag.hashCode();
	}
	
	public PromoCodeScreen(ScreenTag tag) {
		this.tag = tag;
	}
	
	public PromoCodeScreen(){
		tag = ScreenTag.DEFAULT;
	}

}
