/*
 * Describes a screen that carries a Vehicle and a HISTORY or SPECS view mode for the
 * v1_historyspecs layout, both read back through getters. Equality and hashing consider only the
 * tag, which has one value, so screens for different vehicles or modes compare equal.
 */
package com.evtenix.mobile.ui.v1.screens;

import android.annotation.SuppressLint;

import com.evtenix.app.R;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.Layout;

@Layout(R.layout.v1_historyspecs)
@SuppressLint("NewApi")
public class HistorySpecsScreen extends Path {

	public enum ScreenTag {
		DEFAULT
	}

	public enum ViewMode {
		HISTORY, SPECS
	}

	private ScreenTag tag = ScreenTag.DEFAULT;
	private ViewMode viewMode;
	private Vehicle vehicle;

	/**
	 * tag keeps its DEFAULT initializer here.
	 */
	public HistorySpecsScreen(Vehicle vehicle, ViewMode mode) {
		this.viewMode = mode;
		this.vehicle = vehicle;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		HistorySpecsScreen other = (HistorySpecsScreen) o;
		if (tag != other.tag)
			return false;
		return true;
	}

	public ViewMode getViewMode() {
		return viewMode;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	/**
	 * Leaves vehicle null and sets the mode to HISTORY.
	 */
	public HistorySpecsScreen(ScreenTag tag) {
		this.tag = tag;
		this.viewMode = ViewMode.HISTORY;
	}

	@Override
	public int hashCode() {
		return tag.hashCode();
	}
}
