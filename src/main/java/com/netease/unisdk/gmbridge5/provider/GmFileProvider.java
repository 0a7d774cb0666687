package com.netease.unisdk.gmbridge5.provider;

import androidx.core.content.FileProvider;

/** Shares the GM page's photos with the camera app and the page (authority <package>.gmbridge.fileprovider). */
public class GmFileProvider extends FileProvider {
}
