/*
 * Entry screen of the add-vehicle step. It binds its widgets on attach and unbinds them on detach.
 * The VIN button moves on to the scan screen, and the back button goes one step back through Flow.
 * As a FlowView it supplies the animations for entering, leaving and going back, plus its
 * Back-press answer. Saved state holds only this view's own state, in a Bundle keyed by the class
 * name.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.AddVehicleScreen;
import com.evtenix.mobile.ui.v1.screens.ScanAddVehicleScreen;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressLint("NewApi")
public class AddVehicleView extends AutoRelativeLayout implements FlowView
{

	/**
	 * One Bundle reused for every save; the superclass state is stored under the class name and
	 * the same object is returned.
	 */
	Bundle bundle = new Bundle();
	private Handler handler = new Handler(Looper.getMainLooper());

	@Bind(R.id.titleLabel)
	TextView titleLabel;

	@Bind (R.id.descLabel)
	TextView descLabel;

	@Bind(R.id.addVinButton)
	Button addVinButton;

	public AddVehicleView(Context context, AttributeSet attr)
	{
		super(context, attr);
		setSaveEnabled(true);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Binding happens before the edit-mode check so the layout preview also gets its fields.
		ButterKnife.bind(this);

		// The layout editor has no Flow context, so nothing past binding runs there.
		if (isInEditMode())
			return;

		AddVehicleScreen screen = Path.get(getContext());

		viewsPopulated();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		ButterKnife.unbind(this);
	}

	@Override
	protected void finalize()
	{
		Log.d("Add Vehicle view finalized");
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		super.onSaveInstanceState();
		bundle.putParcelable(this.getClass().getName(), super.onSaveInstanceState());
		return bundle;
	}

	/**
	 * Called on every attach outside the editor; it sets nothing, so the labels keep their layout
	 * text.
	 */
	public void viewsPopulated()
	{

	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// Unwraps the Bundle from onSaveInstanceState; other state types pass straight to the
		// superclass.
		if (state instanceof Bundle)
		{
			Bundle b = (Bundle) state;
			state = b.getParcelable(getClass().getName());
		}

		super.onRestoreInstanceState(state);
	}

	// save only this view's state, not the state of its children
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container)
	{
		dispatchFreezeSelfOnly(container);
	}

	// restore only this view's state, not the state of its children
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container)
	{
		dispatchThawSelfOnly(container);
	}

	@OnClick(R.id.addVinButton)
	public void addVin()
	{
		// Reaches Flow through MainActivity.getInstance() instead of getContext(), so it depends
		// on that activity instance being available.
		Flow.get(MainActivity.getInstance()).set(new ScanAddVehicleScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
	}

	@OnClick(R.id.backButton)
	public void back()
	{
		// Leaving uses the remove-left-out animation, the counterpart of the add-left-in animation
		// used on arrival.
		Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
	}

	/**
	 * Entering uses the same direction addVin uses; exit and back below share one direction.
	 */
	@Override
	public Flow.Direction getFlowEnterDirection()
	{
		return Flow.Direction.ADD_LEFT_IN_ANIMATE;
	}

	@Override
	public Flow.Direction getFlowExitDirection()
	{
		return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
	}

	@Override
	public Flow.Direction getFlowBackDirection()
	{
		return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
	}

	/**
	 * A fixed true, independent of any state in this view.
	 */
	@Override
	public boolean removeOnBackPressed()
	{
		return true;
	}

	/**
	 * Both hooks are empty; setup and teardown happen in onAttachedToWindow and
	 * onDetachedFromWindow.
	 */
	@Override
	public void onViewAdded()
	{

	}

	@Override
	public void onViewRemoved()
	{

	}
}
