/*
 * Skin attribute for drawable-like properties: the referenced color or drawable is fetched from
 * SkinManager and routed by attribute name to the matching ViewAttrSetter method. Colors become
 * ColorDrawables, and drawables are applied with the view's padding preserved.
 */
package com.netease.mobile.link.skin;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

public final class DrawableSkinAttr extends SkinAttr {

    /**
     * Matches the trimmed name against seven properties; an empty name or any other name changes
     * nothing. Example: " src " trims to src and goes to setImageSrc.
     */
    private static void applyDrawable(View view, Drawable drawable, String attrName) {
        if (TextUtils.isEmpty(attrName)) {
            return;
        }

        if (attrName.trim().equals("popupBackground")) {
            ViewAttrSetter.setPopupBackground(view, drawable);
        } else if (attrName.trim().equals("src")) {
            ViewAttrSetter.setImageSrc(view, drawable);
        } else if (attrName.trim().equals("drawableBottom")) {
            ViewAttrSetter.setDrawableBottom(view, drawable);
        } else if (attrName.trim().equals("drawableTop")) {
            ViewAttrSetter.setDrawableTop(view, drawable);
        } else if (attrName.trim().equals("background")) {
            ViewAttrSetter.setBackground(view, drawable);
        } else if (attrName.trim().equals("drawableLeft")) {
            ViewAttrSetter.setDrawableLeft(view, drawable);
        } else if (attrName.trim().equals("drawableRight")) {
            ViewAttrSetter.setDrawableRight(view, drawable);
        }
    }

    @Override
    public final void applyToView(View view) {
        if ("color".equals(attrValueTypeName)) {
            Integer color = SkinManager.getInstance().getColor(attrValueRefId);
            // A color missing from the skin, or a null view, skips the update.
            if (color != null && view != null) {
                applyDrawable(view, new ColorDrawable(color), attrName);
            }
        } else if ("drawable".equals(attrValueTypeName)) {
            Drawable drawableBackground = SkinManager.getInstance().getDrawable(attrValueRefId);
            if (drawableBackground != null && view != null) {
                // Padding is saved first and restored after the drawable is set, so the view keeps
                // its original padding.
                int left = view.getPaddingLeft();
                int top = view.getPaddingTop();
                int right = view.getPaddingRight();
                int bottom = view.getPaddingBottom();
                applyDrawable(view, drawableBackground, attrName);
                view.setPadding(left, top, right, bottom);
            }
        }
    }
}
