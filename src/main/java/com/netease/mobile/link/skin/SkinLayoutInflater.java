/*
 * LayoutInflater factory that builds skinned views during inflation. onCreateView returns null,
 * leaving creation to the inflater, unless a non-default channel is configured and SkinManager has
 * a skin. Otherwise parseAttributes picks out skinnable attributes whose values reference
 * resources, expanding a style reference through collectStyleAttrs, and createSkinAttr maps each
 * one to a SkinAttr subclass. When at least one is found, a SkinAttrGroup has DefaultViewCreator
 * build the view and applies the attributes, and that view is what onCreateView returns.
 */
package com.netease.mobile.link.skin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.mobile.link.AppConfig;
import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public final class SkinLayoutInflater implements LayoutInflater.Factory {

    /**
     * Resolves the resource's entry and type names first, so an id unknown to the resources throws
     * NotFoundException and yields null even for a supported name. The seven drawable properties
     * go to DrawableSkinAttr, the three text colors to TextColorHandler, divider to
     * BackgroundSkinAttr, textSize and text to DimenSkinAttr, and textCursorDrawable to
     * CursorDrawableHandler. Any other name returns null.
     */
    private static SkinAttr createSkinAttr(Context context, String attrName,
            int attrResId) {
        SkinAttr skinAttr = null;
        try {
            String attrValueRefName = context.getResources().getResourceEntryName(attrResId);
            String attrValueTypeName = context.getResources().getResourceTypeName(attrResId);

            if (!"background".equals(attrName) && !"src".equals(attrName)
                    && !"popupBackground".equals(attrName) && !"drawableBottom".equals(attrName)
                    && !"drawableTop".equals(attrName) && !"drawableLeft".equals(attrName)
                    && !"drawableRight".equals(attrName)) {
                if (!"textColor".equals(attrName) && !"textColorHint".equals(attrName)
                        && !"textColorLink".equals(attrName)) {
                    if ("divider".equals(attrName)) {
                        skinAttr = new BackgroundSkinAttr();
                    } else if ("textSize".equals(attrName) || "text".equals(attrName)) {
                        // DimenSkinAttr acts only on type "dimen", so a text attribute referencing
                        // a string resource gives an attribute whose apply changes nothing.
                        skinAttr = new DimenSkinAttr();
                    } else if ("textCursorDrawable".equals(attrName)){
                        skinAttr = new CursorDrawableHandler();
                    } else {
                        return null;
                    }
                } else {
                    skinAttr = new TextColorHandler();
                }
            } else {
                skinAttr = new DrawableSkinAttr();
            }

            skinAttr.attrName = attrName;
            skinAttr.attrValueRefId = attrResId;
            skinAttr.attrValueRefName = attrValueRefName;
            skinAttr.attrValueTypeName = attrValueTypeName;
        } catch (NumberFormatException e) {
            skinAttr = null;
        } catch (Resources.NotFoundException e) {
            skinAttr = null;
        }
        return skinAttr;
    }

    /**
     * A style id of 0 means the element has no style.
     */
    private void collectStyleAttrs(Context context, List<SkinAttr> list, int styleResId) {
        if (styleResId == 0) {
            return;
        }

        // Nine framework attributes are looked up in the style; drawableTop, drawableLeft,
        // drawableRight and drawableBottom are not among them, so those come only from direct XML
        // attributes.
        AttrPair[] array = {
                new AttrPair(android.R.attr.textColor, "textColor"),
                new AttrPair(android.R.attr.background, "background"),
                new AttrPair(android.R.attr.src, "src"),
                new AttrPair(android.R.attr.divider, "divider"),
                new AttrPair(android.R.attr.textColorHint, "textColorHint"),
                new AttrPair(android.R.attr.textColorLink, "textColorLink"),
                new AttrPair(android.R.attr.popupBackground, "popupBackground"),
                new AttrPair(android.R.attr.textCursorDrawable, "textCursorDrawable"),
                new AttrPair(android.R.attr.textSize, "textSize")
        };

        for (int i = 0; i < array.length; i++) {
            AttrPair attr = array[i];

            // Each call asks for a single attribute, so index 0 of the TypedArray is that
            // attribute.
            TypedArray typedArray = context.obtainStyledAttributes(styleResId, new int[]{
                    attr.attrId
            });

            // The style does not set this attribute. Each TypedArray is recycled on every path
            // before the loop moves on.
            if (typedArray.getIndexCount() <= 0) {
                typedArray.recycle();
                continue;
            }

            int attrValueResId = typedArray.getResourceId(0, 0);
            typedArray.recycle();
            // 0 means the value is not a resource reference, for example a literal color, so there
            // is nothing to re-skin.
            if (attrValueResId == 0) {
                continue;
            }

            SkinAttr skinAttr = createSkinAttr(context, attr.attrName, attrValueResId);

            if (skinAttr != null) {
                list.add(skinAttr);
            }
        }
    }

    /**
     * Lets SkinAttrGroup put off building the view until an attribute needs it.
     */
    interface ViewCreator {
        View createView();
    }

    /**
     * Builds the view for a tag with the inflater's own createView and keeps the result in view,
     * which onCreateView returns. SkinAttrGroup.applyTo calls createView at most once per element.
     */
    final class DefaultViewCreator implements ViewCreator {

        private final String tagName;
        private final Context context;
        private final AttributeSet attrs;
        /**
         * Stays null until createView succeeds, and also when no skinnable attributes were found.
         */
        View view;

        public DefaultViewCreator(String tagName, Context context, AttributeSet attrs) {
            this.tagName = tagName;
            this.context = context;
            this.attrs = attrs;
        }

        @Override
        public final View createView() {
            View view;
            try {
                // A dotted tag is a fully qualified class; otherwise the android.view,
                // android.widget and android.webkit prefixes are tried in turn.
                if (-1 != this.tagName.indexOf('.')) {
                    view = LayoutInflater.from(this.context).createView(this.tagName, null,
                            this.attrs);
                    this.view = view;
                } else {
                    // Only the bare tag View is looked up under android.view.; other framework
                    // tags start with android.widget.
                    if ("View".equals(this.tagName)) {
                        this.view = LayoutInflater.from(this.context).createView(this.tagName,
                                "android.view.", this.attrs);
                    }
                    if (this.view == null) {
                        try {
                            this.view = LayoutInflater.from(this.context).createView(this.tagName,
                                    "android.widget.", this.attrs);
                        } catch (ClassNotFoundException e) {
                            // not a widget: the webkit prefix is tried next
                        }
                    }
                    if (this.view == null) {
                        this.view = LayoutInflater.from(this.context).createView(this.tagName,
                                "android.webkit.", this.attrs);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a class absent from android.webkit., is logged and leaves
                // view null, so the inflater's default path creates the view.
                Logger2.logThrowable(e);
                this.view = null;
            }

            view = this.view;
            // When the skin supplies a typeface, it is set on every TextView, including subclasses
            // such as Button and EditText.
            if (view != null && view instanceof TextView) {
                if (SkinManager.getInstance().getTypeface() != null) {
                    TextView textView = (TextView) this.view;
                    textView.setTypeface(SkinManager.getInstance().getTypeface());
                }
            }

            return this.view;
        }
    }


    /**
     * Pairs a framework attribute id with the name that createSkinAttr matches on.
     */
    final class AttrPair {
        int attrId;
        String attrName;

        AttrPair(int attrId, String attrName) {
            this.attrId = attrId;
            this.attrName = attrName;
        }
    }

    /**
     * Scans each attribute of the element. Drawable property names and style are trimmed before
     * matching, while the text color names, divider, textSize, text and textCursorDrawable must
     * match exactly. The collected attributes are applied only if at least one was found, and the
     * method always returns true.
     */
    private boolean parseAttributes(Context context, AttributeSet attrs, DefaultViewCreator creator) {

        List<SkinAttr> skinAttrs = new ArrayList<>();

        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            String attrValue = attrs.getAttributeValue(i);

            boolean parseAttr = false;
            if ("background".equals(attrName.trim()) || "src".equals(attrName.trim())
                    || "popupBackground".equals(attrName.trim())
                    || "drawableTop".equals(attrName.trim())
                    || "drawableLeft".equals(attrName.trim())
                    || "drawableRight".equals(attrName.trim())
                    || "drawableBottom".equals(attrName.trim())
                    || "style".equals(attrName.trim())
                    || "textColor".equals(attrName) || "textColorHint".equals(attrName)
                    || "textColorLink".equals(attrName) || "divider".equals(attrName)
                    || "textSize".equals(attrName) || "text".equals(attrName)
                    || "textCursorDrawable".equals(attrName)) {
                parseAttr = true;
            }

            //只处理可换肤的属性
            if (!parseAttr) {
                continue;
            }

            // Only values beginning with @ are treated as resource references; literal values are
            // skipped.
            if (!attrValue.startsWith("@")) { // 不是资源引用的值不处理
                continue;
            }

            try {
                SkinAttr skinAttr = null;
                if (TextUtils.equals(attrName, "style")) {
                    // The style's id comes from getStyleAttribute rather than from the value text;
                    // its attributes are collected and the loop moves on.
                    int styleResId = attrs.getStyleAttribute();
                    collectStyleAttrs(context, skinAttrs, styleResId);
                    continue;
                } else {
                    // The text that ViewUtils.substringFrom returns from index 1 must parse as an
                    // integer; a non-numeric reference throws NumberFormatException, and only that
                    // attribute is skipped.
                    int attrValueResId = Integer.parseInt(ViewUtils.substringFrom(attrValue, 1));
                    skinAttr = createSkinAttr(context, attrName, attrValueResId);
                }

                if (skinAttr != null) {
                    skinAttrs.add(skinAttr);
                }
            } catch (NumberFormatException e) {
                continue;
            } catch (Resources.NotFoundException e) {
                continue;
            }
        }

        // With nothing skinnable, no view is built here and creator.view stays null.
        if (!skinAttrs.isEmpty()) {
            SkinAttrGroup attrGroup = new SkinAttrGroup();
            attrGroup.skinAttrs = skinAttrs;
            attrGroup.applyTo(creator);
        }

        return true;
    }


    @Override
    public final View onCreateView(String name, Context context, AttributeSet attrs) {

        // No skin set (setSkin(null)) or the default channel: no skinning.
        if (TextUtils.isEmpty(AppConfig.DEFAULT_CHANNEL) || AppConfig.DEFAULT_CHANNEL.trim().equals("default")) {
            return null;
        }

        // Without a skin there is nothing to apply, and returning null hands creation back to the
        // inflater.
        if (!SkinManager.getInstance().hasSkin()) {
            return null;
        }

        // The flag is set on every call, so the low-memory check below runs only on a call that
        // finds skinLoaded false, normally the first one.
        boolean skinLoaded = SkinManager.getInstance().skinLoaded;

        SkinManager.getInstance().skinLoaded = true;

        if (!skinLoaded && ViewUtils.isLowMemory(1)) {
            // Under low memory, the skin is swapped for an empty SkinData and this element is left
            // to the default inflater.
            SkinManager.getInstance().skin = new SkinManager.SkinData();
            return null;
        }

        DefaultViewCreator creator = new DefaultViewCreator(name, context, attrs);

        parseAttributes(context, attrs, creator);

        // Null when no skinnable attribute was found or view creation failed; the inflater then
        // builds the view itself without skin attributes.
        return creator.view;
    }

}
