/*
 * Screen key for the v1_vehiclelookup layout that carries a VIN, which can be read and reset
 * through a getter and setter. Only the tag takes part in equals and hashCode, so lookups for
 * different VINs are equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_vehiclelookup)
@SuppressLint("NewApi")
public class VehicleLookupScreen extends Path {

	public enum ScreenTag {
		DEFAULT
	}

	private ScreenTag tag = ScreenTag.DEFAULT;

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	/**
	 * Starts null and stays null when the tag-only constructor is used.
	 */
	private String vin = null;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		VehicleLookupScreen other = (VehicleLookupScreen) o;
		if (tag != other.tag)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}

	public VehicleLookupScreen(ScreenTag tag) {
		this.tag = tag;
	}

	public VehicleLookupScreen(String vin) {
		this.vin = vin;
		tag = ScreenTag.DEFAULT;
	}
}
