/*
 * Stand-in for the Google Maps Android API (a renderer, not rebuilt): the map, which keeps the markers, lines,
 * camera and map type it is given; nothing is drawn.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * moveCamera keeps only the target and drops the zoom, which the Maps API also applies;
 * getMarkers, getPolylines and getCameraTarget exist only here.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private int mMapType = MAP_TYPE_NORMAL;
    private LatLng mCameraTarget;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        mPolylines.add(line);
        return line;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.target;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public LatLng getCameraTarget() {
        return mCameraTarget;
    }
}
