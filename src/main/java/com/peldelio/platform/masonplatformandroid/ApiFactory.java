package com.peldelio.platform.masonplatformandroid;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services for the Mason API at the configured base URL.
 */
class ApiFactory {
    private final Retrofit mRetrofit;

    ApiFactory(ApiConfig config) {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    TrackerService getTrackerService() {
        return mRetrofit.create(TrackerService.class);
    }

    VaultService getVaultService() {
        return mRetrofit.create(VaultService.class);
    }
}
