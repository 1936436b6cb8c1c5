package com.peldelio.platform.masonplatformandroid.model;

/**
 * A device as the tracker answers for it: its id, name and tags.
 */
public class Device {
    private String id;
    private String name;
    private String[] tags;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String[] getTags() {
        return tags;
    }
}
