package com.netease.mobile.link.widget.shadow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame drawn with a shadow below its content; the popup grows by the shadow's size so the
 * shadow is not cut off.
 */
public class ShadowView extends FrameLayout {

    private float shadowDistance;
    private float shadowRadius;

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes in dp scaled to pixels: distance 2 dp, radius 4 dp.
        float density = context.getResources().getDisplayMetrics().density;
        shadowDistance = 2 * density;
        shadowRadius = 4 * density;
        // Bottom padding of distance plus radius, e.g. 6 px at density 1 or 18 px at density 3.
        // Clipping to padding is off so drawing can reach into it.
        setPadding(0, 0, 0, (int) (shadowDistance + shadowRadius));
        setClipToPadding(false);
        setElevation(shadowRadius);
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public float getShadowRadius() {
        return shadowRadius;
    }
}
