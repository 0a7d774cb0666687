/*
 * Swaps an EditText's text cursor for a drawable taken from the loaded skin, but only when this
 * attribute's value type is drawable. It reaches the cursor through reflection on TextView's
 * private editor object.
 */
package com.netease.mobile.link.skin;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

public final class CursorDrawableHandler extends SkinAttr {

    @Override
    public void applyToView(View view) {
        if (!"drawable".equals(attrValueTypeName))
            return;
        if (view == null || !(view instanceof EditText))
            return;
        SkinManager skinManager = SkinManager.getInstance();
        // Returns null when no skin is loaded or the skin has no drawable of the same name; the
        // view then keeps its cursor.
        Drawable drawable = skinManager.getDrawable(attrValueRefId);
        if (drawable != null) {
        	EditText editText = (EditText) view;
            try {
                Field mCursorDrawableRes = TextView.class
                        .getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                Field mEditor = TextView.class.getDeclaredField("mEditor");
                mEditor.setAccessible(true);
                Object editor = mEditor.get(editText);
                Field mCursorDrawable = editor.getClass()
                        .getDeclaredField("mCursorDrawable");
                mCursorDrawable.setAccessible(true);
                // Fills both slots of the editor's cursor array with the same drawable. Any
                // reflection failure is swallowed and leaves the cursor unchanged.
                mCursorDrawable.set(editor, new Drawable[] { drawable, drawable });
            } catch (Throwable t) {
            }
        }
    }
}
