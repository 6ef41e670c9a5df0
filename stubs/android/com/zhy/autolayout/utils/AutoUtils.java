/*
 * Stand-in for the AutoLayout library (com.zhy.autolayout): scales a pixel value of the design
 * size to the screen, by width or by height.
 */
package com.zhy.autolayout.utils;

import com.zhy.autolayout.config.AutoLayoutConifg;

public class AutoUtils {

    public static int getPercentWidthSize(int val) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return scale(val, config.getScreenWidth(), config.getDesignWidth());
    }

    public static int getPercentHeightSize(int val) {
        AutoLayoutConifg config = AutoLayoutConifg.getInstance();
        return scale(val, config.getScreenHeight(), config.getDesignHeight());
    }

    private static int scale(int val, int screen, int design) {
        return (int) Math.ceil((double) val * screen / design);
    }
}
