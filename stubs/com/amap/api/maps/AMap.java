/*
 * Stand-in for the AMap 3D map SDK's com.amap.api.maps.AMap. It keeps the overlays and the camera it
 * is given and hands them back; nothing is drawn. Screen points and LatLng are converted with a
 * Web-Mercator projection (256 px tiles) centred on the camera target over the MapView's size.
 * tap/clickMarker fire the listeners as a touch on the MapView would, for tests too.
 */
package com.amap.api.maps;

import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen conversion sits on the map itself and takes float pixels, where the real AMap offers it
 * through getProjection() with integer Points.
 */
public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 19f;
    private static final float MARKER_HIT_DP = 24f; //标记点击半径

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;

    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.onMarkerDragListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(tileOverlays, options);
        tileOverlays.add(overlay);
        return overlay;
    }

    /** Takes every marker, line, polygon, circle and tile layer off the map. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
        tileOverlays.clear();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.apply(cameraPosition);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, p.zoom));
        cameraPosition = new CameraPosition(p.target, zoom, p.tilt, p.bearing);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    // ---- read back (stand-in) ----

    public List<Marker> getMapScreenMarkers() {
        // Every added marker comes back wherever it lies, whereas the real call gives only the
        // markers inside the visible area.
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }

    public int getMapType() {
        return mapType;
    }

    // ---- projection (Web-Mercator around the camera target) ----

    private double worldSize() {
        return 256.0 * Math.pow(2, cameraPosition.zoom);
    }

    private static double mercatorX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** The LatLng under the view pixel (x, y). */
    public LatLng fromScreenLocation(float x, float y) {
        // The camera's tilt and bearing are ignored here and in toScreenLocation, so the pixels
        // agree with the real map only when both are zero.
        double size = worldSize();
        double wx = mercatorX(cameraPosition.target.longitude) + (x - view.getWidth() / 2.0) / size;
        double wy = mercatorY(cameraPosition.target.latitude) + (y - view.getHeight() / 2.0) / size;
        double lon = wx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, lon);
    }

    /** The view pixel of a LatLng. */
    public PointF toScreenLocation(LatLng latLng) {
        double size = worldSize();
        double dx = (mercatorX(latLng.longitude) - mercatorX(cameraPosition.target.longitude)) * size;
        double dy = (mercatorY(latLng.latitude) - mercatorY(cameraPosition.target.latitude)) * size;
        return new PointF((float) (view.getWidth() / 2.0 + dx), (float) (view.getHeight() / 2.0 + dy));
    }

    // ---- touches ----

    /** The marker nearest to (x, y) within the hit radius, or null. */
    Marker markerAt(float x, float y) {
        // A hit is any marker position within a fixed circle, not the drawn icon's bounds that the
        // real map tests against.
        float radius = MARKER_HIT_DP * view.getResources().getDisplayMetrics().density;
        Marker hit = null;
        double best = radius;
        for (Marker marker : markers) {
            if (marker.getPosition() == null) continue;
            PointF p = toScreenLocation(marker.getPosition());
            double d = Math.hypot(p.x - x, p.y - y);
            if (d <= best) {
                best = d;
                hit = marker;
            }
        }
        return hit;
    }

    /** A tap at view pixel (x, y): a marker near it gets the click, otherwise the map does. */
    public void tap(float x, float y) {
        Marker marker = markerAt(x, y);
        if (marker != null) {
            clickMarker(marker);
        } else if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreenLocation(x, y));
        }
    }

    public boolean clickMarker(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    void dragStart(Marker marker) {
        if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDragStart(marker);
    }

    void dragTo(Marker marker, LatLng to) {
        marker.setPosition(to);
        if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDrag(marker);
    }

    void dragEnd(Marker marker) {
        if (onMarkerDragListener != null) onMarkerDragListener.onMarkerDragEnd(marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }
}
