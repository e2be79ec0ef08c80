/*
 * Initializes the toast library with the application context when the app process starts.
 */
package com.garsarix.dzut;

import android.app.Application;

import com.hjq.toast.ToastUtils;

public class GameApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
    }
}
