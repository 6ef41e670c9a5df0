/*
 * A RadioGroup with no behaviour of its own, creatable from code or from layout XML.
 */
package com.evtenix.mobile.ui.subviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class CustomRadioGroup extends RadioGroup {
    public CustomRadioGroup(Context context) {
        super(context);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
