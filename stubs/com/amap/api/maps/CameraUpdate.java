/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.CameraUpdate: a change of the camera, made by
 * CameraUpdateFactory and applied by AMap.moveCamera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng target;            //新的中心点，null时用position
    private final CameraPosition position;  //完整的相机位置

    CameraUpdate(LatLng target, CameraPosition position) {
        this.target = target;
        this.position = position;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) return position;
        return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
    }
}
