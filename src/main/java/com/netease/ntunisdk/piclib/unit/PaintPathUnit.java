/*
 * One stroke: a path that callers extend, with its color and width fixed at creation.
 */
package com.netease.ntunisdk.piclib.unit;

import android.graphics.Path;

/**
 * 一笔涂鸦或马赛克，坐标为图片坐标
 */
public class PaintPathUnit {
    public final Path path = new Path();
    public final int color;
    public final float width;

    public PaintPathUnit(int color, float width) {
        this.color = color;
        this.width = width;
    }
}
