/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the image of a marker, here a drawable
 * resource that MapView loads when it draws.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
