/*
 * Skin attribute for divider references: it resolves the resource through SkinManager and passes
 * it to ViewAttrSetter.setDivider. Color values are wrapped in a ColorDrawable, and type names
 * other than color and drawable do nothing.
 */
package com.netease.mobile.link.skin;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public final class BackgroundSkinAttr extends SkinAttr {
    @Override
    public final void applyToView(View view) {
        if ("color".equals(attrValueTypeName)) {
            Integer color = SkinManager.getInstance().getColor(attrValueRefId);
            // A color missing from the skin yields null and leaves the view untouched.
            if (color != null && view != null) {
                ViewAttrSetter.setDivider(view, new ColorDrawable(color));
            }
        } else if ("drawable".equals(attrValueTypeName)) {
            Drawable drawableBackground = SkinManager.getInstance().getDrawable(attrValueRefId);
            if (drawableBackground != null) {
                if (view != null) {
                    // Padding is read before the drawable is set and reapplied afterwards, so the
                    // view keeps its padding whatever setting the drawable does to it.
                    int left = view.getPaddingLeft();
                    int top = view.getPaddingTop();
                    int right = view.getPaddingRight();
                    int bottom = view.getPaddingBottom();
                    ViewAttrSetter.setDivider(view, drawableBackground);
                    view.setPadding(left, top, right, bottom);
                }
            }
        }
    }
}
