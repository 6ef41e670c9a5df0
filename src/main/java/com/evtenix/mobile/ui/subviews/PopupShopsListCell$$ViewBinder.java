/*
 * Looks up the list row's title, date and address text views by id in the given source, casts each
 * to TextView and stores it in the cell; unbind sets all three back to null. A missing id, or a
 * view of another type, makes ButterKnife throw during bind.
 */
package com.evtenix.mobile.ui.subviews;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evtenix.app.R;

public class PopupShopsListCell$$ViewBinder<T extends PopupShopsListCell> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.titleText, "field 'titleText'");
        target.titleText = (TextView) finder.castView(view, R.id.titleText, "field 'titleText'");
        view = (View) finder.findRequiredView(source, R.id.dateText, "field 'dateText'");
        target.dateText = (TextView) finder.castView(view, R.id.dateText, "field 'dateText'");
        view = (View) finder.findRequiredView(source, R.id.addressText, "field 'addressText'");
        target.addressText = (TextView) finder.castView(view, R.id.addressText, "field 'addressText'");
    }

    @Override public void unbind(T target) {
        target.titleText = null;
        target.dateText = null;
        target.addressText = null;
    }
}
