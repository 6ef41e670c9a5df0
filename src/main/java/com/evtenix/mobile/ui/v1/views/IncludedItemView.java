/*
 * Draws one row of an included-items list as either a section header title or an item with an icon
 * and detail text. setDataSource picks the mode from type. For items, it looks up the icon as a
 * drawable named after the lowercased resource name.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.subviews.SquareImageView;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressLint("NewApi")
public class IncludedItemView extends AutoRelativeLayout {
  private String resourceName;

  private String  itemString;

  /******************************** UI Persistence fields (START) ********************************/

  @Bind(R.id.includedIcon)
  SquareImageView includedIcon;

  @Bind(R.id.detailLabel)
  AppCompatTextView detailLabel;

  @Bind(R.id.topDivider)
  View topDivider;

  @Bind(R.id.titleLabel)
  AppCompatTextView titleLabel;

  @Bind(R.id.bottomDivider)
  View bottomDivider;

  @Bind(R.id.segmentTitle)
  AutoRelativeLayout  segmentTitle;

  /******************************** UI Persistence fields (END) ********************************/

  public IncludedItemView(Context context) {
    super(context);
    init();
  }

  public IncludedItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public IncludedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init(){
    // Inflates first so the ids exist for binding; the layout editor gets only the inflated
    // layout.
    inflate(getContext(), R.layout.v1_included_item, this);
    if (isInEditMode()) {
      return;
    }
    ButterKnife.bind(this);
    viewsPopulated();
  }

  public void setDataSource(String  value, String newResourceName, String type){
    itemString = value;
    resourceName = newResourceName;
    // Only the exact string "header" selects header mode, and any other value is an item; type
    // must not be null.
    if(type.equals("header")) {
      segmentTitle.setVisibility(VISIBLE);
      includedIcon.setVisibility(GONE);
      // INVISIBLE hides the detail label but keeps its space, while GONE removes the icon from the
      // layout.
      detailLabel.setVisibility(INVISIBLE);
      titleLabel.setText(value);
    } else {
      segmentTitle.setVisibility(INVISIBLE);
      detailLabel.setVisibility(VISIBLE);
      includedIcon.setVisibility(VISIBLE);
      detailLabel.setText(value);
      // Example: "Oil_Filter" resolves the drawable oil_filter in this package. getIdentifier
      // returns 0 when no such drawable exists, and resourceName must be non-null here.
      int resourceId = getContext().getResources().getIdentifier(resourceName.toLowerCase(), "drawable", getContext().getPackageName());
      includedIcon.setImageResource(resourceId);
    }
  }

  public void viewsPopulated() {

  }
}
