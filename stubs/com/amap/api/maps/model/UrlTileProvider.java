/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.UrlTileProvider: a tile source that
 * names each tile by URL; a null URL means no tile.
 */
package com.amap.api.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {

    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
