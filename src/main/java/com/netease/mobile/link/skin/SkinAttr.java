/*
 * Base for one skinnable attribute of one view: the attribute name plus the referenced resource's
 * id, entry name and type name, which SkinLayoutInflater.createSkinAttr fills in. Each subclass
 * decides in applyToView how the resource from the current skin is set on the view.
 */
package com.netease.mobile.link.skin;

import android.view.View;

public abstract class SkinAttr {

    /**
     * 换肤属性名称
     */
    public String attrName;
    /**
     * 属性值引用的资源ID
     */
    public int attrValueRefId;
    /**
     * 属性值引用的资源名称
     */
    public String attrValueRefName;
    /**
     * 资源类型名称，如color,drawable
     */
    public String attrValueTypeName;

    /**
     * The implementations shown check view for null themselves.
     */
    public abstract void applyToView(View view);

    /**
     * Dumps the four fields, one per line, inside brackets.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SkinAttr ").
                append("\n[").
                append("\nattrName=").append(attrName).
                append(", \nattrValueRefId=").append(attrValueRefId).
                append(", \nattrValueRefName=").append(attrValueRefName).
                append(", \nattrValueTypeName=").append(attrValueTypeName).
                append("\n]");
        return stringBuilder.toString();
    }

}
