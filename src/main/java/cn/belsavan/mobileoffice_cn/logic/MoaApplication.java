package cn.belsavan.mobileoffice_cn.logic;

import android.app.Application;

/**
 * The application: process-wide state and services.
 */
public class MoaApplication extends Application {
    private static MoaApplication instance;

    public static MoaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // set first: classes read it while they load
        instance = this;
        super.onCreate();
    }
}
