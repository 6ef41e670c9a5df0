/*
 * Binds the add-on cell's child views to its fields and releases them again. bind looks up each
 * required view by id in the given source, casts it to the field's type, and wires a click on the
 * info icon to the cell's infoClicked; unbind clears all four fields.
 */
package com.evtenix.mobile.ui.subviews;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class PackageAddOnsCell$$ViewBinder<T extends PackageAddOnsCell> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.name, "field 'name'");
        target.name = (TextView) finder.castView(view, R.id.name, "field 'name'");
        view = (View) finder.findRequiredView(source, R.id.price, "field 'price'");
        target.price = (TextView) finder.castView(view, R.id.price, "field 'price'");
        // The info icon's view is both stored in the field and given the click listener. The
        // debouncing listener keeps rapid repeat taps from each calling infoClicked.
        view = (View) finder.findRequiredView(source, R.id.infoIcon, "field 'infoIcon' and method 'infoClicked'");
        target.infoIcon = (SquareImageView) finder.castView(view, R.id.infoIcon, "field 'infoIcon'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.infoClicked();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.containerView, "field 'containerView'");
        // containerView is kept as a plain View, so no cast is needed.
        target.containerView = view;
    }

    @Override public void unbind(T target) {
        target.name = null;
        target.price = null;
        target.infoIcon = null;
        target.containerView = null;
    }
}
