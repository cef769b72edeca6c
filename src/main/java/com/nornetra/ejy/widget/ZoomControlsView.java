/*
 * Zoom-in and zoom-out buttons bound to an AMap map. One of the three setters must run before the
 * buttons are used. It stores the caller's listener, registers this view's camera listener on the
 * map and reads the map's zoom limits. The camera listener forwards each change to the caller, and
 * then controlZoomShow disables whichever button would pass a limit. Clicks send a broadcast and
 * step the zoom by one level.
 */
package com.nornetra.ejy.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.nornetra.ejy.R;

public class ZoomControlsView extends LinearLayout implements View.OnClickListener {

    private float minZoomLevel;
    private float maxZoomLevel;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);

        void onCameraChangeFinish(CameraPosition cameraPosition);
    }

    public ZoomControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor nothing is inflated and no context is kept, so the buttons exist
        // only at run time.
        if (!isInEditMode()) {
            mcontext = context;
            init();
        }
    }

    private Context mcontext;

    /**
     * The three setters do the same work for a MapView, a TextureMapView or a map object itself.
     * The limits are read once here, and controlZoomShow sets the buttons' state before the first
     * camera change arrives.
     */
    public void setMapView(MapView mapView, OnCameraChangeListener onCamera) {
        mListener = onCamera;
        aMap = mapView.getMap();
        aMap.setOnCameraChangeListener(onCameraChangeListener);
        maxZoomLevel = aMap.getMaxZoomLevel();
        minZoomLevel = aMap.getMinZoomLevel();
        controlZoomShow();
    }

    public void setMapView(TextureMapView mapView, OnCameraChangeListener onCamera) {
        mListener = onCamera;
        aMap = mapView.getMap();
        aMap.setOnCameraChangeListener(onCameraChangeListener);
        maxZoomLevel = aMap.getMaxZoomLevel();
        minZoomLevel = aMap.getMinZoomLevel();
        controlZoomShow();
    }

    public void setAMap(AMap amap, OnCameraChangeListener onCamera) {
        mListener = onCamera;
        aMap = amap;
        aMap.setOnCameraChangeListener(onCameraChangeListener);
        maxZoomLevel = aMap.getMaxZoomLevel();
        minZoomLevel = aMap.getMinZoomLevel();
        controlZoomShow();
    }

    private AMap aMap;

    private Button inBtn, outBtn;
    private OnCameraChangeListener mListener;

    private void init() {
        LinearLayout v = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.zoom_controls_in_out, null);

        inBtn = (Button) v.findViewById(R.id.btn_zoom_in);
        outBtn = (Button) v.findViewById(R.id.btn_zoom_out);

        inBtn.setOnClickListener(this);
        outBtn.setOnClickListener(this);

        this.addView(v);
    }

    @Override
    public void onClick(View v) {
        // A broadcast with this action is sent on every button click, before the zoom changes.
        mcontext.sendBroadcast(new Intent("com.ejy.ACTION_SCREEN_ON"));
        switch (v.getId()) {
            case R.id.btn_zoom_in: {
                // moveCamera jumps to the new zoom without animation. Example: zoom 15.5 becomes
                // 16.5, keeping any fractional part.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getCameraPosition().zoom + 1));
                break;
            }
            case R.id.btn_zoom_out: {
                aMap.moveCamera(CameraUpdateFactory.zoomTo(aMap.getCameraPosition().zoom - 1));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Registered on the map by the setters. It forwards both the in-progress and the finished
     * camera events to mListener when one is set, and refreshes the buttons each time, so the
     * buttons also follow pinch gestures.
     */
    AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (mListener != null)
                mListener.onCameraChange(cameraPosition);
            controlZoomShow();
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            if (mListener != null)
                mListener.onCameraChangeFinish(cameraPosition);
            controlZoomShow();
        }

    };

    /**
     * At or beyond a limit, the button gets its pressed-look background and is disabled. Example:
     * with a maximum of 19 and a camera zoom of 19, zoom-in is disabled while zoom-out stays
     * enabled.
     */
    private void controlZoomShow() {
        if (aMap.getCameraPosition().zoom >= maxZoomLevel) {
            inBtn.setBackgroundResource(R.drawable.zoomin_press);
            inBtn.setEnabled(false);
        } else {
            inBtn.setBackgroundResource(R.drawable.zoom_selector_in);
            inBtn.setEnabled(true);
        }

        if (aMap.getCameraPosition().zoom <= minZoomLevel) {
            outBtn.setBackgroundResource(R.drawable.zoomout_press);
            outBtn.setEnabled(false);
        } else {
            outBtn.setBackgroundResource(R.drawable.zoom_selector_out);
            outBtn.setEnabled(true);
        }
    }
}
