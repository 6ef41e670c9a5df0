/*
 * Implements ButterKnife's ViewBinder for CreditCardCell: bind looks up the cell's child views by
 * id, assigns them to its package-private fields and wires the default and details buttons to the
 * cell's click methods; unbind clears those fields again.
 */
package com.evtenix.mobile.ui.subviews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evtenix.app.R;

public class CreditCardCell$$ViewBinder<T extends CreditCardCell> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the given description if the id is absent from the inflated
        // layout, and castView checks the view's type against the field.
        target.name = finder.castView((View) finder.findRequiredView(source, R.id.name, "field 'name'"), R.id.name, "field 'name'");
        target.cardIcon = finder.castView((View) finder.findRequiredView(source, R.id.cardIcon, "field 'cardIcon'"), R.id.cardIcon, "field 'cardIcon'");
        target.last4 = finder.castView((View) finder.findRequiredView(source, R.id.last4, "field 'last4'"), R.id.last4, "field 'last4'");
        target.expiry = finder.castView((View) finder.findRequiredView(source, R.id.expiry, "field 'expiry'"), R.id.expiry, "field 'expiry'");
        // The same view serves both as the defaultButton field and as the click target for
        // makeDefaultButtonClicked.
        View view = (View) finder.findRequiredView(source, R.id.defaultButton, "field 'defaultButton' and method 'makeDefaultButtonClicked'");
        target.defaultButton = finder.castView(view, R.id.defaultButton, "field 'defaultButton'");
        // The debouncing listener ignores repeat clicks that arrive before the main thread has
        // processed the first one.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.makeDefaultButtonClicked();
            }
        });

        // detailsButton gets only a click handler, with no field.
        view = (View) finder.findRequiredView(source, R.id.detailsButton, "method 'detailsButtonClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.detailsButtonClicked();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Listeners set in bind stay on the views; only the field references are dropped.
        target.name = null;
        target.cardIcon = null;
        target.last4 = null;
        target.expiry = null;
        target.defaultButton = null;
    }
}
