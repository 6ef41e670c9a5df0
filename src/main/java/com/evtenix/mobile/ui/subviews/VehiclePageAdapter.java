/*
 * Supplies one page per vehicle to a ViewPager. Each page is an inflated layout whose image view
 * loads the vehicle's picture by URL through Picasso. Pages are added to the container on creation
 * and removed on destruction. The page view itself serves as the key object, which
 * isViewFromObject checks by identity. The nested transformer shrinks and fades pages as they move
 * away from the centre.
 */
package com.evtenix.mobile.ui.subviews;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtenix.app.R;
import com.evtenix.mobile.model.database.Vehicle;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VehiclePageAdapter extends PagerAdapter {
    /**
     * Smallest scale a page reaches. Because scale is 1 minus half the distance, it is reached
     * once a page is 0.8 of a page or more from the centre.
     */
    private static final float MIN_SCALE = 0.6f;
    /**
     * Alpha for pages at minimum scale or beyond one page from the centre.
     */
    private static final float MIN_ALPHA = 0.5f;

    private ArrayList<Vehicle> vehicles;
    private Context context;

    public VehiclePageAdapter(Context context, ArrayList<Vehicle> vehicles) {
        this.context = context;
        this.vehicles = vehicles;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.v1_vehicle_pager, null);

        Vehicle vehicle = vehicles.get(position);

        ImageView vehicleImage = (ImageView) v.findViewById(R.id.vehicleImage);

        if (vehicle != null) {
            // Null entries and vehicles without an image keep the layout's default image.
            // Otherwise the picture is resized to 320 pixels wide, with a height of 0 meaning it
            // is derived to keep the proportions, and the placeholder shows while it loads.
            if (!TextUtils.isEmpty(vehicle.getImage())) {
                Picasso.get()
                    .load(vehicle.getImage())
                    .noFade()
                    .resize(320, 0)
                    .placeholder(R.drawable.v1_vehicle_placeholder)
                    .into(vehicleImage);

            }
        }


        container.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    public Vehicle getVehicle(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position >= 0 && position < vehicles.size()) {
            return vehicles.get(position);
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return vehicles.get(position).getFriendlyName();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }


    public static class VehicleZoomOutPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            int pageHeight = view.getHeight();

            //1 is normal size 1/2 is 50%
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position / 2));

            // Worked example: at position 0.5, scale is max(0.6, 0.75) = 0.75, so shrink is 0.25.
            // On a 400 by 800 page, the horizontal margin is 400*0.25/5 = 20 and the vertical
            // margin is 800*0.25/5 = 40.
            float shrink = 1 - scale;
            float vertMargin = pageHeight * shrink / 5;
            float horizontalMargin = pageWidth * shrink / 5;
            // Pages on the left shift right and pages on the right shift left, each by
            // horizontalMargin minus a fifth of vertMargin, which pulls shrunk neighbours toward
            // the centre. In the example the shift is 20 - 8 = 12 pixels.
            if (position < 0) {
                view.setTranslationX(horizontalMargin - vertMargin / 5);
            } else {
                view.setTranslationX(-horizontalMargin + vertMargin / 5);
            }


            view.setScaleX(scale);
            view.setScaleY(scale);

            //ghosting
            if (position < -1) {
                view.setAlpha(MIN_ALPHA);
            } else if (position <= 1) {
                // Alpha grows linearly with scale, from MIN_ALPHA at minimum scale to 1 at full
                // scale. At scale 0.75 it is 0.5 + (0.15/0.4)*0.5 = 0.6875.
                float alpha = MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA);
                view.setAlpha(alpha);
            } else {
                view.setAlpha(MIN_ALPHA);
            }


        }
    }
}
