/*
 * Stand-in for the AutoLayout library (com.zhy.autolayout): holds the design size, read from the
 * manifest meta-data design_width and design_height, and the screen size in pixels.
 */
package com.zhy.autolayout.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

public class AutoLayoutConifg {
    private static final AutoLayoutConifg INSTANCE = new AutoLayoutConifg();

    private int designWidth, designHeight, screenWidth, screenHeight;

    public static AutoLayoutConifg getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (metaData == null || metaData.getInt("design_width") <= 0 || metaData.getInt("design_height") <= 0)
            throw new IllegalStateException("design_width and design_height meta-data are missing from the manifest");
        designWidth = metaData.getInt("design_width");
        designHeight = metaData.getInt("design_height");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /** Reads the sizes from the given context when init was never called. */
    public void initIfNeeded(Context context) {
        if (designWidth == 0)
            init(context);
    }

    public int getDesignWidth() {
        check();
        return designWidth;
    }

    public int getDesignHeight() {
        check();
        return designHeight;
    }

    public int getScreenWidth() {
        check();
        return screenWidth;
    }

    public int getScreenHeight() {
        check();
        return screenHeight;
    }

    private void check() {
        if (designWidth == 0)
            throw new IllegalStateException("AutoLayoutConifg.init(Context) was not called");
    }
}
