/*
 * Frame that holds a native ad's icon. Its public ImageView, ImageLoader and scale type are
 * assigned from outside. The clickable state, click listener and scale type are passed on to the
 * inner image view whenever one is present.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormerio.libcommon.image.ImageLoader;

public class AcbNativeAdIconView extends FrameLayout {
    public ImageView imageView;
    public ImageLoader imageLoader;
    /**
     * Kept even while imageView is null, so the value is available to whoever assigns the image
     * view later.
     */
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    public AcbNativeAdIconView(Context context) {
        super(context);
    }

    public AcbNativeAdIconView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AcbNativeAdIconView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Before imageView is assigned, only the frame gets the setting. An image view assigned
        // afterwards does not receive it.
        if (this.imageView != null) {
            this.imageView.setClickable(clickable);
        }
    }

    /**
     * Package-private, unlike the primary view's public counterpart.
     */
    void setImageViewScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        if (this.imageView != null) {
            this.imageView.setScaleType(scaleType);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
        if (this.imageView != null) {
            this.imageView.setOnClickListener(onClickListener);
        }
    }
}
