/*
 * Empty marker interface for web event listeners; it declares no methods.
 */
package com.netease.mobile.link.web;

public interface WebEventListener {

}
