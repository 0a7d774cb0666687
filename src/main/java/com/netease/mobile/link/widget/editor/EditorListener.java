/*
 * Declares an empty interface; it defines no methods for implementers.
 */
package com.netease.mobile.link.widget.editor;

public interface EditorListener {
}
