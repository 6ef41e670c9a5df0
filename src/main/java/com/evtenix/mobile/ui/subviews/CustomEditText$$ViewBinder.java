/*
 * Implements ButterKnife's ViewBinder for CustomEditText, assigning its TextInputEditText and
 * TextInputLayout fields from the inflated layout on bind and clearing them on unbind.
 */
package com.evtenix.mobile.ui.subviews;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.evtenix.app.R;

public class CustomEditText$$ViewBinder<T extends CustomEditText> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // A missing id or a mismatched view type fails here at bind time rather than later as a
        // null field.
        target.editText = finder.castView((View) finder.findRequiredView(source, R.id.editText, "field 'editText'"), R.id.editText, "field 'editText'");
        target.textInputView = finder.castView((View) finder.findRequiredView(source, R.id.textInputView, "field 'textInputView'"), R.id.textInputView, "field 'textInputView'");
    }

    @Override
    public void unbind(T target) {
        target.editText = null;
        target.textInputView = null;
    }

}
