/*
 * Declares the platform operations as asynchronous calls: apart from isConnected and destroy, each
 * takes a Callback that receives either the result or the error. Vault objects are addressed by
 * collection name and object id.
 */
package com.peldelio.platform.masonplatformandroid;

import android.content.Context;

import com.peldelio.platform.masonplatformandroid.model.Device;
import com.peldelio.platform.masonplatformandroid.model.DeviceInfo;
import com.peldelio.platform.masonplatformandroid.model.VaultCollection;
import com.peldelio.platform.masonplatformandroid.model.VaultCollections;
import com.peldelio.platform.masonplatformandroid.model.VaultObject;
import com.google.gson.JsonObject;

/**
 * The operations of the Mason platform: device info, the tracked device and the vault.
 */
public interface Platform {
    boolean isConnected();

    void destroy(Context context);

    void getDeviceInfo(Callback<DeviceInfo> callback);

    void getDevice(Callback<Device> callback);

    void updateDeviceMetadata(Callback<Device> callback, String name, String[] tags);

    void getCollections(Callback<VaultCollections> callback);

    void getCollection(Callback<VaultCollection> callback, String collection);

    void getObject(Callback<VaultObject> callback, String collection, String objectId);

    void createObject(Callback<VaultObject> callback, String collection, JsonObject object);

    /**
     * This overload lets the caller name the new object's id; the other createObject takes none.
     */
    void createObject(Callback<VaultObject> callback, String collection, String objectId, JsonObject object);

    void updateObject(Callback<VaultObject> callback, String collection, String objectId, JsonObject object);

    /**
     * Deletion reports a Boolean rather than an object.
     */
    void deleteObject(Callback<Boolean> callback, String collection, String objectId);
}
