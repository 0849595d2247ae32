/*
 * Keeps a static reference to the running Application, set in onCreate.
 */
package com.pelralin.devicestracker;

import android.app.Application;

public class APP extends Application {
    public static Application instance;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
