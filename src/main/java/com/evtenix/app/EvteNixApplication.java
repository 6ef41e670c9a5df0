package com.evtenix.app;

import android.app.Application;

/**
 * The application object named in the manifest. getInstance() is null until onCreate runs.
 */
public class EvteNixApplication extends Application {
    private static EvteNixApplication instance = null;
    public static EvteNixApplication getInstance(){return instance;}

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
