/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.TileOverlayOptions: a chained builder
 * that keeps the tile source and cache settings for AMap.addTileOverlay.
 */
package com.amap.api.maps.model;

public class TileOverlayOptions {

    TileProvider tileProvider;
    boolean diskCacheEnabled = true;
    String diskCacheDir;
    int diskCacheSize;
    boolean memoryCacheEnabled = true;
    int memCacheSize;
    float zIndex;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        this.tileProvider = provider;
        return this;
    }

    public TileOverlayOptions diskCacheEnabled(boolean enabled) {
        this.diskCacheEnabled = enabled;
        return this;
    }

    public TileOverlayOptions diskCacheDir(String dir) {
        this.diskCacheDir = dir;
        return this;
    }

    public TileOverlayOptions diskCacheSize(int size) {
        this.diskCacheSize = size;
        return this;
    }

    public TileOverlayOptions memoryCacheEnabled(boolean enabled) {
        this.memoryCacheEnabled = enabled;
        return this;
    }

    public TileOverlayOptions memCacheSize(int size) {
        this.memCacheSize = size;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
