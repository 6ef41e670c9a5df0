/*
 * Shows the About Us page. Once attached to a window it binds its child views, then fills the
 * description label from the remote config text, or from a built-in paragraph when that text is
 * empty. The menu button navigates back, and the more button opens the configured URL with an
 * external view intent. Flow reads the enter, exit and back directions, so the page slides up on
 * entry and down on exit. Saved state keeps only this view's own state, wrapped in a Bundle under
 * the class name, and child views are neither frozen nor thawed.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.v1.screens.AboutUsScreen;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressLint("NewApi")
public class AboutUsView extends AutoRelativeLayout implements FlowView {

    @Bind(R.id.titleLabel)
    TextView titleLabel;
    @Bind(R.id.descLabel)
    TextView descLabel;

    /**
     * Reused on every save, it holds the superclass state under this class's name so
     * onRestoreInstanceState can find it.
     */
    Bundle bundle = new Bundle();
    private Handler handler = new Handler(Looper.getMainLooper());

    public AboutUsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding happens on each attach rather than once at inflation, because
        // onDetachedFromWindow unbinds and the labels must be found again.
        ButterKnife.bind(this);
        // Layout previews stop here, before the Path lookup and the backend config read.
        if (isInEditMode())
            return;
        AboutUsScreen screen = Path.get(getContext());
        // Must run after ButterKnife.bind, because it writes to descLabel.
        viewsPopulated();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.unbind(this);
    }

    @Override
    protected void finalize() {
        Log.d("About us view finalized");
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
        return bundle;
    }

    public void viewsPopulated() {
        String configValue = BackendHandler.getInstance().getFirebaseHandler().getConfig().getAboutUsText();
        // When the config text is empty, the built-in description is shown instead.
        if (!Util.isEmpty(configValue)) {
            descLabel.setText(configValue);
        } else {
            descLabel.setText("In today's economy, time is our most valuable commodity.  Leveraging technology, Velora puts vehicle care at your fingertips. \n\n" +
            "Velora is a mobile, on-demand vehicle care company with a modular platform of environmentally friendly service offerings including:  oil change, steam detailing, tires, brakes, gas delivery etc.  We stand behind all of our offerings with a satisfaction guarantee. \n\n" +
            "We launched our service offerings in Baltimore in 2017 and have since expanded to Washington DC, Boston, Detroit, San Francisco and Seattle with plans to be in all the \"NFL\" cities over the next 5 years.");
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Unwraps the superclass state stored by onSaveInstanceState, and any other Parcelable
            // is passed to super unchanged.
            state = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Saves only this view's own state, so child views such as the labels keep no saved text.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @OnClick(R.id.menuButton)
    public void menu() {
        // Uses the same downward animation that getFlowBackDirection reports.
        Flow.get(getContext()).goBack(Flow.Direction.DOWNWARD_OUT_ANIMATE);
    }

    @Override
    public Flow.Direction getFlowEnterDirection() {
        return Flow.Direction.UPWARD_IN_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowExitDirection() {
        return Flow.Direction.DOWNWARD_OUT_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowBackDirection() {
        return Flow.Direction.DOWNWARD_OUT_ANIMATE;
    }

    @Override
    public void onViewAdded() {

    }

    @Override
    public void onViewRemoved() {

    }

    @OnClick(R.id.moreButton)
    public void aboutUsMoreClicked() {
        // The URL is read from config on each click, so a changed value applies without rebuilding
        // the view.
        String configValue = BackendHandler.getInstance().getFirebaseHandler().getConfig().getAboutUsMoreUrl();
        try {
            MainActivity.getInstance().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(configValue)));
        } catch (Exception e) {
            // Any failure, such as no activity that can handle the intent, is logged as a warning
            // and the click then does nothing.
            Log.w(e);
        }
    }

    @Override
    public boolean removeOnBackPressed() {
        return true;
    }
}
