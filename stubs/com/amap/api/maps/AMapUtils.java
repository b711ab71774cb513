/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.AMapUtils: great-circle distance (haversine)
 * in metres and spherical polygon area in square metres.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class AMapUtils {

    private static final double EARTH_RADIUS = 6371008.8; //地球平均半径，米

    public static float calculateLineDistance(LatLng a, LatLng b) {
        if (a == null || b == null) return 0f;
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /** Area of the closed polygon through the points (closing edge implied). */
    public static float calculateArea(List<LatLng> points) {
        if (points == null || points.size() < 3) return 0f;
        double sum = 0;
        int n = points.size();
        for (int i = 0; i < n; i++) {
            LatLng p = points.get(i), q = points.get((i + 1) % n);
            sum += Math.toRadians(q.longitude - p.longitude)
                    * (2 + Math.sin(Math.toRadians(p.latitude)) + Math.sin(Math.toRadians(q.latitude)));
        }
        return (float) Math.abs(sum * EARTH_RADIUS * EARTH_RADIUS / 2);
    }
}
