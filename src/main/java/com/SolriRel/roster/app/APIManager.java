/*
 * Lazily creates one Retrofit-backed service for a fixed endpoint and hands the same cached
 * instance to every later caller.
 */
package com.SolriRel.roster.app;

import retrofit.RestAdapter;

public class APIManager {
    private static MccNetWorkingService networkingServiceInstance = null;

    public static MccNetWorkingService getNetworkingServiceInstance() {
        // Only a call made while the field is still null builds the adapter.
        if (networkingServiceInstance == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint("https://api.roster.example")
                    .build();

            networkingServiceInstance = restAdapter.create(MccNetWorkingService.class);
        }

        return networkingServiceInstance;
    }
}
