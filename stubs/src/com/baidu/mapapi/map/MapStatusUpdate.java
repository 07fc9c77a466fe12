/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's status, applied by
 * BaiduMap.setMapStatus or animateMapStatus.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
