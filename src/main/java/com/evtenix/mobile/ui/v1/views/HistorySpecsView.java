/*
 * A two-page screen that shows a vehicle's service history and its specs in a ViewPager. Above it
 * is a header with a tab button for each page and an arrow pointer beneath the active tab.
 * Attaching to the window binds the child views and calls viewsPopulated, which reads the vehicle
 * and the starting mode from the current screen and fills the pager. After the first layout it
 * measures where the pointer should sit under each label. Tab taps and swipes both end in
 * onPageSelected, which slides the pointer to the new tab, and the home button pops the screen off
 * the Flow stack.
 */
package com.evtenix.mobile.ui.v1.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.path.Path;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.SquareButton;
import com.evtenix.mobile.ui.subviews.SquareImageView;
import com.evtenix.mobile.ui.v1.screens.HistorySpecsScreen;
import com.zhy.autolayout.AutoRelativeLayout;

@SuppressLint("NewApi")
public class HistorySpecsView extends AutoRelativeLayout implements ViewPager.OnPageChangeListener, FlowView {
  /******************************** UI Persistence fields (START) ********************************/

  @Bind(R.id.homeButton)
  SquareButton homeButton;

  @Bind(R.id.historyImage)
  SquareImageView historyImage;

  @Bind(R.id.historyLabel)
  TextView historyLabel;

  @Bind(R.id.historyButton)
  AutoRelativeLayout historyButton;

  @Bind(R.id.specsImage)
  SquareImageView specsImage;

  @Bind(R.id.specsLabel)
  TextView specsLabel;

  @Bind(R.id.specsButton)
  AutoRelativeLayout specsButton;

  @Bind(R.id.headerDivider)
  View headerDivider;

  @Bind(R.id.pager)
  ViewPager pager;

  @Bind(R.id.pointer)
  ImageView pointer;

  /******************************** UI Persistence fields (END) ********************************/

  private Vehicle vehicle;

  /**
   * A new adapter is built on every viewsPopulated call. It serves page 0 as HistoryView and page
   * 1 as SpecsView for the stored vehicle.
   */
  private CustomPagerAdapter pagerAdapter;

  /**
   * Holds the active tab. It starts from the screen's view mode and changes when a tab button is
   * tapped, and its ordinal doubles as the pager index.
   */
  private HistorySpecsScreen.ViewMode mode;

  /**
   * Pointer x that centres the pointer under historyLabel, set once after the first layout; it
   * stays zero until then.
   */
  private int historyX;

  private int specsX;

  /**
   * The same bundle is reused as the saved-state container on every save, holding the superclass
   * state under this class's name.
   */
  Bundle bundle = new Bundle();

  private Handler handler = new Handler(Looper.getMainLooper());

  public HistorySpecsView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Turns on state saving so onSaveInstanceState runs; Android only saves state for views that
    // also have an id.
    setSaveEnabled(true);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Binding must come before viewsPopulated, which reads the pager, labels and pointer. In the
    // layout editor the method stops after binding.
    ButterKnife.bind(this);
    if (isInEditMode()) {
      return;
    }
    viewsPopulated();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Clears every bound field; the next attach binds them again before viewsPopulated runs.
    ButterKnife.unbind(this);
  }

  @Override
  protected void finalize() {
    Log.d("History Specs view finalized");
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    super.onSaveInstanceState();
    // Stores the superclass state under the class-name key that onRestoreInstanceState reads back.
    bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());
    return bundle;
  }

  public void viewsPopulated() {
    // The screen attached to this view's context supplies both the vehicle and the starting mode.
    HistorySpecsScreen historySpecsScreen = Path.get(getContext());
    vehicle = historySpecsScreen.getVehicle();
    pagerAdapter = new CustomPagerAdapter();
    pager.setAdapter(pagerAdapter);
    mode = historySpecsScreen.getViewMode();
    // The mode's ordinal is used directly as the page index. HISTORY therefore goes with page 0
    // and SPECS with page 1, matching CustomPagerAdapter and the pointer choice below.
    pager.setCurrentItem(mode.ordinal());
    // The listener is added after the starting page is set, so the initial selection does not
    // start a slide. The layout listener below places the pointer instead.
    pager.addOnPageChangeListener(this);
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removing itself first makes this run only once, after the labels and the pointer have
        // real sizes and positions.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Positions that center the pointer under each tab label
        int[] coord = new int[2];
        specsLabel.getLocationOnScreen(coord);
        // Example: a label at screen x 100 that is 200 wide, with a 40-wide pointer, gives 100 +
        // 100 - 20 = 180 as the pointer's left edge.
        specsX = coord[0] + (specsLabel.getWidth()/2)-(pointer.getWidth()/2);
        historyLabel.getLocationOnScreen(coord);
        historyX = coord[0] + (historyLabel.getWidth()/2)-(pointer.getWidth()/2);
        // Places the pointer for the starting mode without animation.
        if(mode == HistorySpecsScreen.ViewMode.HISTORY) {
          pointer.setX(historyX);
        } else {
          pointer.setX(specsX);
        }
      }
    });
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    // Unwraps the state saved under the class name. A state that is not a Bundle goes to the
    // superclass unchanged.
    if (state instanceof Bundle) {
      state = ((Bundle) state).getParcelable(getClass().getName());
    }
    super.onRestoreInstanceState(state);
  }

  @Override
  protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
    // Saves only this view's own state, so children such as the pager and its pages do not save
    // theirs.
    dispatchFreezeSelfOnly(container);
  }

  @Override
  protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
    // Matches the save side: only this view's own state is restored, not its children's.
    dispatchThawSelfOnly(container);
  }

  @OnClick(R.id.specsButton)
  public void specs() {
    Log.d("check specsButton");
    // Tapping the tab that is already active does nothing. Otherwise the page change fires
    // onPageSelected, which moves the pointer.
    if(pager.getCurrentItem() != 1) {
      mode = HistorySpecsScreen.ViewMode.SPECS;
      pager.setCurrentItem(1);
    }
  }

  private void animateFromHistoryToSpecs() {
    int[] coord = new int[2];
    pointer.getLocationOnScreen(coord);
    // Slides from the pointer's current screen x to specsX over 300 ms; the "x" property is
    // applied through setX on each frame.
    ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(pointer, "x", coord[0], specsX);
    moveAnimator.setDuration(300);
    moveAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Log.e("check desc move complete?");
      }
    });
    moveAnimator.start();
  }

  private void animateFromSpecsToHistory() {
    int[] coord = new int[2];
    pointer.getLocationOnScreen(coord);
    // Same 300 ms slide as animateFromHistoryToSpecs, but toward historyX.
    ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(pointer, "x", coord[0], historyX);
    moveAnimator.setDuration(300);
    moveAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        Log.e("check desc move complete?");
      }
    });
    moveAnimator.start();
  }

  @OnClick(R.id.historyButton)
  public void history() {
    // Page 0 is the history page; the call does nothing when it is already shown.
    if(pager.getCurrentItem() != 0) {
      mode = HistorySpecsScreen.ViewMode.HISTORY;
      pager.setCurrentItem(0);
    }
  }

  @OnClick(R.id.homeButton)
  public void home() {
    Log.d("check homeButton");
    // Pops this screen with the downward animation, the same direction that getFlowBackDirection
    // returns.
    Flow.get(getContext()).goBack(Flow.Direction.DOWNWARD_OUT_ANIMATE);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    Log.d("check onPageScrolled %d", positionOffsetPixels);
  }

  @Override
  public void onPageSelected(int position) {
    Log.d("check onPageSelected %d", position);
    // Both tab taps and swipes reach this method, and any position other than 0 means the specs
    // page.
    if(position == 0) {
      animateFromSpecsToHistory();
    } else {
      animateFromHistoryToSpecs();
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    Log.d("check onPageScrollStateChanged");
  }

  class CustomPagerAdapter extends PagerAdapter {
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
      switch(position) {
        case 0:
          // Each page is built with the activity context and the vehicle, added to the pager's
          // container, and returned as its own key.
          HistoryView historyView = new HistoryView(MainActivity.getInstance(), vehicle);
          collection.addView(historyView);
          return historyView;
        case 1:
          SpecsView specsView = new SpecsView(MainActivity.getInstance(), vehicle);
          collection.addView(specsView);
          return specsView;
        default:
          // Never reached while getCount returns 2.
          return null;
      }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // Identity comparison works because instantiateItem returns the page view itself as the key.
      return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // Removes the page view that the pager no longer keeps.
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return 2;
    }

  }

  @Override
  public void onViewAdded() {

  }

  @Override
  public void onViewRemoved() {

  }

  @Override
  public boolean removeOnBackPressed() {
    return true;
  }

  @Override
  public Flow.Direction getFlowEnterDirection() {
    // The screen enters by rising in; exit and back both drop out downward, matching home().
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
}
