/*
 * A layout wrapper that inflates a TextInputLayout with its TextInputEditText into itself, binds
 * them with ButterKnife and exposes both through getters.
 */
package com.evtenix.mobile.ui.subviews;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evtenix.app.MainActivity;
import com.evtenix.app.R;
import com.zhy.autolayout.AutoRelativeLayout;

public class CustomEditText extends AutoRelativeLayout {

    @Bind(R.id.editText)
    TextInputEditText editText;
    @Bind(R.id.textInputView)
    TextInputLayout textInputView;

    public CustomEditText(Context context) {
        super(context);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Inflates with MainActivity.getInstance() as the context instead of the view's own, so
        // that instance must be usable when the view is built, and its theme applies to the
        // inflated views.
        inflate(MainActivity.getInstance(), R.layout.v1_custom_edit_text, this);
        ButterKnife.bind(this);
    }

    /**
     * Both getters return null after the ViewBinder's unbind has run.
     */
    public TextInputLayout getInputTextView() {
        return textInputView;
    }

    public TextInputEditText getEditText() {
        return editText;
    }
}
