/*
 * Draws one selectable package tab with a title, a check image and an indicator, and reports taps
 * to a listener. Only the five-argument constructor sets the key, id, title and listener. init
 * then inflates the layout, binds the views and shows the title with the indicator hidden.
 * setChecked switches the visuals between selected and unselected by comparing a given key with
 * the tab's own.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.ui.subviews.SquareImageView;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressWarnings("ALL")
@SuppressLint("NewApi")
public class CustomPackageTabView extends AutoRelativeLayout {

    @Bind(R.id.checkedStateImage)
    SquareImageView checkedStateImage;
    @Bind(R.id.packageNameLabel)
    AppCompatTextView packageNameLabel;
    @Bind(R.id.indicatorImage)
    ImageView indicatorImage;
    @Bind(R.id.tab)
    AutoRelativeLayout tab;

    private String title;
    private String id;
    private String key;
    private CustomPackageTabListner listener;

    /**
     * Receives the key and id of the tapped tab.
     */
    public interface CustomPackageTabListner {
        void onTabSelected(String key, String id);
    }


    public CustomPackageTabView(Context context) {
        super(context);
        // Key, id, title and listener stay null here, so the label is left empty and taps reach no
        // listener.
        init();
    }

    public CustomPackageTabView(Context context, String key, String id, String title, CustomPackageTabListner listener) {
        super(context);
        this.key = key;
        this.id = id;
        this.title = title;
        this.listener = listener;
        init();
    }

    public CustomPackageTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomPackageTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout must be inflated into this view before binding, since the bound ids live in
        // it.
        inflate(getContext(), R.layout.v1_custom_package_tab, this);
        if (isInEditMode()) {
            return;
        }
        ButterKnife.bind(this);
        viewsPopulated();
    }

    public void viewsPopulated() {
        packageNameLabel.setText(title);
        indicatorImage.setVisibility(INVISIBLE);
    }

    public void setChecked(String key) {
        // A null argument throws here, while a null key on this tab just falls to the unselected
        // branch. Calling this on each tab with one key selects only the tabs whose key matches.
        if (key.equals(this.key)) {
            indicatorImage.setVisibility(VISIBLE);
            checkedStateImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.v1_selected_check));
            tab.setBackgroundResource(R.drawable.v1_package_selected_bg);
        }
        else {
            indicatorImage.setVisibility(INVISIBLE);
            checkedStateImage.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.v1_unckecked_item));
            tab.setBackgroundResource(R.color.clear);
        }
    }

    @OnClick(R.id.tab)
    public void tab() {
        Log.d("check tab");
        if (listener != null) {
            listener.onTabSelected(this.key, this.id);
        }
    }



}
