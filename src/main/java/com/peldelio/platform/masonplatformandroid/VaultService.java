/*
 * Retrofit builds the HTTP client from these annotations. Each method returns a Call that has not
 * yet been executed, and every path starts with the customer segment, resolved against the base
 * URL that ApiFactory configures. Gson converts the JsonObject bodies and the model answers.
 */
package com.peldelio.platform.masonplatformandroid;

import com.peldelio.platform.masonplatformandroid.model.VaultCollection;
import com.peldelio.platform.masonplatformandroid.model.VaultCollections;
import com.peldelio.platform.masonplatformandroid.model.VaultObject;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * The vault API: a customer's collections and the JSON objects in them.
 */
interface VaultService {
    @GET("{customer}/collections")
    Call<VaultCollections> getCollections(@Path("customer") String customer);

    /**
     * Answers one collection by name, with its objects.
     */
    @GET("{customer}/collections/{collection}")
    Call<VaultCollection> getCollection(@Path("customer") String customer, @Path("collection") String collection);

    @GET("{customer}/collections/{collection}/{objectId}")
    Call<VaultObject> getObject(@Path("customer") String customer, @Path("collection") String collection,
                                @Path("objectId") String objectId);

    /** The server picks the new object's id. */
    @POST("{customer}/collections/{collection}")
    Call<VaultObject> postObject(@Path("customer") String customer, @Path("collection") String collection,
                                 @Body JsonObject object);

    /**
     * Same path as putObject; only the HTTP method, POST here, tells a create under the caller's
     * id apart from the update.
     */
    @POST("{customer}/collections/{collection}/{objectId}")
    Call<VaultObject> postObject(@Path("customer") String customer, @Path("collection") String collection,
                                 @Path("objectId") String objectId, @Body JsonObject object);

    @PUT("{customer}/collections/{collection}/{objectId}")
    Call<VaultObject> putObject(@Path("customer") String customer, @Path("collection") String collection,
                                @Path("objectId") String objectId, @Body JsonObject object);

    /**
     * Call<Void> means no body is read back, so the outcome is only the HTTP status.
     */
    @DELETE("{customer}/collections/{collection}/{objectId}")
    Call<Void> deleteObject(@Path("customer") String customer, @Path("collection") String collection,
                            @Path("objectId") String objectId);
}
