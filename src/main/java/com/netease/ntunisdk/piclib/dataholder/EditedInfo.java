/*
 * Keeps graffiti and mosaic strokes as stacks and text items in a map; the graffiti and text
 * collections are raw-typed.
 */
package com.netease.ntunisdk.piclib.dataholder;

import androidx.collection.ArrayMap;

import com.netease.ntunisdk.piclib.unit.PaintPathUnit;

import java.util.Stack;

/**
 * 一张图片已经做过的编辑，用于再次编辑
 */
@SuppressWarnings("rawtypes")
public class EditedInfo {
    public Stack graffitiHistory;
    public Stack<PaintPathUnit> mosaicHistory;
    public ArrayMap textUnitMap;
}
