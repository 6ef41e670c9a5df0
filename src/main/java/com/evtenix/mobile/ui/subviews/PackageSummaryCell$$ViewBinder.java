/*
 * Binds the summary cell's title, description, state image and container views to its fields by
 * id, casting each to the field's type, and clears all four on unbind. The title id comes from the
 * R class imported from the support library, while the other three use the app's own R, matching
 * the ids named in the cell's annotations.
 */
package com.evtenix.mobile.ui.subviews;

import android.support.v4.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PackageSummaryCell$$ViewBinder<T extends PackageSummaryCell> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = (TextView) finder.castView(view, R.id.title, "field 'title'");
        view = (View) finder.findRequiredView(source, com.evtenix.app.R.id.description, "field 'description'");
        target.description = (TextView) finder.castView(view, com.evtenix.app.R.id.description, "field 'description'");
        view = (View) finder.findRequiredView(source, com.evtenix.app.R.id.imageState, "field 'imageState'");
        target.imageState = (ImageView) finder.castView(view, com.evtenix.app.R.id.imageState, "field 'imageState'");
        view = (View) finder.findRequiredView(source, com.evtenix.app.R.id.containerView, "field 'containerView'");
        // containerView needs no cast and is stored as a plain View.
        target.containerView = view;
    }

    @Override public void unbind(T target) {
        target.title = null;
        target.description = null;
        target.imageState = null;
        target.containerView = null;
    }
}
