package com.bridazo.test;

import com.bumptech.glide.g.b.k;

/**
 * Implements the Glide module interface. Its single method delegates entirely to k.f().
 */
public class CommonGlideModule implements com.bumptech.glide.e.a_2 {
    @Override
    public final void a () {
        k.f();
    }
}
