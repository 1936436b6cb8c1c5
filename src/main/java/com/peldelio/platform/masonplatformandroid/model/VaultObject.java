package com.peldelio.platform.masonplatformandroid.model;

import com.google.gson.JsonObject;

/**
 * An object in a vault collection: its id and its JSON data.
 */
public class VaultObject {
    private String id;
    private JsonObject data;

    public String getId() {
        return id;
    }

    public JsonObject getData() {
        return data;
    }
}
