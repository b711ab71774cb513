/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.TileOverlay: a tile layer on an AMap;
 * remove() takes it off the map's list.
 */
package com.amap.api.maps.model;

import java.util.List;

public final class TileOverlay {

    private final List<TileOverlay> owner;
    private final TileProvider tileProvider;

    public TileOverlay(List<TileOverlay> owner, TileOverlayOptions options) {
        this.owner = owner;
        this.tileProvider = options.tileProvider;
    }

    public void remove() {
        owner.remove(this);
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
