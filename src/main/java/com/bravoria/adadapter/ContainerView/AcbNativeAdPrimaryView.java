/*
 * Frame that holds a native ad's main image or video. It creates its image view lazily with the
 * stored scale type. The clickable state, scale type and click listener are forwarded to the child
 * views that exist when each setter is called.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.tormerio.libcommon.image.ImageLoader;

public class AcbNativeAdPrimaryView extends FrameLayout {
    public ImageView normalImageView;
    public ImageLoader imageLoader;
    private VideoView videoView;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public AcbNativeAdPrimaryView(Context context) {
        super(context);
    }

    public AcbNativeAdPrimaryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AcbNativeAdPrimaryView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * Created on the first call and reused afterwards. It is not added as a child here, so the
     * caller must add it.
     */
    public ImageView getNormalImageView() {
        if (this.normalImageView == null) {
            this.normalImageView = new ImageView(getContext());
            this.normalImageView.setScaleType(this.scaleType);
        }
        return this.normalImageView;
    }

    /**
     * Only the image view follows the clickable state. The video view is not touched here.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        if (this.normalImageView != null) {
            this.normalImageView.setClickable(clickable);
        }
    }

    /**
     * Stored even without an image view, so a view created later by getNormalImageView picks up
     * this scale type.
     */
    public void setImageViewScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        if (this.normalImageView != null) {
            this.normalImageView.setScaleType(scaleType);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        if (this.normalImageView != null) {
            this.normalImageView.setOnClickListener(onClickListener);
        }
        // The video view, when present, shares the same listener so that taps on video count too.
        if (this.videoView != null) {
            this.videoView.setOnClickListener(onClickListener);
        }
    }
}
