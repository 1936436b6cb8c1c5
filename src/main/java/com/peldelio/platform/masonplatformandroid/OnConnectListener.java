package com.peldelio.platform.masonplatformandroid;

/**
 * Told when the platform core service is bound and when it goes away.
 */
public interface OnConnectListener {
    void onConnected();

    void onDisconnected();
}
