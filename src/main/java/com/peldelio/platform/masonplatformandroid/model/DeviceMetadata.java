package com.peldelio.platform.masonplatformandroid.model;

/**
 * One entry of a metadata update sent to the tracker: the device's id, name and tags.
 */
public class DeviceMetadata {
    private final String id;
    private final String name;
    private final String[] tags;

    public DeviceMetadata(String id, String name, String[] tags) {
        this.id = id;
        this.name = name;
        this.tags = tags;
    }
}
