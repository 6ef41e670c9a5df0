/*
 * Shows the service package chosen for the current order as a row of tabs, one per tier, above a
 * pager that holds one details list per tier. On attach it binds its views, reads the package key
 * from the current order state, tints itself with that package's highlight colour and builds tabs
 * from the config entries for the key in sorted key order. Popup-only tiers are skipped when no
 * popup shop is chosen. dataSource and sortedKeySet hold only the kept tiers and feed both the tab
 * row and CustomPagerAdapter, so tab index and page index line up. Selecting a tab writes the
 * chosen product into the order state and switches the page, and three buttons lead back, to the
 * dashboard or on to add-ons.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.local.StripeProduct;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.CustomViewPager;
import com.evtenix.mobile.ui.v1.screens.ChooseAddOnsScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.zhy.autolayout.AutoLinearLayout;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

@SuppressLint("NewApi")
public class PackageDetailsView extends AutoRelativeLayout implements FlowView, CustomPackageTabView.CustomPackageTabListner, ViewPager.OnPageChangeListener{

    @Bind(R.id.backButton) TextView backButton;
    @Bind(R.id.titleLabel) TextView titleLabel;
    @Bind(R.id.cancelButton) TextView cancelButton;
    @Bind(R.id.header) AutoRelativeLayout header;
    @Bind(R.id.tabsList) AutoLinearLayout tabsList;
    @Bind(R.id.tabsScroller) HorizontalScrollView tabsScroller;
    @Bind(R.id.addServicesBtn) Button addServicesBtn;
    @Bind(R.id.pager) CustomViewPager pager;

    private CustomPagerAdapter pagerAdapter;
    /**
     * Maps each tier key to its config map, holding only tiers that got a tab; it stays null until
     * viewsPopulated finds package details.
     */
    private HashMap<String, Object> dataSource;
    /**
     * Sorted keys of dataSource; position i in this set is both the i-th tab and the i-th pager
     * page.
     */
    private TreeSet<String> sortedKeySet;
    /**
     * Filled lazily as the adapter instantiates pages, so a tier whose page was never built has no
     * entry here.
     */
    private HashMap<String, PackageDetailsListView> detailsListViewMap;
    /**
     * Reused on each save to wrap the parent's state under this class's name.
     */
    Bundle bundle = new Bundle();

    private String packageKey;
    /**
     * Overwritten in viewsPopulated by the config colour, which is 0 when none is found.
     */
    private int packageColor = Color.GRAY;

    public PackageDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSaveEnabled(true);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding must come before viewsPopulated, which reads the bound fields; in edit mode only
        // the binding runs and backend access is skipped.
        ButterKnife.bind(this);
        if (isInEditMode()) return;
        viewsPopulated();
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ButterKnife.unbind(this);
    }

    @Override protected Parcelable onSaveInstanceState() {

        super.onSaveInstanceState();
        // Stores the parent's state under the class name so onRestoreInstanceState can pull it
        // back out of the bundle.
        bundle.putParcelable(getClass().getName(), super.onSaveInstanceState());

        return bundle;
    }

    /**
     * Scans the package summaries for the entry whose "package" value matches packageKey, ignoring
     * case, and parses its "highlight" string, e.g. "#FF0000" gives 0xFFFF0000. A match without a
     * highlight keeps the scan going. Returns 0, which is fully transparent, when the summaries
     * are null, nothing matches, or any step throws and is logged.
     */
    private int getColorFromSelectedPackage()
    {
        int color = 0;
        try {
            HashMap packageDetails = BackendHandler.getInstance().getFirebaseHandler().getConfig().getPackageSummaries();
            if (packageDetails != null) {
                for (Map.Entry entry : (Iterable<Map.Entry>) packageDetails.entrySet()) {
                    HashMap hashMap = (HashMap) entry.getValue();
                    if (((String)hashMap.get("package")).equalsIgnoreCase(packageKey)) {
                        String colorValue = (String) hashMap.get("highlight");
                        if (colorValue != null) {
                            return Color.parseColor(colorValue);
                        }
                    }
                }
            }
        } catch (Exception ex) { Log.w(ex); }
        return color;
    }

    /**
     * Makes the tier the order's primary product. It looks productId up in the product levels and,
     * if found, sets it as primary and on the current vehicle schedule. It then sets the primary's
     * sub-product to the productId of the tier's "0_" option, or to null when the tier has no
     * options. Any exception is logged and swallowed.
     */
    private void updateProductSelection(String key, String productId) {
        try {
            StripeProduct selectedProduct = BackendHandler.getInstance()
                    .getStripeHandler().getProductState().getLevels().get(productId);
            if(selectedProduct != null) {
                BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().setPrimary(selectedProduct);
                BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().setProductId(selectedProduct.getProductId());
            }
            HashMap details = (HashMap)dataSource.get(key);
            HashMap options = (HashMap)details.get("options");
            String subProductProductId = null;
            if (options != null && options.size() > 0) {
                // Only the option under "0_" decides the sub-product; other options are not read.
                HashMap option = (HashMap) options.get("0_");
                if (option != null) {
                    subProductProductId = (String)option.get("productId");
                }
            }
            // If the lookup above found nothing, the primary is left as it was but still gets this
            // tier's sub-product; a null primary throws and is logged.
            BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getPrimary().setSubProductId(subProductProductId);
        } catch (Exception e) { Log.w(e); }
    }

    /**
     * Builds the whole screen; onAttachedToWindow calls it after binding.
     */
    public void viewsPopulated() {
        // A fresh map, because pages created by the new adapter register their list views again.
        detailsListViewMap = new HashMap<>();
        this.packageKey = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getPackageName();
        this.packageColor = getColorFromSelectedPackage();
        this.setBackgroundColor(this.packageColor);

        Spannable spannable = new SpannableString("NEXT STEP\nADDITIONAL SERVICES");
        // Shrinks "NEXT STEP", characters 0 to 9, to 70% so the second line reads as the main
        // label.
        spannable.setSpan(new RelativeSizeSpan(0.7f), 0,9, 0);
        addServicesBtn.setAllCaps(false);
        addServicesBtn.setText(spannable);

        // Pages change only through tab taps, never by swiping, which keeps the pager and the tab
        // selection in step.
        pager.setPagingEnabled(false);

        // Clipping is turned off on the tab row, its scroller and each tab so children can draw
        // outside their parents' bounds.
        tabsList.setClipToOutline(false);
        tabsScroller.setClipToOutline(false);
        tabsList.setClipToPadding(false);
        tabsScroller.setClipToPadding(false);
        tabsList.setClipChildren(false);
        tabsScroller.setClipChildren(false);

        HashMap packageDetails = BackendHandler.getInstance().getFirebaseHandler().getConfig().getPackageDetailsForKey(this.packageKey);
        String selectedKey = null;
        String selectedProductId = null;
        if (packageDetails != null) {
            // With three or fewer tiers the row wraps its content and is centred; FrameLayout
            // params are used because the scroller is a FrameLayout subclass.
            if(packageDetails.entrySet().size() <= 3) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                tabsList.setLayoutParams(layoutParams);
            }

            HashMap<String, Object> tmpDataSource = new HashMap<>();
            // Util.sortedKeySet sets the tab order; the set is rebuilt below from the kept keys
            // only.
            sortedKeySet = Util.sortedKeySet(packageDetails.keySet());

            boolean selectionSet = false;
            HashMap hashMap;
            String tabTitle;
            String productId;
            boolean isPopupSelected;
            for (String key : sortedKeySet) {
                hashMap = (HashMap) packageDetails.get(key);
                tabTitle = (String) hashMap.get("title");
                productId = (String) hashMap.get("productId");
                isPopupSelected = BackendHandler.getInstance().getScheduleHandler().getPopupShop().getSelectedShop() != null;
                // "popupOnly" is a string flag: only "true", in any case, hides the tier when no
                // popup shop is selected, and a missing flag means the tab is shown.
                boolean isPopup = hashMap.containsKey("popupOnly") ? Boolean.parseBoolean((String) hashMap.get("popupOnly")) : false;
                if (isPopup && !isPopupSelected)
                    continue; // Skip this tab
                CustomPackageTabView tabView = new CustomPackageTabView(getContext(), key, productId, tabTitle, this);
                tabView.setClipChildren(false);
                tabView.setClipToPadding(false);
                tabView.setClipToOutline(false);
                // The first kept tier is checked and becomes the initial selection; e.g. with
                // sorted keys a, b, c, where a is popup-only and no shop is chosen, b is selected.
                if (!selectionSet) {
                    tabView.setChecked(key);
                    selectedKey = key;
                    selectedProductId = productId;
                    selectionSet = true;
                }
                tabsList.addView(tabView);
                // Only kept tiers enter dataSource, so the pager count equals the tab count.
                tmpDataSource.put(key, packageDetails.get(key));
            }
            dataSource = tmpDataSource;
            // Re-sorted from the kept keys so index idx names the same tier in sortedKeySet, in
            // tabsList children and in pager pages.
            sortedKeySet = Util.sortedKeySet(dataSource.keySet());
        }
        // Writes the initial tier into the order state; this is skipped when no tier was kept or
        // the first kept tier has no productId.
        if (selectedKey != null && selectedProductId != null) { updateProductSelection(selectedKey, selectedProductId); }

        // getCount returns 0 while dataSource is null, as when no package details were found on
        // the first attach.
        pagerAdapter = new CustomPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(this);

    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Unwraps the parent's state saved under the class name; any other parcelable goes to the
        // parent unchanged.
        if (parcelable instanceof Bundle) {
            Bundle bundle = (Bundle) parcelable;
            parcelable = bundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Children are neither saved nor restored here; viewsPopulated rebuilds them on attach.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public Flow.Direction getFlowEnterDirection() { return Flow.Direction.ADD_LEFT_IN_ANIMATE; }

    @Override
    public Flow.Direction getFlowExitDirection() { return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE; }

    @Override
    public Flow.Direction getFlowBackDirection() { return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE; }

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

    /**
     * Position p shows the tier of the p-th key in sortedKeySet.
     */
    class CustomPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // toArray copies the set on every call; position stays below dataSource.size() because
            // getCount returns that size.
            String key = (String)sortedKeySet.toArray()[position];
            HashMap hashMap = (HashMap)dataSource.get(key);
            PackageDetailsListView listView = new PackageDetailsListView(MainActivity.getInstance(), hashMap);
            // Lets onTabSelected reset this page's default option; a page instantiated again
            // replaces the entry.
            detailsListViewMap.put(key, listView);
            container.addView(listView);
            return listView;
        }

        @Override
        public int getCount() {
            if (dataSource != null)
                return dataSource.size();
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry in detailsListViewMap is kept after its page is removed.
            container.removeView((View) object);
        }
    }

    @OnClick(R.id.addServicesBtn)
    public void addServices() {
        Log.d("check addServicesBtn");
        Flow.get(MainActivity.getInstance()).set(new ChooseAddOnsScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
    }

    @OnClick(R.id.cancelButton)
    public void cancel() {
        Log.d("check cancelButton");
        // Replaces the whole history with a single dashboard for the current vehicle's VIN, so
        // back from there does not return to this screen.
        Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen(BackendHandler.getInstance().getScheduleHandler().getCurrentVehicleSchedule().getVin(), false, true)), Flow.Direction.BACKWARD_ANIMATE, true);
    }

    @OnClick(R.id.backButton)
    public void back() {
        Log.d("check cancelButton");
        // Pops this screen with the same animation that getFlowExitDirection reports.
        Flow.get(MainActivity.getInstance()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    /**
     * Called by a tab when it is tapped. If that tier's page has been built, its list is reset to
     * the default option. Then the order is updated, every tab is passed the tapped key, and the
     * pager jumps without animation to the index whose sorted key equals key. E.g. with keys a, b,
     * c and a tap on b, each tab gets setChecked("b") and the pager shows page 1.
     */
    @Override
    public void onTabSelected(String key, String productId) {
        PackageDetailsListView listView = detailsListViewMap.get(key);
        if (listView != null) {
            listView.selectDefaultOption();
        }
        updateProductSelection(key, productId);
        for (int idx = 0; idx < tabsList.getChildCount(); idx++) {
            try {
                CustomPackageTabView tabView = (CustomPackageTabView) tabsList.getChildAt(idx);
                if (tabView != null) {
                    tabView.setChecked(key);
                }
                // Relies on child idx and sortedKeySet idx naming the same tier; a child that is
                // not a tab view, or an idx past the set's end, throws and is logged, and the loop
                // goes on.
                String selectedKey = (String) sortedKeySet.toArray()[idx];
                if (key.equals(selectedKey)) {
                    pager.setCurrentItem(idx, false);
                }
            } catch (Exception ex) { Log.w(ex); }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page callbacks are empty; with paging disabled, pages change only through onTabSelected.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
