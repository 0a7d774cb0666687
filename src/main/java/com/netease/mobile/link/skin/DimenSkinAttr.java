/*
 * Skin attribute that looks up a dimension in the active skin and applies it as a TextView's text
 * size in pixels. Nothing happens for non-dimen types, missing values or views that are not
 * TextViews.
 */
package com.netease.mobile.link.skin;

import android.view.View;
import android.widget.TextView;

public final class DimenSkinAttr extends SkinAttr {

    @Override
    public final void applyToView(View view) {
        Integer dimensionPixelSize;

        if ("dimen".equals(attrValueTypeName)) {
            int textSize = 0;

            dimensionPixelSize = SkinManager.getInstance().getDimensionPixelSize(attrValueRefId);

            if (dimensionPixelSize == null) {
                return;
            }

            // Zero or negative sizes leave textSize at 0 and are skipped.
            if (dimensionPixelSize > 0) {
                textSize = dimensionPixelSize;
            }

            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is used as raw pixels with no
            // scaling.
            if (textSize > 0 && view != null && view instanceof TextView) {
                ((TextView) view).setTextSize(0, textSize);
            }
        }
    }
}
