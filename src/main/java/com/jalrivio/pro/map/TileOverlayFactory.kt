/*
 * Makes a TileOverlayProvider of AMapImpl's tile size that reaches impl through this factory.
 */
package com.jalrivio.pro.map

internal class TileOverlayFactory(val impl: AMapImpl) : () -> TileOverlayProvider {
    override fun invoke(): TileOverlayProvider {
        return TileOverlayProvider(this, AMapImpl.TILE_WIDTH, AMapImpl.TILE_HEIGHT)
    }
}
