package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap (a host program): draws nothing, but keeps its
 * camera (centre and zoom; a box is fitted into the map view less its padding), its markers and
 * its lines. Each camera move calls the move-started listener at once and the idle listener on
 * the main looper afterwards (once for moves made together).
 * For tests: getMarkers(), getPolylines(), moveByGesture() (a person dragging the map) and
 * dragMarker() (a person dragging a draggable marker).
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    View view;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private final int[] padding = new int[4];
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private OnCameraIdleListener idleListener;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnMarkerDragListener markerDragListener;
    private boolean idlePending;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setMapType(int type) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        // Markers are never tapped on the stand-in map, so the listener is not kept.
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        move(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    /** For tests: a copy of the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** For tests: a copy of the lines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** For tests: a person drags the map so that its centre becomes target. */
    public void moveByGesture(LatLng target) {
        move(new CameraUpdate(target, Float.NaN, null, 0), OnCameraMoveStartedListener.REASON_GESTURE);
    }

    /** For tests: a person drags a draggable marker to position; false if it cannot be dragged. */
    public boolean dragMarker(Marker marker, LatLng position) {
        if (!marker.isDraggable() || !markers.contains(marker)) {
            return false;
        }
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(position);
        if (markerDragListener != null) {
            markerDragListener.onMarkerDrag(marker);
            markerDragListener.onMarkerDragEnd(marker);
        }
        return true;
    }

    private void move(CameraUpdate update, int reason) {
        float zoom = update.bounds != null ? fitZoom(update) : Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
        cameraPosition = new CameraPosition(update.target, Math.max(2, Math.min(21, zoom)));
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(reason);
        }
        if (!idlePending) {
            idlePending = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    idlePending = false;
                    if (idleListener != null) {
                        idleListener.onCameraIdle();
                    }
                }
            });
        }
    }

    /** The zoom at which the box fills the map view less padding (a 320 dp square if unmeasured). */
    private float fitZoom(CameraUpdate update) {
        float density = view.getResources().getDisplayMetrics().density;
        int width = view.getWidth() - padding[0] - padding[2] - 2 * update.padding;
        int height = view.getHeight() - padding[1] - padding[3] - 2 * update.padding;
        double sizeDp = Math.min(width > 0 ? width : 320 * density, height > 0 ? height : 320 * density) / density;
        double spanDegrees = Math.max(update.bounds.northeast.longitude - update.bounds.southwest.longitude,
                update.bounds.northeast.latitude - update.bounds.southwest.latitude);
        // At zoom z the world's 360 degrees are 256 * 2^z dp wide.
        return (float) (Math.log(sizeDp * 360 / 256 / Math.max(spanDegrees, 1e-9)) / Math.log(2));
    }
}
