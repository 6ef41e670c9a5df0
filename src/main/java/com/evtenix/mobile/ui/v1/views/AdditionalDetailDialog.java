/*
 * Modal dialog that shows a title, an optional list of products with prices, and an optional
 * single action button. The constructor does all setup: it sets the content layout, makes the
 * window full-screen on a translucent black background and binds the widgets. It also styles the
 * button from the given resource ids and hides the list area when there are no items. The listener
 * is told of button clicks and cancellation, and dismiss unbinds, so the widget fields are null
 * afterwards.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.model.local.StripeProduct;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class AdditionalDetailDialog extends Dialog
{
    @Bind(R.id.titleLabel)
    TextView titleLabel;

    @Bind(R.id.primaryButton)
    Button primaryButton;

    @Bind(R.id.detailView)
    AutoLinearLayout detailView;

    @Bind(R.id.detailsList)
    ListView detailsList;

    /**
     * May be null; both places that call it check for null first.
     */
    private SlickDialogListener listener = null;
    /**
     * Null rather than an empty list when there is nothing to show; the adapter treats null as
     * zero rows.
     */
    private ArrayList<StripeProduct> itemsToDisplay;

    public AdditionalDetailDialog(@NonNull Context context, int themeResId
        , String title
        , ArrayList<StripeProduct> itemsToDisplay
        , String buttonText, int buttonBackground, int buttonTextColor
        , SlickDialogListener listener)
    {
        super(context, themeResId);
        this.listener = listener;
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v1_additional_items_dialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.v1_transparent_black)));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Binding has to follow setContentView so that the ids resolve within the dialog's
        // content.
        ButterKnife.bind(this);

        titleLabel.setText(title);

        // -1 means keep the layout's text color; any other value is a color resource id resolved
        // as a state list.
        if (buttonTextColor != -1)
            primaryButton.setTextColor(ContextCompat.getColorStateList(context, buttonTextColor));

        // Here -1 means a transparent background instead of the layout's default; any other value
        // is a background resource id.
        if (buttonBackground==-1)
            primaryButton.setBackgroundResource(android.R.color.transparent);
        else
            primaryButton.setBackgroundResource(buttonBackground);

        // Null or empty text removes the button with GONE, so it takes no space.
        if (TextUtils.isEmpty(buttonText))
        {
            primaryButton.setVisibility(View.GONE);
        }
        else
        {
            primaryButton.setText(buttonText);
        }

        // With nothing to list, the whole detail container is removed and no adapter is set.
        if (Util.isEmpty(itemsToDisplay))
        {
            this.itemsToDisplay = null;
            detailView.setVisibility(View.GONE);
        }
        else
        {
            this.itemsToDisplay = itemsToDisplay;
            detailsList.setAdapter(new DetailsAdapter());
        }

        // Fires on cancellation, such as Back, but not after the primary button, which only
        // dismisses, so onCancelled and onPrimaryButtonClicked do not both fire for one close.
        setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                if (listener != null)
                    listener.onCancelled();
            }
        });
    }

    @Override
    public void dismiss()
    {
        // The widget fields become null after this, so nothing may touch them after dismissal.
        super.dismiss();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.primaryButton)
    public void primaryButton()
    {
        // The listener runs before dismiss, while the dialog's fields are still bound.
        if (listener != null)
            listener.onPrimaryButtonClicked();
        dismiss();
    }

    // region Details Adapter //////////////////////////////////////////////////////////////////////
    class DetailsAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // Null-safe, so the list shows no rows when no items were passed.
            return itemsToDisplay == null ? 0 : itemsToDisplay.size();
        }

        @Override
        public Object getItem(int position)
        {
            // getView indexes itemsToDisplay directly, so these two methods supply no data to the
            // rows.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // Every row is disabled, so rows only display data and do not respond to taps.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            try
            {
                // Reuses a recycled row when the ListView supplies one and inflates only for new
                // rows.
                if (convertView == null)
                {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.v1_additional_item_layout, detailView, false);
                }

                if (itemsToDisplay != null && itemsToDisplay.size() > 0 && convertView != null)
                {
                    StripeProduct product = itemsToDisplay.get(position);
                    TextView title = (TextView) convertView.findViewById(R.id.additionalItemTitle);
                    title.setText(product.getName());

                    // price is in cents
                    TextView price = (TextView) convertView.findViewById(R.id.additionalItemPrice);
                    // 1999 cents becomes 19.99 and shows as "$19.99".
                    price.setText(String.format("$%.2f", (product.getPrice() / 100.0F)));
                }

            }
            catch (Exception e)
            {
                // A failure while filling a row is logged, and the row is returned as it is,
                // possibly still showing a recycled row's text.
                Log.w(e);
            }

            return convertView;
        }
    }

    // endregion
    public interface SlickDialogListener
    {
        void onPrimaryButtonClicked();

        void onCancelled();
    }

}
