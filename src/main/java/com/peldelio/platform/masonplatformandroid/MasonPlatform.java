/*
 * Implements the Platform operations by combining a bound platform service with signed REST calls.
 * Each network operation runs the same chain. It asks the service for DeviceInfo and uses its
 * customer, and sometimes its device id, to build a Retrofit call whose Request is taken but never
 * executed. It then sends that Request to the service to be signed and runs the signed Request on
 * the shared OkHttpClient. Each step starts only from the previous step's success. OkHttp results
 * are posted to the main thread and parsed with Gson, and a failure at any step ends in
 * callback.onError.
 */
package com.peldelio.platform.masonplatformandroid;

import android.content.Context;
import android.os.Handler;

import com.peldelio.platform.masonplatformandroid.model.Device;
import com.peldelio.platform.masonplatformandroid.model.DeviceInfo;
import com.peldelio.platform.masonplatformandroid.model.DeviceMetadata;
import com.peldelio.platform.masonplatformandroid.model.VaultCollection;
import com.peldelio.platform.masonplatformandroid.model.VaultCollections;
import com.peldelio.platform.masonplatformandroid.model.VaultObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Provides access to information and operations that can only be performed from a device.
 */
public final class MasonPlatform implements Platform {
    private static final String TAG = "MasonPlatform";

    // Services
    private TrackerService mTrackerService;
    /**
     * Together with mTrackerService, a Retrofit interface from ApiFactory. Calls from either are
     * used only through call.request(), which builds the OkHttp Request with the configured base
     * URL, path and body.
     */
    private VaultService mVaultService;
    /**
     * Owns the service binding and relays device-info and signing messages. Its replies reach
     * listeners on the thread that constructed this object, through that thread's looper.
     */
    private ServiceMessenger mMessenger;
    private OkHttpClient mClient;

    /**
     * Bound to the main looper. Every OkHttp outcome is posted through it, while device-info
     * results and messenger errors are delivered to callbacks without it.
     */
    private Handler mMainHandler;

    public MasonPlatform(Context context, OnConnectListener onConnectListener) {
        mMainHandler = new Handler(context.getMainLooper());
        mMessenger = new ServiceMessenger(onConnectListener);
        // Binding is asynchronous: the service Messenger is set only in onServiceConnected, and
        // every operation below sends through it. Calls therefore need isConnected() to be true
        // first.
        mMessenger.connect(context);
        // The base URL comes from the mason.api.url system property, with a built-in default when
        // the property is not set.
        final ApiConfig config = new ApiConfig.Builder()
                .baseUrl(System.getProperty("mason.api.url", "https://api.example"))
                .build();
        // The factory is used only here to create the two Retrofit services and is not kept.
        final ApiFactory apiFactory = new ApiFactory(config);
        mTrackerService = apiFactory.getTrackerService();
        mVaultService = apiFactory.getVaultService();
        // One client is shared by all requests. It sends the signed request that the service
        // returns, not the Retrofit call itself. Each body is read whole on OkHttp's thread, so the
        // callbacks posted to the main thread never read from the network, and the connection goes
        // back to the pool whether or not a callback reads the body.
        mClient = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                ResponseBody body = response.body();
                // bytes() loads the whole payload into memory and closes the original body. The
                // rebuilt body keeps the same content type, so a later string() decodes with the
                // same charset.
                return response.newBuilder().body(ResponseBody.create(body.contentType(), body.bytes())).build();
            }
        }).build();
    }

    @Override
    public boolean isConnected() {
        // True only between onServiceConnected and onServiceDisconnected of the bound service, and
        // false once destroyed.
        return mMessenger != null && mMessenger.isConnected();
    }

    /**
     * Called to destroy methods associated MasonPlatform instance
     *
     * @param context A {@link Context} to disconnect from a Service
     */
    @Override
    public void destroy(Context context) {
        // disconnect unbinds and clears the service Messenger, so isConnected() then reports
        // false. The mMessenger field itself is kept.
        if (mMessenger != null) {
            mMessenger.disconnect(context);
        }
    }

    /**
     * Returns the device info supplied by the platform service
     */
    @Override
    public void getDeviceInfo(final Callback<DeviceInfo> callback) {
        // A pure pass-through with no REST call and no posting to mMainHandler. A result arrives
        // on the messenger's reply thread; a send failure is reported on the calling thread.
        mMessenger.getDeviceInfo(new ServiceMessenger.OnMessageListener<DeviceInfo>() {
            @Override
            public void onMessage(DeviceInfo deviceInfo) {
                callback.onResult(deviceInfo);
            }

            @Override
            public void onError(final Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Returns tracked device and OS info
     */
    @Override
    public void getDevice(final Callback<Device> callback) {
        mMessenger.getDeviceInfo(new ServiceMessenger.OnMessageListener<DeviceInfo>() {
            @Override
            public void onMessage(DeviceInfo deviceInfo) {
                // The customer and device id from the service are the two arguments of the tracker
                // metadata lookup.
                String customerName = deviceInfo.getCustomer();
                String deviceId = deviceInfo.getDeviceId();
                // call.request() only builds the OkHttp Request from the Retrofit method. The
                // Retrofit Call itself is never executed or enqueued, so Retrofit's converters
                // never see the response.
                Call<Device> call = mTrackerService.getDeviceMetadata(customerName, deviceId);

                // Sign the request
                mMessenger.signRequest(call.request(), new ServiceMessenger.OnMessageListener<Request>() {
                    @Override
                    public void onMessage(Request signedRequest) {
                        // enqueue runs the exchange on OkHttp's dispatcher thread. Both outcomes
                        // are posted to mMainHandler so the caller's callback always runs on the
                        // main thread.
                        mClient.newCall(signedRequest).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, final IOException e) {
                                // Transport failures, such as no connection, a timeout or a
                                // cancelled call, arrive here without any Response.
                                mMainHandler.post(new Runnable() {
                                    public void run() {
                                        callback.onError(e);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, final Response response) {
                                mMainHandler.post(new Runnable() {
                                    public void run() {
                                        // A non-2xx response, a null body, a read failure or
                                        // malformed JSON is reported through onError.
                                        if (response.isSuccessful()) {
                                            try {
                                                // A new Gson instance is used per response. A null
                                                // body surfaces as the NullPointerException caught
                                                // below rather than being checked first.
                                                Device device = new Gson().fromJson(response.body().string(), Device.class);
                                                callback.onResult(device);
                                            } catch (NullPointerException | IOException | JsonSyntaxException ex) {
                                                callback.onError(ex);
                                            }
                                        } else {
                                            // response.toString() holds the protocol, status code,
                                            // reason phrase and URL, but not the body, so the
                                            // error body is not passed on.
                                            callback.onError(new Throwable(response.toString()));
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Only a RemoteException while sending the sign message reaches this,
                        // because replies from the service are always delivered through onMessage.
                        callback.onError(t);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                // Reached only when the device-info message could not be sent; no network request
                // is made in that case.
                callback.onError(t);
            }
        });
    }

    /**
     * Returns the first device of the response to the metadata update.
     */
    @Override
    public void updateDeviceMetadata(final Callback<Device> callback, final String name, final String[] tags) {
        mMessenger.getDeviceInfo(new ServiceMessenger.OnMessageListener<DeviceInfo>() {
            @Override
            public void onMessage(DeviceInfo deviceInfo) {
                String customerName = deviceInfo.getCustomer();

                String id = deviceInfo.getDeviceId();
                // A one-element array describing this device: the id reported by the service plus
                // the caller's name and tags.
                DeviceMetadata[] metadata = new DeviceMetadata[] { new DeviceMetadata(id, name, tags) };

                // The Call's declared Device type has no effect, since only its request is used;
                // the body is parsed as Device[] further down.
                Call<Device> call = mTrackerService.postDeviceMetadata(customerName, metadata);

                // Sign the request
                mMessenger.signRequest(call.request(), new ServiceMessenger.OnMessageListener<Request>() {
                    @Override
                    public void onMessage(Request signedRequest) {
                        mClient.newCall(signedRequest).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, final IOException e) {
                                mMainHandler.post(new Runnable() {
                                    public void run() {
                                        // Same transport-failure path as getDevice: the
                                        // IOException goes to onError on the main thread.
                                        callback.onError(e);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, final Response response) {
                                mMainHandler.post(new Runnable() {
                                    public void run() {
                                        // The status code is not checked here, so any body is
                                        // parsed. An error body that is not a JSON array ends in
                                        // JsonSyntaxException. An empty body makes fromJson return
                                        // null, so the index throws NullPointerException. Both
                                        // reach onError.
                                        try {
                                            // The response is a JSON array of devices. Only
                                            // element 0 is passed to the callback; an empty array
                                            // is an error.
                                            Device device = new Gson().fromJson(response.body().string(), Device[].class)[0];
                                            callback.onResult(device);
                                        } catch (NullPointerException | ArrayIndexOutOfBoundsException | IOException
                                                | JsonSyntaxException ex) {
                                            callback.onError(ex);
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {
                        // As in getDevice, only a failure to send the sign message lands here.
                        callback.onError(t);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * A list of collections in the vault.
     */
    @Override
    public void getCollections(final Callback<VaultCollections> callback) {
        mMessenger.getDeviceInfo(new ServiceMessenger.OnMessageListener<DeviceInfo>() {
            @Override
            public void onMessage(DeviceInfo deviceInfo) {
                // The collection listing takes only the customer; the device id from the service
                // is not used.
                String customer = deviceInfo.getCustomer();
                Call<VaultCollections> call = mVaultService.getCollections(customer);

                // Sign the request
                mMessenger.signRequest(call.request(), new ServiceMessenger.OnMessageListener<Request>() {
                    @Override
                    public void onMessage(Request signedRequest) {
                        mClient.newCall(signedRequest).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, final IOException e) {
                                mMainHandler.post(new Runnable() {
                                    public void run() {
                                        // A transport failure delivers the IOException unchanged,
                                        // with no status code available.
                                        callback.onError(e);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, final Response response) {
                                mMainHandler.post(new Runnable() {
                                    public void run() {
                                        // A non-2xx response is reported as an error carrying the
                                        // response's string form.
                                        if (response.isSuccessful()) {
                                            try {
                                                // Parsed straight into VaultCollections; a body
                                                // whose shape does not match fails as
                                                // JsonSyntaxException and is reported through
                                                // onError.
                                                VaultCollections vaultCollections = new Gson()
                                                        .fromJson(response.body().string(), VaultCollections.class);
                                                callback.onResult(vaultCollections);
                                            } catch (NullPointerException | IOException | JsonSyntaxException ex) {
                                                callback.onError(ex);
                                            }
                                        } else {
                                            callback.onError(new Throwable(response.toString()));
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Reached only on a failure to send the sign message.
                        callback.onError(t);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * An individual collection in the vault.
     *
     * @param collection A unique name for the collection
     */
    @Override
    public void getCollection(final Callback<VaultCollection> callback, final String collection) {
        mMessenger.getDeviceInfo(new ServiceMessenger.OnMessageListener<DeviceInfo>() {
            @Override
            public void onMessage(DeviceInfo deviceInfo) {
                String customerName = deviceInfo.getCustomer();
                // The caller's collection name is passed through with the customer without any
                // check here.
                Call<VaultCollection> call = mVaultService.getCollection(customerName, collection);
                // Sign the request
                mMessenger.signRequest(call.request(), new ServiceMessenger.OnMessageListener<Request>() {
                    @Override
                    public void onMessage(Request signedRequest) {
                        mClient.newCall(signedRequest).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, final IOException e) {
                                mMainHandler.post(new Runnable() {
                                    public void run() {
                                        callback.onError(e);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, final Response response) {
                                mMainHandler.post(new Runnable() {
                                    public void run() {
                                        // As in getDevice, a non-2xx response is an error.
                                        if (response.isSuccessful()) {
                                            try {
                                                // Parsed with a fresh Gson instance; an empty body
                                                // gives null from fromJson and is passed to onResult
                                                // as null.
                                                VaultCollection vaultCollection = new Gson().fromJson(response.body().string(), VaultCollection.class);
                                                callback.onResult(vaultCollection);
                                            } catch (NullPointerException | IOException | JsonSyntaxException ex) {
                                                callback.onError(ex);
                                            }
                                        } else {
                                            callback.onError(new Throwable(response.toString()));
                                        }
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Only a failure to send the sign message reaches this.
                        callback.onError(t);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * An individual object in the vault
     *
     * @param collection A unique name for the collection
     * @param objectId A unique name for the object
     */
    @Override
    public void getObject(final Callback<VaultObject> callback, final String collection, final String objectId) {
        mMessenger.getDeviceInfo(new ServiceMessenger.OnMessageListener<DeviceInfo>() {
            @Override
            public void onMessage(DeviceInfo deviceInfo) {
                String customerName = deviceInfo.getCustomer();
                // Collection and object id are passed to the vault service unchanged along with
                // the customer.
                Call<VaultObject> call = mVaultService.getObject(customerName, collection, objectId);
                // The sign, send and parse steps are delegated to signAndMakeRequest, which
                // reports non-2xx responses by their reason phrase only.
                signAndMakeRequest(call, callback);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Puts an object in a vault collection
     *
     * @param collection A unique name for the collection
     * @param object The object to store
     */
    @Override
    public void createObject(final Callback<VaultObject> callback, final String collection, final JsonObject object) {
        mMessenger.getDeviceInfo(new ServiceMessenger.OnMessageListener<DeviceInfo>() {
            @Override
            public void onMessage(DeviceInfo deviceInfo) {
                String customerName = deviceInfo.getCustomer();
                // No object id is supplied by the caller in this overload. The VaultObject given
                // to onResult is whatever the response body parses to.
                Call<VaultObject> call = mVaultService.postObject(customerName, collection, object);
                signAndMakeRequest(call, callback);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Puts an object in a vault collection using the object id supplied
     *
     * @param collection A unique name for the collection
     * @param objectId A unique name for the object
     * @param object The object to store
     */
    @Override
    public void createObject(final Callback<VaultObject> callback, final String collection, final String objectId, JsonObject object) {
        mMessenger.getDeviceInfo(new ServiceMessenger.OnMessageListener<DeviceInfo>() {
            @Override
            public void onMessage(DeviceInfo deviceInfo) {
                String customerName = deviceInfo.getCustomer();
                // Same as the overload above, except the caller's objectId is also passed to
                // postObject.
                Call<VaultObject> call = mVaultService.postObject(customerName, collection, objectId, object);
                signAndMakeRequest(call, callback);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Replaces an object in a vault collection
     *
     * @param collection A unique name for the collection
     * @param objectId A unique name for the object
     * @param object The object to store
     */
    @Override
    public void updateObject(final Callback<VaultObject> callback, final String collection, final String objectId, final JsonObject object) {
        mMessenger.getDeviceInfo(new ServiceMessenger.OnMessageListener<DeviceInfo>() {
            @Override
            public void onMessage(DeviceInfo deviceInfo) {
                String customerName = deviceInfo.getCustomer();
                // Uses putObject instead of postObject. The response is handled exactly as for
                // createObject.
                Call<VaultObject> call = mVaultService.putObject(customerName, collection, objectId, object);
                signAndMakeRequest(call, callback);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Delete an object in a vault collection
     *
     * @param collection A unique name for the collection
     * @param objectId A unique name for the object
     */
    @Override
    public void deleteObject(final Callback<Boolean> callback, final String collection, final String objectId) {
        mMessenger.getDeviceInfo(new ServiceMessenger.OnMessageListener<DeviceInfo>() {
            @Override
            public void onMessage(DeviceInfo deviceInfo) {
                String customerName = deviceInfo.getCustomer();
                // Call<Void>: the response body is never read, and the only result is whether the
                // status was 2xx.
                Call<Void> call = mVaultService.deleteObject(customerName, collection, objectId);
                mMessenger.signRequest(call.request(), new ServiceMessenger.OnMessageListener<Request>() {
                    @Override
                    public void onMessage(Request signedRequest) {
                        mClient.newCall(signedRequest).enqueue(new okhttp3.Callback() {
                            @Override
                            public void onFailure(final okhttp3.Call call, final IOException e) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A transport failure is the only network outcome reported
                                        // through onError for a delete.
                                        callback.onError(e);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, final Response response) {
                                mMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A completed HTTP exchange always ends in onResult. A 2xx
                                        // status gives true and any other gives false, so a 404
                                        // yields onResult(false). onError is left for transport,
                                        // device-info or signing failures.
                                        callback.onResult(response.isSuccessful());
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Reached only when the sign message could not be sent.
                        callback.onError(t);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Shared tail for the vault object operations. It signs the prepared call's Request, runs it
     * on mClient and delivers a parsed VaultObject or an error on the main thread. Only the call's
     * Request is used, so the Call object itself stays unexecuted.
     */
    private void signAndMakeRequest(final Call<VaultObject> call, final Callback<VaultObject> callback) {
        mMessenger.signRequest(call.request(), new ServiceMessenger.OnMessageListener<Request>() {
            @Override
            public void onMessage(Request signedRequest) {
                mClient.newCall(signedRequest).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, final IOException e) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The IOException from OkHttp is passed on unchanged.
                                callback.onError(e);
                            }
                        });
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, final Response response) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response.isSuccessful()) {
                                    try {
                                        VaultObject vaultObject = new Gson()
                                                .fromJson(response.body().string(), VaultObject.class);
                                        callback.onResult(vaultObject);
                                    } catch (NullPointerException | IOException | JsonSyntaxException ex) {
                                        callback.onError(ex);
                                    }
                                } else {
                                    // response.message() is only the HTTP reason phrase, unlike
                                    // the response.toString() used by the other operations, so the
                                    // status code is not included.
                                    callback.onError(new Throwable(response.message()));
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                // A RemoteException from sending the sign message ends the chain here.
                callback.onError(t);
            }
        });
    }
}
