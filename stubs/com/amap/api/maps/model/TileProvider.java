/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.TileProvider: the source of a tile layer
 * (only passed through to TileOverlayOptions here).
 */
package com.amap.api.maps.model;

public interface TileProvider {
}
