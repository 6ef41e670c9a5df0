/*
 * Renders one package choice as a checkbox row, built from a loosely typed map with title,
 * description, package and optional highlight keys. setDataSource fills the texts, hides the
 * description when it is empty, and marks the row checked when the map's package name matches the
 * selected name, ignoring case. A checked row uses white text, the checked icon, and the highlight
 * or dark blue background; an unchecked row uses dark blue text on white. The map is kept so that
 * getPackageInfo returns the one last shown.
 */
package com.evtenix.mobile.ui.subviews;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;

public class PackageSummaryCell extends AutoLinearLayout {
    @Bind(android.support.v4.R.id.title)
    TextView title;
    @Bind(R.id.description)
    TextView description;
    @Bind(R.id.imageState)
    ImageView imageState;
    @Bind(R.id.containerView)
    View containerView;
    /**
     * Raw map as last passed to setDataSource. Values are read with String casts, so a non-string
     * value throws ClassCastException, which setDataSource catches and logs.
     */
    private HashMap packageInfo;

    public PackageSummaryCell(Context context) {
        super(context);
        init();
    }

    public PackageSummaryCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PackageSummaryCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PackageSummaryCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.v1_package_summary_cell, this);
        // Binding is skipped in the layout editor, so the bound fields stay null there.
        if (isInEditMode()) return;
        ButterKnife.bind(this);
    }


    public void setDataSource(final HashMap packageInfo, String selectedPackageName) {
        // A null map is ignored, and the previous contents stay on screen.
        if (packageInfo == null) return;

        try {
            this.packageInfo = packageInfo;
            title.setText((String) this.packageInfo.get("title"));

            String desc = (String) this.packageInfo.get("description");
            if (Util.isEmpty(desc)) description.setVisibility(View.GONE);
            else {
                description.setVisibility(View.VISIBLE);
                description.setText(desc);
            }

            // The row is selected only when a non-empty name is given and it equals the map's
            // package ignoring case; for example, PREMIUM matches premium. If the map has no
            // package entry and a name is given, this line throws. The exception is caught below,
            // leaving the new title and description but the colours and icon from the earlier
            // call.
            boolean isSelected = (!Util.isEmpty(selectedPackageName)) && ((String)this.packageInfo.get("package")).equalsIgnoreCase(selectedPackageName);
            if(isSelected) {
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.v1_white_1));
                description.setTextColor(ContextCompat.getColor(getContext(), R.color.v1_white_1));

                imageState.setImageResource(R.drawable.v1_checkbox_icon_dark);
                // The highlight string goes to Color.parseColor, for example "#FF0000". An
                // unparsable value throws and is caught below. Without a highlight the background
                // is v1_dark_blue.
                String highlight = (String) this.packageInfo.get("highlight");
                if (highlight != null) {
                    containerView.setBackgroundColor(Color.parseColor(highlight));
                } else {
                    containerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.v1_dark_blue));
                }

            } else {
                // Both branches set all four visual properties, so a reused row never keeps the
                // look of an earlier selection state.
                title.setTextColor(ContextCompat.getColor(getContext(), R.color.v1_dark_blue));
                description.setTextColor(ContextCompat.getColor(getContext(), R.color.v1_dark_blue));
                imageState.setImageResource(R.drawable.v1_uncheckbox_icon_dark);
                containerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.v1_white_1));
            }

        } catch (Exception e) {
            Log.w(e);
        }
    }

    public HashMap getPackageInfo(){return this.packageInfo;}
}
