/*
 * Gathers the skin attributes found for one inflated element and applies them to its view, which
 * it gets from a ViewCreator the first time a view is needed.
 */
package com.netease.mobile.link.skin;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class SkinAttrGroup {

    public View view;
    public List<SkinAttr> skinAttrs = new ArrayList<>();

    /**
     * An empty list returns before any view is created; otherwise each attribute is applied in
     * list order to the same view.
     */
    public final void applyTo(SkinLayoutInflater.ViewCreator creator) {

        if (skinAttrs.isEmpty()) {
            return;
        }

        if(this.view == null){
            this.view = creator.createView();
        }

        for (SkinAttr skinAttr : skinAttrs) {
            skinAttr.applyToView(this.view);
        }
    }
}
