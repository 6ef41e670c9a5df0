/*
 * Tag-only screen key for the v1_manualvin layout. Equality and hash depend solely on the tag,
 * whose only value is DEFAULT.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_manualvin)
@SuppressLint("NewApi")
public class ManualVinScreen extends Path {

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
		ManualVinScreen other = (ManualVinScreen) o;
		if (tag != other.tag)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// The tag must be non-null, or this throws; equals, by contrast, treats two null tags as
		// equal.
		return tag.hashCode();
	}
	
	public ManualVinScreen(ScreenTag tag){
		this.tag = tag;
	}
	
	public ManualVinScreen(){
		tag = ScreenTag.DEFAULT;
	}
}
