package com.bridazo.test;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.request.target.ViewTarget;

/**
 * Implements the Glide module interface. Its options step only moves Glide's view tag to its own
 * id (ViewTarget.setTagId), so views that Glide loads into keep setTag for the app.
 */
public class CommonGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        ViewTarget.setTagId(R.id.glide_tag);
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
    }
}
