/*
 * When the application starts, keeps its application context in a static field and builds a
 * Retrofit service of its own, separate from the one cached by APIManager, reachable through the
 * application object.
 */
package com.SolriRel.roster.app;

import android.content.Context;

import org.holoeverywhere.app.Application;

import retrofit.RestAdapter;

public class MainApplication extends Application {
    private static Context ctx;

    private MccNetWorkingService mccService;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = getApplicationContext();
        initNetworkingService();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return ctx;
    }

    public void initNetworkingService(){
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("https://api.roster.example")
                .build();

        mccService = restAdapter.create(MccNetWorkingService.class);
    }

    /**
     * Null if called before initNetworkingService has run.
     */
    public MccNetWorkingService getMccService() {
        return mccService;
    }
}
