/*
 * Applies skinned text colors when this attribute's value type is color and its trimmed name is
 * textColor, textColorHint or textColorLink. Other names or types do nothing. In each case the
 * view is left unchanged when the skin does not resolve the color.
 */
package com.netease.mobile.link.skin;

import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public final class TextColorHandler extends SkinAttr {

    @Override
    public void applyToView(View view) {
        if (!"color".equals(attrValueTypeName)) {
            return;
        }
        if (view == null)  return;
        if (TextUtils.isEmpty(attrName))  return;

        SkinManager skinManager = SkinManager.getInstance();
        
        if (attrName.trim().equals("textColor")) {
            skinManager.applyTextColor(view, attrValueRefId);
        } else if (attrName.trim().equals("textColorHint")) {
            // Hint color accepts a single color only and is applied only to EditText views, not
            // plain TextViews.
            Integer color = skinManager.getColor(attrValueRefId);
            if (color != null) {
                if (view instanceof EditText) {
                    ((TextView) view).setHintTextColor(color);
                }
            }
        } else if (attrName.trim().equals("textColorLink")) {
            // Link color follows the same order as applyTextColor: a ColorStateList first, then a
            // single color.
            ColorStateList colorStateList = skinManager.getColorStateList(attrValueRefId);
            Integer color;
            if (colorStateList != null) {
                if (view instanceof TextView)
                    ((TextView) view).setLinkTextColor(colorStateList);
            } else {
                color = skinManager.getColor(attrValueRefId);
                if (color == null || !(view instanceof TextView))
                    return;
                ((TextView) view).setLinkTextColor(color);
            }
        }
    }
}
