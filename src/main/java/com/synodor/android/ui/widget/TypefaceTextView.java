/*
 * Applies a custom typeface read from the asset path in the first TypefaceTextView attribute.
 * Loaded typefaces are cached in a static map keyed by path and shared by all instances, so each
 * asset is created once per process. Layout preview (edit mode) skips loading.
 */
package com.synodor.android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.synodor.android.R;

import java.util.HashMap;
import java.util.Map;

public class TypefaceTextView extends AppCompatTextView{

    /**
     * Created lazily by the first constructor call and never cleared.
     */
    private static Map<String, Typeface> mTypefaces;

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if(mTypefaces == null) {
            mTypefaces = new HashMap<>();
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TypefaceTextView);
        if (a != null) {
            // First attribute of the styleable: path of the typeface asset
            String typefaceAssetPath = a.getString(0);

            if (typefaceAssetPath != null && !isInEditMode()){
                Typeface typeface;
                if (mTypefaces.containsKey(typefaceAssetPath)) {
                    typeface = mTypefaces.get(typefaceAssetPath);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), typefaceAssetPath);
                    mTypefaces.put(typefaceAssetPath, typeface);
                }
                setTypeface(typeface);
            }
            a.recycle();
        }

    }
}
