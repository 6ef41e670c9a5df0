/*
 * Radio button built in code that carries a key and a string map, both given at construction and
 * exposed through getters for whoever reads the checked button.
 */
package com.evtenix.mobile.ui.subviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;

import java.util.HashMap;

@SuppressLint("AppCompatCustomView")
public class CustomRadioButton extends AppCompatRadioButton {
    private String key;
    private HashMap<String,String> includedMap;

    public CustomRadioButton(Context context, String key, HashMap<String,String> includedMap){
        super(context);
        this.key = key;
        this.includedMap = includedMap;
    }

    public String getKey(){
        return key;
    }

    public HashMap<String, String> getIncludedMap() {
        return includedMap;
    }
}
