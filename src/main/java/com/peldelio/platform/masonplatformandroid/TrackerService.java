package com.peldelio.platform.masonplatformandroid;

import com.peldelio.platform.masonplatformandroid.model.Device;
import com.peldelio.platform.masonplatformandroid.model.DeviceMetadata;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The tracker API: a customer's devices and their metadata.
 */
interface TrackerService {
    @GET("{customer}/devices/{deviceId}")
    Call<Device> getDeviceMetadata(@Path("customer") String customer, @Path("deviceId") String deviceId);

    /** The answer is a JSON array of the updated devices. */
    @POST("{customer}/devices")
    Call<Device> postDeviceMetadata(@Path("customer") String customer, @Body DeviceMetadata[] metadata);
}
