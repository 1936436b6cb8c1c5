package com.peldelio.platform.masonplatformandroid.model;

import java.util.List;

/**
 * A named vault collection and its objects.
 */
public class VaultCollection {
    private String name;
    private List<VaultObject> objects;

    public String getName() {
        return name;
    }

    public List<VaultObject> getObjects() {
        return objects;
    }
}
