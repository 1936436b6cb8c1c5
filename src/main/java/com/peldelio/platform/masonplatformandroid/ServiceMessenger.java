/*
 * Talks to a platform service in another package over Android Messenger IPC. connect binds to the
 * service. Once bound, getDeviceInfo and signRequest each send a Message carrying a listener index
 * in arg1 and this object's reply Messenger. IncomingHandler routes each reply back to that
 * listener by the index, choosing how to read it by the reply's what code. Requests cross the
 * process boundary as Bundles holding method, URL, body string and a flat header list. The two
 * private helpers convert them in each direction.
 */
package com.peldelio.platform.masonplatformandroid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.peldelio.platform.masonplatformandroid.model.DeviceInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

class ServiceMessenger {
    private static final String TAG = "ServiceMessenger";

    /**
     * The reply's what field must carry the same code, since handleMessage picks how to read
     * msg.obj from it.
     */
    private static final int MSG_DEVICE_INFO = 1;
    private static final int MSG_SIGN_REQUEST = 2;

    /**
     * Explicit component for bindService, so no intent-filter lookup is involved.
     */
    private static final String PACKAGE = "com.peldelio.platform.core";
    private static final String CLASS = "com.peldelio.platform.core.services.MessengerService";

    /**
     * Keys read from the device-info reply Bundle; a missing key yields null for that DeviceInfo
     * field.
     */
    private static final String EXTRA_CUSTOMER = "customer";
    private static final String EXTRA_DEVICE_ID = "deviceId";
    private static final String EXTRA_IMEI = "imei";
    private static final String EXTRA_SERIAL ="serial";

    /**
     * Non-null only while bound: from onServiceConnected until onServiceDisconnected or
     * disconnect.
     */
    private Messenger mService;
    private ServiceConnection mConnection;
    /**
     * Pending listeners addressed by list position. Entries are never removed, so positions stay
     * stable and the list grows by one per request. A listener that nothing else references can be
     * collected before its reply arrives.
     */
    private List<WeakReference<OnMessageListener<Object>>> mListeners = new ArrayList<>();

    /**
     * The reply address put in every outgoing message. Its Handler takes the looper of the thread
     * that constructs this object, so replies and listener calls run there.
     */
    private final Messenger mIncomingMessageHandler = new Messenger(new IncomingHandler(this));

    interface OnMessageListener<T> {
        void onMessage(T msg);
        void onError(Throwable t);
    }

    /**
     * Android delivers ServiceConnection callbacks on the main thread, so the OnConnectListener is
     * called there.
     */
    ServiceMessenger(final OnConnectListener listener) {
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                mService = new Messenger(service);
                listener.onConnected();
            }

            public void onServiceDisconnected(ComponentName className) {
                mService = null;
                listener.onDisconnected();
            }
        };
    }

    void connect(Context context) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(PACKAGE, CLASS));
        // bindService returns at once; BIND_AUTO_CREATE starts the service if needed, and mService
        // stays null until onServiceConnected.
        context.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    void disconnect(Context context) {
        if (mConnection != null) {
            context.unbindService(mConnection);
        }
        // An explicit unbind does not trigger onServiceDisconnected, so mService is cleared by
        // hand and the OnConnectListener is not told.
        mService = null;
    }

    boolean isConnected() {
        return mService != null;
    }

    void getDeviceInfo(OnMessageListener<DeviceInfo> callback) {
        // No payload is sent; the reply is read as a Bundle with the EXTRA_ keys.
        Message msg = Message.obtain(null, MSG_DEVICE_INFO);
        try {
            sendMessage(callback, msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to get customer: ", e);
            // Only a send failure reaches onError.
            callback.onError(e);
        }
    }

    void signRequest(Request request, OnMessageListener<Request> callback) {
        // An OkHttp Request cannot cross processes, so it travels as a Bundle in msg.obj, and the
        // reply Bundle is turned back into a Request.
        Message msg = Message.obtain(null, MSG_SIGN_REQUEST, getBundleFromRequest(request));
        try {
            sendMessage(callback, msg);
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to sign request: ", e);
            callback.onError(e);
        }
    }

    private void sendMessage(OnMessageListener callback, Message message) throws RemoteException {
        // Wrap and add callback to WeakReference callback list
        WeakReference<OnMessageListener<Object>> weakRefCallback = new WeakReference(callback);
        mListeners.add(weakRefCallback);
        // Msg.arg1 has listener index of callback
        message.arg1 = mListeners.indexOf(weakRefCallback);
        // Set messenger
        message.replyTo = mIncomingMessageHandler;
        // Send message to server
        this.mService.send(message);
    }

    /**
     * Static and holding only a weak reference, so the Handler does not keep the ServiceMessenger
     * alive.
     */
    private static class IncomingHandler extends Handler {
        private final WeakReference<ServiceMessenger> mServiceMessenger;

        IncomingHandler(ServiceMessenger messenger) {
            mServiceMessenger  = new WeakReference<>(messenger);
        }

        @Override
        public void handleMessage(Message msg) {
            ServiceMessenger messenger = mServiceMessenger.get();
            // The reply's arg1 selects the listener, so the service has to send back the arg1 it
            // received.
            WeakReference<OnMessageListener<Object>> weakCallback = messenger.mListeners.get(msg.arg1);
            OnMessageListener listener = weakCallback.get();
            // If the listener was collected, the reply is logged and dropped and no callback runs.
            if (listener == null) {
                Log.e(TAG, "OnMessageListener not found");
                return;
            }

            switch (msg.what) {
                case MSG_DEVICE_INFO:
                    // Extract fields from bundle in Message
                    Bundle bundle = (Bundle) msg.obj;
                    String customer = bundle.getString(EXTRA_CUSTOMER);
                    String deviceId = bundle.getString(EXTRA_DEVICE_ID);
                    String imei = bundle.getString(EXTRA_IMEI);
                    String serial = bundle.getString(EXTRA_SERIAL);
                    // Any key absent from the reply gives null for that field.
                    DeviceInfo deviceInfo = new DeviceInfo(customer, deviceId, imei, serial);
                    listener.onMessage(deviceInfo);
                    break;
                case MSG_SIGN_REQUEST:
                    Bundle data  = (Bundle) msg.obj;
                    // Rebuilt into an OkHttp Request on this handler's thread before the listener
                    // sees it.
                    listener.onMessage(messenger.getRequestFromBundle(data));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private Request getRequestFromBundle(Bundle bundle) {
        String method = bundle.getString("method");
        String body = bundle.getString("body");
        String url = bundle.getString("url");
        ArrayList<String> headers = bundle.getStringArrayList("headers");

        Request.Builder builder = new Request.Builder();
        // Without a method, the builder keeps its default of GET and any body is ignored.
        if (method != null) {
            RequestBody requestBody = null;
            if (body != null) {
                // No media type is attached to the rebuilt body. The Content-Type travels in the
                // headers list.
                requestBody = RequestBody.create(null, body);
            }
            builder.method(method, requestBody);
        }

        if (url != null) {
            // Without a URL, build() below throws IllegalStateException.
            builder.url(url);
        }

        if (headers != null) {
            // Headers.of takes alternating names and values, which is the layout
            // getBundleFromRequest produces; an odd count throws.
            builder.headers(Headers.of(headers.toArray(new String[]{})));
        }
        return builder.build();
    }

    private Bundle getBundleFromRequest(Request request) {
        Bundle bundle = new Bundle();

        bundle.putString("method", request.method());

        if (request.body() != null) {
            try {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                // The body is sent as trimmed UTF-8 text. On an IOException the body key is left
                // out and only the log records it.
                bundle.putString("body", buffer.readUtf8().trim());
            } catch (IOException e) {
                Log.e(TAG, "Unable to copy body to string: ", e);
            }
        }

        bundle.putString("url", request.url().toString());

        // Headers are flattened into alternating name/value entries
        Headers headers = request.headers();
        ArrayList<String> headerList = new ArrayList<>();
        // For an Accept: application/json header and a body with a content type, the list becomes
        // ["Accept", "application/json", "Content-Type", <that type>].
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            String value = headers.value(i);
            headerList.add(name);
            headerList.add(value);
        }
        // A body's content type is not among the request's headers, so it is added here.
        if (request.body() != null && request.body().contentType() != null) {
            headerList.add("Content-Type");
            headerList.add(request.body().contentType().toString());
        }
        bundle.putStringArrayList("headers", headerList);

        return bundle;
    }
}
