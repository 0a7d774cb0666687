/*
 * Reads an APK's package metadata and checks whether it was signed by a certificate that matches a
 * given key. The constructor asks PackageManager to parse the archive, and packageInfo stays null
 * if that call throws. verifySignature gets the hex strings of the manifest entry's certificates
 * from readCertificates, hashes each string with MD5 and compares the hex digest with appKey.
 */
package com.netease.mobile.link.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;

import java.io.File;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class ApkInfo {
	public PackageInfo packageInfo;
	public ApkInfo(Context context, String filepath) {
		final PackageManager packageManager = context.getPackageManager();
		try {
			packageInfo = packageManager.getPackageArchiveInfo(filepath, PackageManager.GET_ACTIVITIES);
		} catch (Throwable e) {
			Logger2.logThrowable(e);
		}
	}

	/**
	 * 读取AndroidManifest.xml条目的证书，返回其十六进制编码
	 */
	private static List<String> readCertificates(File jarFile) {
		List<String> signatureStrings = new ArrayList<String>();
		try (JarFile jar = new JarFile(jarFile)) {
			JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
			if (entry != null) {
				// The entry is read to its end before getCertificates, because a JarEntry only
				// reports its certificates once its stream has been read whole.
				byte[] readBuffer = new byte[2048];
				InputStream is = jar.getInputStream(entry);
				while (is.read(readBuffer, 0, readBuffer.length) != -1) {
				}
				is.close();
			
				Certificate[] certs = entry.getCertificates();
				if (certs != null) {
					for (Certificate cert : certs) {
						signatureStrings.add(ViewUtils.toHex(cert.getEncoded()));
					}
				}
			}
		} catch (Throwable e) {
		}

		return signatureStrings;
	}


	/**
	 * 任一证书的摘要与appKey相同时返回true
	 */
	public static boolean verifySignature(File jarFile, String appKey) {

		// An unreadable jar, a missing manifest entry or an unsigned entry yields an empty list,
		// so the method returns false.
		final List<String> certificates = readCertificates(jarFile);
		for (String certificate : certificates) {
			if(!TextUtils.isEmpty(certificate)) {
				// The MD5 is taken over the bytes of the hex text, not over the raw certificate,
				// so appKey must be the hex MD5 of that hex string for the match to succeed.
				final byte[] bytes = certificate.getBytes();
				final String hexString = ViewUtils.toHex(ViewUtils.md5(bytes));
				if (TextUtils.equals(appKey, hexString)) {
					return true;
				}
			}
		}
		return false;
	}
}
