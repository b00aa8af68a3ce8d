package com.bridazo.test.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.bridazo.test.R;
import com.bridazo.test.common.TypefaceCache;

/**
 * A TextView in a font from the app's assets: the path in its typefaceAsset attribute, or
 * DEFAULT_TYPEFACE.
 */
public class TypefacedTextView extends AppCompatTextView {

    public static final String DEFAULT_TYPEFACE = "fonts/CenturyGothic.TTF";

    public TypefacedTextView(Context context) {
        this(context, null);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String assetPath = null;
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);
            assetPath = array.getString(R.styleable.TypefacedTextView_typefaceAsset);
            array.recycle();
        }
        if (!isInEditMode()) {
            setTypeface(TypefaceCache.getTypeface(assetPath != null ? assetPath : DEFAULT_TYPEFACE));
        }
    }
}
