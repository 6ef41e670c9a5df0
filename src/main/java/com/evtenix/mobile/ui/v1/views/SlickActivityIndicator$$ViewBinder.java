/*
 * Binds SlickActivityIndicator's titleLabel and progressView by id when its constructor calls
 * ButterKnife.bind, and nulls both on unbind after dismiss. Either lookup throws if its id is
 * missing or the view has the wrong type.
 */
package com.evtenix.mobile.ui.v1.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evtenix.app.R;
import com.evtenix.mobile.ui.subviews.circularprogress.CircularProgressView;

public class SlickActivityIndicator$$ViewBinder<T extends SlickActivityIndicator> implements ButterKnife.ViewBinder<T> {

	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.titleLabel, "field 'titleLabel'");
		target.titleLabel = finder.castView(view, R.id.titleLabel, "field 'titleLabel'");
		view = finder.findRequiredView(source, R.id.progressView, "field 'progressView'");
		target.progressView = finder.castView(view, R.id.progressView, "field 'progressView'");
	}

	@Override public void unbind(T target) {
		target.titleLabel = null;
		target.progressView = null;
	}
}
