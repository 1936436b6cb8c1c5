package com.peldelio.platform.masonplatformandroid.model;

import java.util.List;

/**
 * The collections in a customer's vault.
 */
public class VaultCollections {
    private List<VaultCollection> collections;

    public List<VaultCollection> getCollections() {
        return collections;
    }
}
