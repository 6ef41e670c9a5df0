/*
 * Builds a package details panel from a nested map: a title, subtitle and price, a segmented row
 * of option buttons, and a list of included items. The map passed to the data constructor drives
 * viewsPopulated, which fills the labels, creates one radio button per option in sorted key order,
 * and hands the "included" sub-map to the list adapter. Clicking an option writes that option's
 * own included map into row "0_" of the shared included map, looks up its price and stores its
 * product id on the current order. The list is then refreshed. The first option is checked after a
 * short delay by selectDefaultOption.
 */
package com.evtenix.mobile.ui.v1.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.evtenix.core.util.Log;
import com.evtenix.core.util.Util;
import com.evtenix.mobile.backend.BackendHandler;
import com.evtenix.mobile.model.local.StripeProduct;
import com.evtenix.mobile.ui.subviews.CustomRadioButton;
import info.hoang8f.android.segmented.SegmentedGroup;
import com.zhy.autolayout.AutoRelativeLayout;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * The NewApi suppression covers calls such as setBackground and View.generateViewId, which lint
 * flags on older API levels.
 */
@SuppressLint("NewApi")
public class PackageDetailsListView
        extends AutoRelativeLayout
{
    @Bind(R.id.detailsList) ListView detailsList;
    @Bind(R.id.titleLabel) AppCompatTextView titleLabel;
    @Bind(R.id.subTitleLabel) AppCompatTextView subTitleLabel;
    @Bind(R.id.priceLabel) AppCompatTextView priceLabel;
    @Bind(R.id.includeLabel) AppCompatTextView includeLabel;
    @Bind(R.id.refreshLayout) AutoRelativeLayout refreshLayout;
    @Bind(R.id.segmentedGroup) SegmentedGroup segmentedGroup;
	/**
	 * Holds only the default option's button, keyed by its generated view id, so
	 * selectDefaultOption can find it later.
	 */
	private HashMap<Integer, CustomRadioButton > optionsMap = new HashMap<>();
    private HashMap<String, Object> dataSource;
    private HashMap<String, Object> includedData;
    /**
     * Stays null while there are no included items, so getCount returns 0 and the list shows no
     * rows.
     */
    private TreeSet<String> sortedIncludedKeySet;
    /**
     * Remains 0 when there are no options; optionsMap has no entry for 0, so selectDefaultOption
     * does nothing in that case.
     */
    private int defaultOptionButtonId;

    private BaseAdapter mAdapter = new BaseAdapter()
    {
        @Override
        public int getCount() {
            if (sortedIncludedKeySet != null) {
                return sortedIncludedKeySet.size();
            } else {
                return 0;
            }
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
            // Recycled rows are reused as IncludedItemView, which holds because this adapter only
            // ever creates that type.
            IncludedItemView itemView = (IncludedItemView) convertView;
            if (itemView == null) {
                itemView = new IncludedItemView(MainActivity.getInstance());
            }
            // Rows follow the sorted key order. For keys "1_" and "0_", position 0 maps to "0_",
            // and that row is the one replaced when an option is chosen.
            String key = (String) sortedIncludedKeySet.toArray()[position];
            @SuppressWarnings("unchecked")
			HashMap<String, String> item = (HashMap<String, String>)includedData.get(key);
            itemView.setDataSource(item.get("primaryText"), item.get("image"), item.get("type"));
            return itemView;
        }
    };

    public PackageDetailsListView(Context context) {
        super(context);
        init();
    }

    public PackageDetailsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PackageDetailsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Only this constructor sets dataSource before init, so only it fills the views during
     * construction. The other constructors leave the panel empty.
     */
    public PackageDetailsListView(Context context, HashMap<String, Object> dataObject) {
        super(context);
        dataSource = dataObject;
        init();
    }

    private void init()
    {
        // Inflation must come before bind, because the bound views exist only once the layout is
        // inside this view. In the layout editor, the method returns right after inflating, so the
        // preview shows the bare layout.
        View.inflate(getContext(), R.layout.v1_package_details_list, PackageDetailsListView.this);
        if (isInEditMode())
        {
            return;
        }
        ButterKnife.bind(this);
        if (dataSource != null)
        {
            viewsPopulated();
        }
    }

    private void handleOptionSelected(String key)
    {
        try
        {
            // The price label is refreshed before the order update. Any exception from a missing
            // options map, a missing key or a wrong type is only logged, so the order keeps its
            // previous sub-product id.
            updateOptionSelected(key);
            @SuppressWarnings("unchecked")
            HashMap<String, Object> option = (HashMap<String, Object>)((HashMap) dataSource.get("options")).get(key);
            String productId = (String)option.get("productId");
            BackendHandler.getInstance().getScheduleHandler().getCurrentOrderState().getPrimary().setSubProductId(productId);
        } catch (Exception ex)
        {
            Log.w(ex);
        }
    }

    private void updateOptionSelected(String key)
    {
        // The text stays null when the level map or the product is absent, and setText(null) then
        // leaves the price label empty.
        String priceText = null;
        try
        {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> option = (HashMap<String, Object>)((HashMap) dataSource.get("options")).get(key);
            String productId = (String)option.get("productId");
            HashMap<String, StripeProduct> levels = BackendHandler.getInstance().getStripeHandler().getProductState().getLevels();
            if (levels != null)
            {
                StripeProduct product = levels.get(productId);
                if (product != null)
                {
                    priceText = Util.formattedPrice(product.getPrice());
                }
            }

            priceLabel.setText(priceText);
            Log.e("Products::: %s", productId);
        } catch (Exception ex)
        {
            Log.w(ex);
        }
    }

    public void viewsPopulated()
    {
        String title = (String) dataSource.get("title");
        String subtitle = (String) dataSource.get("subtitle");
        String productId = (String) dataSource.get("productId");
        // This initial text is shown unless the top-level productId is found among the product
        // levels; a match replaces it with the formatted price.
        String priceText = "$ 500";
        HashMap<String, StripeProduct> levels =
                BackendHandler.getInstance().getStripeHandler().getProductState().getLevels();
        if (levels != null)
        {
            StripeProduct product = levels.get(productId);
            if (product != null)
            {
                priceText = Util.formattedPrice(product.getPrice());
            }
        }
        priceLabel.setText(priceText);
        // Raises includeLabel above its siblings in this layout so it draws on top of them.
        includeLabel.bringToFront();
        if (!TextUtils.isEmpty(title))
        {
            titleLabel.setText(title);
            titleLabel.setVisibility(VISIBLE);
        }
        else
        {
            // A missing title keeps its space (INVISIBLE), while a missing subtitle collapses
            // (GONE) and lets the layout close the gap.
            titleLabel.setVisibility(INVISIBLE);
        }
        if (!TextUtils.isEmpty(subtitle))
        {
            subTitleLabel.setText(subtitle);
            subTitleLabel.setVisibility(VISIBLE);
        }
        else
        {
            subTitleLabel.setVisibility(GONE);
        }

        @SuppressWarnings("unchecked")
        HashMap<String, Object> options = (HashMap<String, Object>) dataSource.get("options");

        if (options != null && options.size() > 0)
        {
            GradientDrawable borderDrawable = new GradientDrawable();
            borderDrawable.setShape(GradientDrawable.RECTANGLE);
            // The radius and stroke width come from AutoUtils, which scales them to the screen
            // width, and the transparent fill leaves only the border visible.
            borderDrawable.setCornerRadius(AutoUtils.getPercentWidthSize(21));
            borderDrawable.setColor(ContextCompat.getColor(getContext(), R.color.clear));
            borderDrawable.setStroke(AutoUtils.getPercentWidthSize(5), ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            segmentedGroup.setBackground(borderDrawable);
            // Clearing first keeps a repeated call from stacking a second set of buttons.
            segmentedGroup.removeAllViews();
            // Every button shares one weight of 50, so equal weights give the buttons equal shares
            // of the row.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.MATCH_PARENT, 50);
            boolean defaultSet = false;
            for (String optionKey : Util.sortedKeySet(options.keySet()))
            {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> option = (HashMap<String, Object>) options.get(optionKey);
                String optionTitle = (String) option.get("title");
                String optionProductId = (String) option.get("productId");
                // Each option must carry an "included" map. A missing one throws out of this
                // method, because this loop has no catch.
                HashMap<String, Object>includedMap = (HashMap<String, Object>)(option.get("included"));
                HashMap<String, String>includedSubMap = (HashMap<String, String>)includedMap.get("0_");
                final CustomRadioButton radioButton = getRadioButton(optionTitle, optionKey,includedSubMap);
                radioButton.setLayoutParams(params);
                segmentedGroup.addView(radioButton);
	            // The listener reads includedData when the click happens, so it sees the map
	            // assigned further down in this method.
	            radioButton.setOnClickListener(new OnClickListener()
	            {
		            @SuppressWarnings("unchecked")
                    @Override
		            public void onClick(View view)
		            {
                        CustomRadioButton rb = (CustomRadioButton)view;
                        if (includedData != null)
                        {
                            // This swaps the clicked option's item into row "0_". The map is the
                            // same object as dataSource's "included" entry, so the change also
                            // shows up in dataSource.
                            includedData.put("0_", rb.getIncludedMap());
                        }
			            handleOptionSelected(rb.getKey());
                        // The refresh is posted so the list redraws after the click handling
                        // finishes.
                        post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mAdapter.notifyDataSetChanged();
                            }
                        });
	                }
                });
                // The first option becomes the default selection
                if (!defaultSet)
                {
                    int id = radioButton.getId();
	                // Only this first button is stored, and its price is shown at once, before the
	                // delayed check.
	                optionsMap.put(id, radioButton);
	                updateOptionSelected("0_");
                    defaultOptionButtonId = id;
                    // The check is deferred 200 ms rather than made inline. It does not fire the
                    // click listener; the option's item takes row "0_".
                    postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            selectDefaultOption();
                        }
                    }, 200);
                    defaultSet = true;
                }
            }
            segmentedGroup.setVisibility(VISIBLE);
            // These calls run after all buttons are added, so the group's styling and layout cover
            // the whole set.
            segmentedGroup.updateBackground();
            segmentedGroup.forceLayout();
            segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
	            @Override
	            public void onCheckedChanged(RadioGroup radioGroup, int i)
	            {
	            }
            });
        }
        else
        {
            segmentedGroup.setVisibility(GONE);
        }
        // Assigned after the option buttons are built, so the click listeners created above depend
        // on this field being set by the time a click happens.
        includedData = (HashMap<String, Object>) dataSource.get("included");
        if (includedData != null && includedData.size() != 0)
        {
            // Sorted key order fixes the row order for getView. When the map is empty or absent,
            // the list is hidden and the adapter is left unset.
            sortedIncludedKeySet = Util.sortedKeySet(includedData.keySet());
            detailsList.setVisibility(VISIBLE);
            detailsList.setDividerHeight(AutoUtils.getPercentWidthSize(20));
            detailsList.setAdapter(mAdapter);
        }
        else
        {
            detailsList.setVisibility(GONE);
        }
    }

    public CustomRadioButton getRadioButton(String title, String key, HashMap<String, String> includedMap)
    {
        CustomRadioButton radioButton = new CustomRadioButton(getContext(),key, includedMap);
        radioButton.setGravity(Gravity.CENTER);
        // The text size is given in raw pixels from AutoUtils, so it scales with screen width
        // rather than with the user's font setting.
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoUtils.getPercentWidthSize(56));
        // Removing the button drawable hides the radio circle, so only the text and the segment
        // styling remain.
        radioButton.setButtonDrawable(null);
        radioButton.setText(title);
        radioButton.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "bebasneue_bold.ttf"));
        // A generated unique id lets segmentedGroup.check and optionsMap address this button.
        radioButton.setId(View.generateViewId());
        return radioButton;
    }
	
	public void selectDefaultOption(){
		try
		{
			// The button is checked without a click, so the click listener does not run. The steps
			// below update the price and row "0_" directly, and any failure is logged.
			if(optionsMap.get(defaultOptionButtonId) != null){
				segmentedGroup.check(defaultOptionButtonId);
				updateOptionSelected("0_");
				if(includedData != null){
					includedData.put("0_", optionsMap.get(defaultOptionButtonId).getIncludedMap());
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		catch (Exception ex){
			Log.w(ex);
		}
	}
}
