/*
 * Mutable text and color pair for one text item, with no checks, so text may be null and color
 * starts at 0.
 */
package com.netease.ntunisdk.piclib.unit;

/**
 * 图片上的一段文字
 */
public class TextUnit {
    private String text;
    private int color;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
