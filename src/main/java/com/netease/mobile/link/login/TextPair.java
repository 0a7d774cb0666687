/*
 * Holds two mutable strings, first and second, with no behavior.
 */
package com.netease.mobile.link.login;

final public class TextPair {

    public String first;
    public String second;

}
