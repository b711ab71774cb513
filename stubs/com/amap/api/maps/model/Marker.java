/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.Marker: a marker on an AMap; remove()
 * takes it off the map's list.
 */
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;   //所在地图的标记列表
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotateAngle;
    private boolean draggable;
    private Object object;

    /**
     * Copies only position, icon, rotation and draggable from the options; the anchor and zIndex
     * given there are dropped, while an AMap marker draws with them.
     */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.position;
        this.icon = options.icon;
        this.rotateAngle = options.rotateAngle;
        this.draggable = options.draggable;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
