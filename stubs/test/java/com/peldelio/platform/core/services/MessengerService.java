package com.peldelio.platform.core.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Stand-in for the platform core service, another app on the device
 * (com.peldelio.platform.core/.services.MessengerService). Its Messenger answers what=1 with the
 * device-info Bundle it was given and what=2 with the request Bundle it got plus an
 * X-Mason-Signature header (a SHA-256 over device id, method, url and body); each reply keeps the
 * request's what and arg1 and goes to replyTo.
 */
public class MessengerService extends Service {
    private static final String TAG = "MessengerService";

    private final Bundle mDeviceInfo = new Bundle();
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            reply(msg);
        }
    });

    /**
     * Makes the application's bindService to the core service's component connect to a new
     * service that reports these values.
     */
    public static MessengerService install(Application app, String customer, String deviceId,
                                           String imei, String serial) {
        MessengerService service = new MessengerService();
        service.mDeviceInfo.putString("customer", customer);
        service.mDeviceInfo.putString("deviceId", deviceId);
        service.mDeviceInfo.putString("imei", imei);
        service.mDeviceInfo.putString("serial", serial);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.peldelio.platform.core", MessengerService.class.getName()),
                service.onBind(null));
        return service;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private void reply(Message msg) {
        Bundle answer;
        if (msg.what == 1) {
            answer = new Bundle(mDeviceInfo);
        } else if (msg.what == 2) {
            answer = new Bundle((Bundle) msg.obj);
            ArrayList<String> headers = new ArrayList<>(answer.getStringArrayList("headers"));
            headers.add("X-Mason-Signature");
            headers.add(sign(answer));
            answer.putStringArrayList("headers", headers);
        } else {
            return;
        }
        try {
            msg.replyTo.send(Message.obtain(null, msg.what, msg.arg1, 0, answer));
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to reply: ", e);
        }
    }

    private String sign(Bundle request) {
        String text = mDeviceInfo.getString("deviceId") + "\n" + request.getString("method") + "\n"
                + request.getString("url") + "\n" + request.getString("body", "");
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
