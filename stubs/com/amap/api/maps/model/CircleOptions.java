/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.CircleOptions: keeps centre, radius
 * (metres) and style for AMap.addCircle.
 */
package com.amap.api.maps.model;

public class CircleOptions {

    LatLng center;
    double radius;
    int strokeColor = 0xFF000000;
    float strokeWidth = 10f;
    float zIndex;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
