package com.peldelio.platform.masonplatformandroid;

/**
 * Receives the outcome of one MasonPlatform request.
 */
public interface Callback<T> {
    void onResult(T result);

    void onError(Throwable error);
}
