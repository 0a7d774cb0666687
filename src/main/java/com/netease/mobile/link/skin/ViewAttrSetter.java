/*
 * Each setter puts one skin drawable on the view attribute it names, checking the view's type
 * first where the attribute belongs to a subclass; a view of another type is left unchanged. The
 * four compound-drawable setters share setCompound, which swaps one side and keeps the others, and
 * setDivider keeps the list's divider height.
 */
package com.netease.mobile.link.skin;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Puts a skin drawable on the view attribute it replaces; views without that attribute are left
 * as they are.
 */
final class ViewAttrSetter {

    private ViewAttrSetter() {
    }

    static void setBackground(View view, Drawable drawable) {
        // Every view has a background, so no type check is needed; a null drawable removes it.
        view.setBackground(drawable);
    }

    static void setImageSrc(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    static void setPopupBackground(View view, Drawable drawable) {
        if (view instanceof AutoCompleteTextView) {
            ((AutoCompleteTextView) view).setDropDownBackgroundDrawable(drawable);
        } else if (view instanceof Spinner) {
            ((Spinner) view).setPopupBackgroundDrawable(drawable);
        }
    }

    static void setDrawableTop(View view, Drawable drawable) {
        setCompound(view, 1, drawable);
    }

    static void setDrawableBottom(View view, Drawable drawable) {
        setCompound(view, 3, drawable);
    }

    static void setDrawableLeft(View view, Drawable drawable) {
        setCompound(view, 0, drawable);
    }

    static void setDrawableRight(View view, Drawable drawable) {
        setCompound(view, 2, drawable);
    }

    static void setDivider(View view, Drawable drawable) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            // ListView.setDivider changes the divider height to that of the new drawable, so the
            // old height is read first and set back.
            int height = list.getDividerHeight();
            list.setDivider(drawable);
            list.setDividerHeight(height);
        }
    }

    /** index: 0 left, 1 top, 2 right, 3 bottom; the other three drawables are kept. */
    private static void setCompound(View view, int index, Drawable drawable) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        Drawable[] drawables = textView.getCompoundDrawables();
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size; a drawable with empty bounds would not show.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        // A null drawable clears that side. Example: setDrawableTop replaces drawables[1] and
        // keeps left, right and bottom.
        drawables[index] = drawable;
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }
}
