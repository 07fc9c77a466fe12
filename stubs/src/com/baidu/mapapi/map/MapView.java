/*
 * Stand-in for the Baidu map SDK's MapView: a FrameLayout (inflatable from XML) that draws a
 * plain map face, a grid with the markers of its BaiduMap placed round the centre point at a
 * fixed scale. There are no map tiles; it loads nothing from the network.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    /** Dp per degree of latitude or longitude: about street level. */
    private static final float DP_PER_DEGREE = 23000f;

    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mGridPaint = new Paint();

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(242, 239, 233));
        mGridPaint.setColor(Color.rgb(225, 221, 212));
        mGridPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /** Part of the activity lifecycle calls the SDK asks for; the plain map has nothing to resume. */
    public void onResume() {
    }

    /** Part of the activity lifecycle calls the SDK asks for; the plain map has nothing to pause. */
    public void onPause() {
    }

    /** Drops the map's overlays. */
    public void onDestroy() {
        mMap.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float step = 48 * density;
        for (float x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), mGridPaint);
        }
        for (float y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, mGridPaint);
        }
        MapStatus status = mMap.getStatus();
        LatLng center = status == null ? null : status.target;
        float scale = DP_PER_DEGREE * density;
        for (OverlayOptions options : mMap.getOverlays()) {
            if (!(options instanceof MarkerOptions)) {
                continue;
            }
            MarkerOptions marker = (MarkerOptions) options;
            if (marker.position == null || marker.icon == null) {
                continue;
            }
            float x = getWidth() / 2f;
            float y = getHeight() / 2f;
            if (center != null) {
                x += (float) ((marker.position.longitude - center.longitude) * scale);
                y -= (float) ((marker.position.latitude - center.latitude) * scale);
            }
            Drawable icon = getContext().getResources().getDrawable(marker.icon.resourceId, getContext().getTheme());
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : (int) (24 * density);
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : (int) (24 * density);
            // The icon's bottom centre sits on the point.
            icon.setBounds((int) (x - w / 2f), (int) (y - h), (int) (x + w / 2f), (int) y);
            icon.draw(canvas);
        }
    }
}
