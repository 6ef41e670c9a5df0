/*
 * A row view that inflates the history item layout into itself and shows one item string with a
 * dash in front. Views are bound in the constructor, so setDataSource works right after
 * construction, except in edit mode where binding is skipped.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.R;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.Locale;

@SuppressLint("NewApi")
public class HistoryItemView extends AutoRelativeLayout {

    @Bind(R.id.treeCollaspe)
    ImageView treeCollaspe;
    @Bind(R.id.detailLabel)
    TextView detailLabel;

    private String itemString;

    public HistoryItemView(Context context) {
        super(context);
        init();
    }

    public HistoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.v1_history_item, this);

        if (this.isInEditMode()) return;

        ButterKnife.bind(this);
        viewsPopulated();
    }

    public void setDataSource(String itemString) {
        this.itemString = itemString;
        // For Oil change the label reads "- Oil change"; a null string is shown as "- null" by
        // String.format.
        detailLabel.setText(String.format(Locale.US, "- %s", itemString));
    }

    public void viewsPopulated() {
    }
}
