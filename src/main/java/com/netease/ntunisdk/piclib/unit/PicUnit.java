/*
 * Holds the current image matrix and a stack of earlier matrices.
 */
package com.netease.ntunisdk.piclib.unit;

import android.graphics.Matrix;

import java.util.Stack;

/**
 * 图片显示矩阵及其历史
 */
public class PicUnit {
    private Matrix mImageMatrix;
    private final Stack<Matrix> history = new Stack<>();

    public Matrix getmImageMatrix() {
        return mImageMatrix;
    }

    public void setmImageMatrix(Matrix matrix) {
        mImageMatrix = matrix;
    }

    /**
     * 记下当前矩阵（未设置时记为单位矩阵）
     */
    public void snapshotHistory() {
        // Copies the matrix so later edits to the current one leave the saved entry unchanged; a
        // null matrix is saved as identity.
        history.push(mImageMatrix == null ? new Matrix() : new Matrix(mImageMatrix));
    }
}
