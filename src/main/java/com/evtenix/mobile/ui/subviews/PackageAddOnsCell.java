/*
 * Shows one purchasable add-on as a row with its name, its price or FREE, and an info icon that
 * opens a dialog with the add-on's description. Each constructor inflates the row layout and binds
 * its views. setDataSource then fills the texts and marks the row selected when the current
 * order's add-on list contains the product. setSelected swaps the text, background and icon
 * colours and records a flag, which callers read back through getIsSelected alongside the product
 * from getAddonProduct.
 */
package com.evtenix.mobile.ui.subviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.local.StripeProduct;
import com.evtenix.mobile.ui.v1.views.SlickDialog;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

public class PackageAddOnsCell extends AutoLinearLayout {


    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.price)
    TextView price;
    @Bind(R.id.infoIcon)
    SquareImageView infoIcon;
    @Bind(R.id.containerView)
    View containerView;

    /**
     * The setSelected override below does not call the superclass, so this flag, not
     * View.isSelected(), holds the row's selection.
     */
    private boolean selected = false;
    private StripeProduct addon;

    public PackageAddOnsCell(Context context) {
        super(context);
        init();
    }

    public PackageAddOnsCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PackageAddOnsCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PackageAddOnsCell(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void init() {
        inflate(getContext(), R.layout.v1_package_addons_cell, this);
        // In the layout editor the layout is drawn but binding is skipped, so the bound fields
        // stay null there.
        if (isInEditMode()) return;
        ButterKnife.bind(this);
    }

    public void setDataSource(final StripeProduct addon) {
        // A null product leaves the row and the previously stored addon unchanged.
        if (addon == null) return;
        try {
            this.addon = addon;
            name.setText(this.addon.getName());
            if (this.addon.getPrice() == 0) price.setText("FREE");
            else price.setText(Util.formattedPrice(this.addon.getPrice()));

            // Selection comes from the shared order state, not from this cell. contains relies on
            // the product's equals, so the row is highlighted when an equal product is already in
            // the order. Any exception along this call chain is caught and logged, leaving the
            // name and price already set.
            ArrayList<StripeProduct> currentAddons = BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getAddons();
            boolean isSelected = false;
            if(currentAddons != null) {
                isSelected = currentAddons.contains(addon);
            }
            setSelected(isSelected);

        } catch (Exception e) {
            Log.w(e);
        }
    }

    /**
     * Does nothing until setDataSource has stored a product. Otherwise it passes the product's
     * name, its description and an OK label to SlickDialog.createSlickDialog.
     */
    @OnClick(R.id.infoIcon)
    public void infoClicked() {
        if(this.addon != null) {
            SlickDialog.createSlickDialog(this.addon.getName(),
                    this.addon.getDescription(),
                    "OK",
                    null,
                    null);
        }
    }

    public boolean getIsSelected()
    {
        return this.selected;
    }

    public StripeProduct getAddonProduct(){return this.addon;}

    /**
     * Recolours every bound view at once. Selected rows get white text on the primary colour with
     * the light info icon; unselected rows get dark text on white with the dark icon. It
     * dereferences the bound views, so it relies on init having bound them.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        name.setTextColor((selected) ? ContextCompat.getColor(getContext(), R.color.v1_white_1) : ContextCompat.getColor(getContext(), R.color.v1_field_color_dark));
        price.setTextColor((selected) ? ContextCompat.getColor(getContext(), R.color.v1_white_1) : ContextCompat.getColor(getContext(), R.color.v1_field_color_dark));
        containerView.setBackgroundColor((selected) ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : ContextCompat.getColor(getContext(), R.color.v1_white_1));
        infoIcon.setImageResource((selected) ? R.drawable.v1_info_icon_light : R.drawable.v1_info_icon_dark);
    }
}
