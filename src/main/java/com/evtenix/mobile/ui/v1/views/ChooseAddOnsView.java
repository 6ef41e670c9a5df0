/*
 * Lets the user pick optional add-ons for the current order before choosing a date and time. On
 * first attach, viewsPopulated clears the order's add-ons and filters the backend's add-on
 * catalogue against the order's package, its included add-ons and the popup-shop selection. It
 * then sorts the result by name and shows it in a list whose taps add or remove products in the
 * order state. The next-step button rejects more than one oil change add-on, adds the required
 * add-ons and warns when extra oil is on the order before moving on. All order state lives in the
 * backend schedule handler's current order, which this view reads and writes directly.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.managers.ObservationCenter;
import com.evtenix.core.util.Log;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.database.Vehicle;
import com.evtenix.mobile.model.local.StripeProduct;
import com.evtenix.mobile.ui.flow.Flow;
import com.evtenix.mobile.ui.flow.History;
import com.evtenix.mobile.ui.pathview.FlowView;
import com.evtenix.mobile.ui.subviews.PackageAddOnsCell;
import com.evtenix.mobile.ui.v1.screens.ChooseDateTimeScreen;
import com.evtenix.mobile.ui.v1.screens.VehicleDashboardScreen;
import com.zhy.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint("NewApi")
public class ChooseAddOnsView extends AutoRelativeLayout implements FlowView, ObservationCenter.ObserverListener {
    /**
     * Reused for every save; it holds the superclass state under this class's name, which
     * onRestoreInstanceState unwraps.
     */
    Bundle bundle = new Bundle();
    @Bind(R.id.titleLabel)
    TextView titleLabel;
    @Bind(R.id.listView)
    ListView listView;
    @Bind(R.id.nextStepButton)
    Button nextStepButton;

    private SlickActivityIndicator activityIndicator;
    private ArrayList<StripeProduct> dataSource = new ArrayList<>();
    /**
     * Guards against populating a second time when the view is detached and reattached. Without it
     * the order's add-ons would be cleared again and dataSource would get every item appended
     * twice.
     */
    private boolean viewsPopulated = false;
    private Handler handler = new Handler(Looper.getMainLooper());

    public ChooseAddOnsView(Context context, AttributeSet attrs) {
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

        ButterKnife.bind(this);

        if (isInEditMode()) {
            return;
        }

        if (!viewsPopulated) {
            viewsPopulated();
        }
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
        viewsPopulated = true;

        // "NEXT STEP" and "CHOOSE DATE AND TIME" are on separate lines
        SpannableString nextStepText = new SpannableString("NEXT STEP\nCHOOSE DATE AND TIME");
        // Characters 0 to 9 are exactly "NEXT STEP", so the first line is drawn at 70% size and
        // the second line at full size.
        nextStepText.setSpan(new RelativeSizeSpan(0.7f), 0, 9, 0);
        nextStepButton.setAllCaps(false);
        nextStepButton.setText(nextStepText);

        try {
            // Clear current addons
            BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().setAddons(new ArrayList<>());
            // A popup shop counts as chosen whenever getSelectedShop returns non-null.
            boolean isPopupShop = BackendHandler.getInstance().getScheduleHandler().getPopupShop().getSelectedShop() != null;
            String pkgName = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getPackageName();
            String[] included = BackendHandler.getInstance().getScheduleHandler().
                    getCurrentOrderState().getPrimary().getIncludedAddons();
            ArrayList<StripeProduct> addons = new ArrayList<>();
            ArrayList<StripeProduct> allAddons = BackendHandler.getInstance().getStripeHandler().getProductState().getAddons();
            if (allAddons != null) {
                for (StripeProduct addon : allAddons) {
                    // Only include the addon if its not in the included addons list
                    if (included == null || !Arrays.asList(included).contains(addon.getProductId())) {
                        // Only include an addon if the productId contains the "_addon" string
                        boolean isValidId = addon.getProductId().contains("_addon");
                        // Example: for order package "basic", an id "wiper_addon" whose packages
                        // list holds "basic" is kept. A popup-shop-only one is kept only if a shop
                        // is also selected. An add-on with no packages list, or an order with no
                        // package name, passes on its id alone, and the popup-only flag is then
                        // not checked.
                        String[] addonPkgs = addon.getPackages();
                        if (addonPkgs != null && pkgName != null) {
                            boolean isAllowed = Arrays.asList(addonPkgs).contains(pkgName);
                            if (addon.isPopupShopOnly()) {
                                if (isValidId && isAllowed && isPopupShop) {
                                    addons.add(addon);
                                }
                            } else if (isValidId && isAllowed) {
                                addons.add(addon);
                            }
                        } else if (isValidId) {
                            addons.add(addon);
                        }
                    }
                }
                // Case-insensitive by name, so "brake" sorts before "Cabin".
                Collections.sort(addons, new Comparator<StripeProduct>() {
                    @Override
                    public int compare(StripeProduct product1, StripeProduct product2) {
                        return product1.getName().compareToIgnoreCase(product2.getName());
                    }
                });
                // dataSource is filled only after the loop and sort finish, so an exception on any
                // add-on leaves the list empty rather than half-filled.
                dataSource.addAll(addons);
            }
        } catch (Exception e) {
            Log.w(e);
        }

        // The adapter is set even when loading failed, in which case the list shows no rows.
        listView.setAdapter(new AddonsListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row is cast to PackageAddOnsCell because the adapter creates no other
                    // row type.
                    PackageAddOnsCell cell = (PackageAddOnsCell) view;
                    // The cell's current selection decides the direction. An unselected cell adds
                    // its product with quantity 1; a selected one removes it and resets its
                    // quantity to 0.
                    boolean isSelected = cell.getIsSelected();
                    StripeProduct addonProduct = cell.getAddonProduct();
                    if (addonProduct != null) {
                        try {
                            if (!isSelected) {
                                ArrayList<StripeProduct> addons = BackendHandler.getInstance().getScheduleHandler()
                                        .getCurrentOrderState().getAddons();
                                // The order may have no list yet, so one is created and written
                                // back through setAddons. The contains checks keep a product from
                                // being added twice or removed when absent.
                                if (addons == null) {
                                    addons = new ArrayList<>();
                                }
                                if (!addons.contains(addonProduct)) {
                                    addonProduct.setQuantity(1);
                                    addons.add(addonProduct);
                                }
                                BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().setAddons(addons);
                            } else {
                                ArrayList<StripeProduct> addons = BackendHandler.getInstance().getScheduleHandler()
                                        .getCurrentOrderState().getAddons();
                                if (addons == null) {
                                    addons = new ArrayList<>();
                                }
                                if (addons.contains(addonProduct)) {
                                    addons.remove(addonProduct);
                                    addonProduct.setQuantity(0);
                                }
                                BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().setAddons(addons);
                            }
                        } catch (Exception e) {
                            Log.w(e);
                        }
                    }
                    // The cell flips its look even when it has no product; in that case the order
                    // is left untouched.
                    cell.setSelected(!isSelected);
                } catch (Exception e) {
                    Log.w(e);
                }
            }
        });
    }

    /**
     * Returns true and shows a dialog when the order holds two or more products whose id equals
     * "change_addon", ignoring case. With one or none it returns false and shows nothing.
     */
    private boolean hasDuplicateOilChangeAddons() {
        boolean isDuplicate = false;
        ArrayList<StripeProduct> changeAddons = new ArrayList<>();
        ArrayList<StripeProduct> addons = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getAddons();
        if (addons != null) {
            for (StripeProduct addon : addons) {
                if (addon.getProductId().equalsIgnoreCase("change_addon")) {
                    changeAddons.add(addon);
                }
            }
        }

        if (changeAddons.size() >= 2) {
            SlickDialog.createSlickDialog("Duplicate Oil Change Addon", "Only one oil change addon may be selected",
                    "OK", null, null);
            isDuplicate = true;
        }
        return isDuplicate;
    }

    @OnClick(R.id.nextStepButton)
    public void nextStepClicked() {
        // The duplicate check runs before required add-ons are added, so a rejected tap leaves the
        // order unchanged.
        if (hasDuplicateOilChangeAddons()) {
            return;
        }

        try {
            // Add required addons
            BackendHandler.getInstance().getScheduleHandler().addRequiredAddons();
            ArrayList<StripeProduct> addons = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getAddons();
            ArrayList<StripeProduct> additionalOilAddons = new ArrayList<>();
            if (addons != null) {
                for (StripeProduct addon : addons) {
                    Log.e(addon.getName());
                    // Either id, in any letter case, counts as extra oil.
                    if (addon.getProductId().equalsIgnoreCase("Additional_Oil") || addon.getProductId().equalsIgnoreCase("Additional_Oil_Blend")) {
                        additionalOilAddons.add(addon);
                    }
                }
            }

            double oilVolume = BackendHandler.getInstance().getScheduleHandler().getSelectedVehicle().getOilVolumeQuarts();
            // Two decimals, so 6.5 quarts prints as "6.50 QT".
            String oilStr = String.format("%.2f QT", oilVolume);
            // Without extra oil the date and time screen opens at once. Otherwise it opens only
            // when the dialog's OK button is pressed; cancelling leaves the user on this screen.
            if (additionalOilAddons.size() == 0) {
                Flow.get(MainActivity.getInstance()).set(new ChooseDateTimeScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
            } else {
                SlickDialog.createSlickDialog("Additional Oil",
                        String.format("Your manufacturer calls for more than the included 5QT (%s) of oil. This will be reflected in the order summary.", oilStr),
                        "OK", null, new SlickDialog.SlickDialogListener() {
                            @Override
                            public void onCancelled() {
                            }
                            @Override
                            public void onPrimaryButtonClicked() {
                                Flow.get(MainActivity.getInstance()).set(new ChooseDateTimeScreen(), Flow.Direction.ADD_LEFT_IN_ANIMATE);
                            }
                            @Override
                            public void onSecondaryButtonClicked() {
                            }
                        });
            }
        } catch (Exception e) {
            Log.w(e);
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
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle localBundle = (Bundle) state;
            state = localBundle.getParcelable(getClass().getName());
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @OnClick(R.id.menuButton)
    public void menu() {
        Vehicle vehicle = BackendHandler.getInstance().getScheduleHandler().getSelectedVehicle();
        // Replaces the whole history with a single dashboard screen for the selected vehicle, so
        // going back no longer returns to the ordering steps.
        Flow.get(getContext()).setHistory(History.single(new VehicleDashboardScreen(vehicle.getVin(), false, true)),
                Flow.Direction.BACKWARD_ANIMATE, true);
    }

    @OnClick(R.id.backButton)
    public void back() {
        Flow.get(getContext()).goBack(Flow.Direction.REMOVE_LEFT_OUT_ANIMATE);
    }

    @Override
    public void handleNotification(String message, Object... params) {

    }

    /**
     * The screen slides in from the left when added and out to the left on exit or back.
     */
    @Override
    public Flow.Direction getFlowEnterDirection() {
        return Flow.Direction.ADD_LEFT_IN_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowExitDirection() {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    @Override
    public Flow.Direction getFlowBackDirection() {
        return Flow.Direction.REMOVE_LEFT_OUT_ANIMATE;
    }

    /**
     * Rows come straight from dataSource by position. getItem returns null and getItemId returns
     * 0; the click handler does not use them because it reads the product from the cell.
     */
    class AddonsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataSource == null ? 0 : dataSource.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused and refilled; a new cell is created only when none
            // is passed in.
            PackageAddOnsCell addonCell = (PackageAddOnsCell) convertView;
            try {
                if (addonCell == null) {
                    addonCell = new PackageAddOnsCell(MainActivity.getInstance());
                }

                if (dataSource != null && dataSource.size() > 0) {
                    addonCell.setDataSource(dataSource.get(position));
                }
            } catch (Exception e) {
                Log.w(e);
            }

            return addonCell;
        }
    }
}
