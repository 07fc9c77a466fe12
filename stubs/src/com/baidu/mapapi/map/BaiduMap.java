/*
 * Stand-in for the Baidu map SDK's BaiduMap: the state of one MapView, that is the point it is
 * centred on and the overlays added to it, in order. Changes redraw the view.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mMapView;
    private MapStatus mStatus;
    private final List<OverlayOptions> mOverlays = new ArrayList<OverlayOptions>();

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update != null && update.status != null) {
            mStatus = update.status;
            mMapView.invalidate();
        }
    }

    /** Moves the map as setMapStatus does; the stand-in does not animate the move. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * This returns nothing, where the SDK returns the added Overlay so it can be removed later.
     * Here, overlays leave the map only through clear().
     */
    public void addOverlay(OverlayOptions options) {
        if (options != null) {
            mOverlays.add(options);
            mMapView.invalidate();
        }
    }

    /** Removes every overlay. */
    public void clear() {
        mOverlays.clear();
        mMapView.invalidate();
    }

    MapStatus getStatus() {
        return mStatus;
    }

    List<OverlayOptions> getOverlays() {
        return mOverlays;
    }
}
