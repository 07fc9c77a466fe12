/*
 * Holds the views of one photo-browser page, looked up by ID from the given root view. Both
 * zoomable image views get the same 0.3 to 10 scale range, and the older one also fits the image
 * to the center with a middle zoom level of 1.0. The root is tagged with the holder so later
 * callers can read it back.
 */
package com.elranex.minioa.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.elranex.minioa.R;
import com.elranex.minioa.widget.imgscroll.PhotoView;

/**
 * 照片浏览view holder
 *
 */
class PhotoViewHolder {
    View view,play;
    ImageView img;
    PhotoView photoView_old;
    SubsamplingScaleImageView photoView;
    ProgressBar progressBar;
    PhotoViewHolder(View view) {
        this.view = view;
        photoView_old = (PhotoView) view.findViewById(R.id.pv_photo_old);
        photoView = (SubsamplingScaleImageView) this.view.findViewById(R.id.pv_photo);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_photo);
        play = view.findViewById(R.id.pb_play);
        img = (ImageView) view.findViewById(R.id.pv_img);

        photoView.setMinScale(0.3f);
        photoView.setMaxScale(10.0f);

        photoView_old.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView_old.setMinScale(0.3f);
        photoView_old.setMidScale(1.0f);
        photoView_old.setMaxScale(10.0f);

        view.setTag(this);
    }
}
