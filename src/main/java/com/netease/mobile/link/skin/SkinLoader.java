/*
 * Prepares a skin package for resource lookups, doing all of its work in the constructor. First it
 * copies the given archive into the app's private skin directory. The archive comes from the app's
 * assets when the path has no parent directory, otherwise from disk. Next it extracts the embedded
 * mobile_link.pkg entry and moves it over the copy. Then it checks that file's signature and
 * version name against AppConfig. Only when both match does it build Resources over the package
 * through a new AssetManager. In that case it also records the package name in info.
 */
package com.netease.mobile.link.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.netease.mobile.link.AppConfig;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.widget.ApkInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class SkinLoader {

    /**
     * Builds an AssetManager that reads from apkPath by calling the hidden addAssetPath method
     * through reflection. A null path or any reflection error falls back to the host app's own
     * assets.
     */
    private static AssetManager createAssetManager(Context context, String apkPath) {
        if (apkPath == null)
            return context.getAssets();
        try {
            AssetManager am = (AssetManager) AssetManager.class.newInstance();
            am.getClass().getMethod("addAssetPath", new Class[] {
                String.class
            }).invoke(am, new Object[] {
                apkPath
            });
            return am;
        } catch (Exception e) {
            Logger2.logThrowable(e);
        }
        return context.getAssets();
    }

    /**
     * Streams the asset named filename to filePath in 1 KB chunks; note the destination comes
     * first. Nested finally blocks close both streams, and I/O errors propagate to the caller.
     */
    private static void copyAssetToFile(Context context, String filePath,
            String filename) throws IOException {
        InputStream myInput;
        OutputStream myOutput;
        if (filePath == null)  throw new IOException("file path is null");

        myInput = context.getAssets().open(filename);
        try {
            myOutput = new FileOutputStream(filePath);
            try {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
            } finally {
                myOutput.close();
            }
        } finally {
            myInput.close();
        }
    }

    /**
     * Arguments are (to, from), the reverse of copyFile. An empty or null source does nothing, so
     * a failed extraction leaves the copied archive in place. The results of delete and renameTo
     * are ignored.
     */
    private static void moveFile(String to, String from) {
        if (TextUtils.isEmpty(from))  return;
        File source = new File(from);
        File dest = new File(to);
        // delete old file first
        if (dest.exists()) {
            dest.delete();
        }
        source.renameTo(dest);
    }

    /**
     * Returns without copying when either path is empty or the source is missing, and deletes any
     * existing destination first. Errors while closing are only logged, but read and write errors
     * propagate.
     */
    private static void copyFile(String from, String to) throws IOException {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            return;
        }

        File source = new File(from);
        if (!source.exists()) {
            return;
        }

        File dest = new File(to);
        // delete old file first
        if (dest.exists()) {
            dest.delete();
        }

        InputStream myInput = null;
        OutputStream myOutput = null;

        try {
            myInput = new FileInputStream(source);
            myOutput = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            Logger2.debugMessage("copy,from:"+from+", to:"+to);
        } finally {
            if (myInput != null) {
                try {
                    myInput.close();
                } catch (IOException e) {
                    Logger2.logThrowable(e);
                }
            }

            if (myOutput != null) {
                try {
                    myOutput.close();
                } catch (IOException e) {
                    Logger2.logThrowable(e);
                }
            }
        }
    }

    /**
     * Walks the zip entries in order. It writes the first non-directory entry whose name ends with
     * mobile_link.pkg to targetDir/mobile_link.pkg and returns that file's absolute path. It
     * returns null if no such entry exists. It also returns null as soon as an entry name contains
     * AndroidManifest.xml, even if the package entry comes later.
     */
    private static String extractPackage(String filePath, String targetDir)
            throws IOException {
        ZipInputStream inZip = new ZipInputStream(new BufferedInputStream(new FileInputStream(
                filePath), 1024));

        try {
            ZipEntry zipEntry = null;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                String name = zipEntry.getName();

                Logger2.debugMessage("unzip, name:" + name + ", size:" + zipEntry.getSize());

                if (name.contains("AndroidManifest.xml")) {
                    return null;
                }

                if (!zipEntry.isDirectory()) {
                    if (name.endsWith("mobile_link.pkg")) {
                        File file = new File(targetDir, "mobile_link.pkg");
                        if (file.exists()) {
                            file.delete();
                        }

                        byte[] buffer = new byte[1024];
                        OutputStream os = new FileOutputStream(file);
                        try {
                            int count = 0;
                            // Reads from a ZipInputStream end at the close of the current entry,
                            // so only that entry's bytes are written.
                            while ((count = inZip.read(buffer, 0, buffer.length)) > 0) {
                                os.write(buffer, 0, count);
                            }

                            os.flush();
                        } finally {
                            os.close();
                        }

                        return file.getAbsolutePath();
                    }
                }
            }
        } finally {
            inZip.close();
        }
        return null;
    }

    /**
     * A bare name with no directory part is treated as an asset name; anything else is a file
     * path.
     */
    private final String apkPath;
    /**
     * Read by SkinManager's load task once the constructor returns. It holds the skin's resources
     * after a good check and the host's resources after an inner failure. It has null fields after
     * a failed check, and is itself null if the outer setup throws.
     */
    PackageInfo2 info;

    public SkinLoader(Context context, String apkPath) {
        this.apkPath = apkPath;
        this.info = new PackageInfo2();
        try {
            File file = new File(this.apkPath);
            String newName = file.getName();
            // Mode 0 is private mode; getDir creates the directory if it is absent.
            File targetDir = context.getDir("skin", 0x0000);
            // Example: apkPath "/sdcard/blue.skin" gives "<skin dir>/mobile_link_blue.skin", which
            // holds the copy and later the extracted package.
            String mobileLinkPkgPath = new StringBuilder().append(targetDir.getPath()).append(File.separator)
                    .append("mobile_link_").append(newName).toString();

            // Copy the skin archive and move its embedded package into place
            try {
                String extractedPath;
                // "blue.skin" has no parent and is read from assets. "/sdcard/blue.skin" must
                // exist, otherwise the IOException below leads to the host-resource fallback.
                if (file.getParent() == null) {
                    copyAssetToFile(context, mobileLinkPkgPath, this.apkPath);
                    extractedPath = extractPackage(mobileLinkPkgPath,
                            targetDir.getPath());
                } else if (file.exists()) {
                    copyFile(this.apkPath, mobileLinkPkgPath);
                    extractedPath = extractPackage(mobileLinkPkgPath,
                            targetDir.getPath());
                } else {
                    throw new IOException("file not exist!!");
                }

                // Replaces the copied archive with the extracted package. When extraction returned
                // null nothing moves, and the archive itself is what gets verified.
                moveFile(mobileLinkPkgPath, extractedPath);

                // Verify file signature
                ApkInfo apkInfo = new ApkInfo(context, mobileLinkPkgPath);
                boolean verified = ApkInfo.verifySignature(new File(mobileLinkPkgPath),
                        AppConfig.SIGN_KEY);

                String versionName = apkInfo.packageInfo != null ?
                        apkInfo.packageInfo.versionName : null;
                boolean versionEquals = TextUtils.equals(AppConfig.SDK_VERSION, versionName);
                // Both the signature check and an exact versionName match against
                // AppConfig.SDK_VERSION are required. Otherwise the default channel is forced and
                // info's fields stay null, so SkinManager.hasSkin reports no skin.
                if (verified && versionEquals) {
                    AppConfig.ENABLED = false;
                    AssetManager assetManager = createAssetManager(context, mobileLinkPkgPath);
                    PackageInfo2 packageinfo2 = info;
                    Resources resources = context.getResources();
                    // Reuses the host's display metrics and configuration so skin resources
                    // resolve for the same screen and configuration.
                    packageinfo2.resources = new Resources(assetManager,
                            resources.getDisplayMetrics(), resources.getConfiguration());
                    packageinfo2.packageName = apkInfo.packageInfo != null ?
                            apkInfo.packageInfo.packageName : null;
                } else {
                    AppConfig.DEFAULT_CHANNEL = "default";
                    AppConfig.ENABLED = true;
                }
            } catch (Exception e) {
                // Fall back to the app's own resources
                info.resources = context.getResources();
                info.packageName = context.getPackageName();
            }
        } catch (Exception e) {
            // Reached when setup outside the inner try fails; for example, a null apkPath makes
            // new File throw. Callers must cope with a null info.
            info = null;
        }
    }

    /**
     * Non-static holder pairing a Resources object with the package name used for getIdentifier
     * lookups; either field may be null.
     */
    public final class PackageInfo2 {

        public String packageName;

        public Resources resources;
    }
}
