/*
 * Tag-only screen key for the v1_scanaddvehicle layout. Instances are equal whenever their tags
 * match, and the hash is the tag's own hash, which keeps equal objects in the same bucket.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_scanaddvehicle)
@SuppressLint("NewApi")
public class ScanAddVehicleScreen extends Path {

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
		ScanAddVehicleScreen other = (ScanAddVehicleScreen) o;
		if (tag != other.tag)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// A null tag passed to the first constructor makes this throw.
		return tag.hashCode();
	}
	public ScanAddVehicleScreen(ScreenTag tag){
		this.tag = tag;
	}
	
	public ScanAddVehicleScreen(){
		tag = ScreenTag.DEFAULT;
	}
}
