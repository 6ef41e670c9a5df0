/*
 * Screen key for the v1_vehicle_dashboard layout that carries a selected VIN, a from-deep-link
 * flag and a flag allowing licence plate input. Unlike most screen keys here, these three fields
 * also have setters, so a caller can change them after construction. equals and hashCode ignore
 * them and use only the tag, so dashboards for different VINs compare equal, and changing a field
 * never changes the hash.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_vehicle_dashboard)
@SuppressLint("NewApi")
public class VehicleDashboardScreen extends Path {

	public enum ScreenTag {
		DEFAULT
	}

	private ScreenTag tag = ScreenTag.DEFAULT;
	private String selectedVin;
	private boolean fromDeepLink;
	private boolean canShowLicensePlateInput;

	public String getSelectedVin() {
		return selectedVin;
	}

	public boolean isCanShowLicensePlateInput() {
		return canShowLicensePlateInput;
	}

	public void setCanShowLicensePlateInput(boolean canShowLicensePlateInput) {
		this.canShowLicensePlateInput = canShowLicensePlateInput;
	}

	public boolean isFromDeepLink() {
		return fromDeepLink;
	}

	public void setSelectedVin(String selectedVin) {
		this.selectedVin = selectedVin;
	}

	public void setFromDeepLink(boolean fromDeepLink) {
		this.fromDeepLink = fromDeepLink;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		VehicleDashboardScreen other = (VehicleDashboardScreen) o;
		if (tag != other.tag)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}

	/**
	 * tag stays DEFAULT from its initializer.
	 */
	public VehicleDashboardScreen(String selectedVin, boolean fromDeepLink,
			boolean canShowLicensePlateInput) {
		this.selectedVin = selectedVin;
		this.fromDeepLink = fromDeepLink;
		this.canShowLicensePlateInput = canShowLicensePlateInput;
	}

	/**
	 * selectedVin is null and both flags are false.
	 */
	public VehicleDashboardScreen(ScreenTag tag) {
		this.tag = tag;
	}

	public VehicleDashboardScreen() {
		tag = ScreenTag.DEFAULT;
	}

}
