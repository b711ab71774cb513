/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.BitmapDescriptor: the icon a marker
 * shows, kept as the drawable resource id or the bitmap it was made from.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;   //0 when made from a bitmap
    private final Bitmap bitmap;    //null when made from a resource

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    public int getResourceId() {
        return resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
