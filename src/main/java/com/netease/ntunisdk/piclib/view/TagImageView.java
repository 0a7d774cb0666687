/*
 * An ImageView that carries a string tag: a caller sets it for the content it is about to show,
 * and resetCustomTag clears it only while it still matches, so a newer setCustomTag is never
 * undone by an older request.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 记着当前要显示的内容标记，避免复用的视图显示过期的图片
 */
public class TagImageView extends ImageView {
    private String customTag;

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getCustomTag() {
        return customTag;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    /**
     * 只有标记未变时才清除
     */
    public void resetCustomTag(String tag) {
        // A null tag never clears; a differing tag means the view was given new content, which
        // keeps its tag.
        if (tag != null && tag.equals(customTag)) {
            customTag = null;
        }
    }
}
