/*
 * Sets up process-wide state once per process: the static instance, a Handler on the main looper,
 * the HttpClient delegate and the Utils library.
 */
package com.beltatra.tici.module.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

import app.network.okhttp.OkHttpClientImpl;
import app.network.proxy.HttpClient;

/**
 * The app's Application: the process-wide instance and main-thread Handler behind AppContext,
 * and the HTTP client every request goes through.
 */
public class CustomApplication extends Application {

    public static CustomApplication instance;
    public Handler mainHandler;

    public static CustomApplication getInstance() {
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line runs.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // The delegate is set here in Application.onCreate, before any activity is created, so
        // requests made from the screens go through OkHttpClientImpl.
        HttpClient.setDelegate(new OkHttpClientImpl());
        Utils.init(this);
    }
}
