/*
 * Lazily created singleton that plays a click sound through reflection, using a SoundBox class
 * that is looked up by name at runtime. init fetches that class's singleton and its playClickSound
 * method. playClickSound invokes that method and does nothing until init has succeeded, for
 * example when the class is absent. Both methods are synchronized, so a play never sees half-set
 * fields.
 */
package com.netease.mobile.link.widget;

import android.content.Context;

import com.netease.mobile.link.log.Logger2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SoundPlayer {

	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile SoundPlayer instance = null;
	private SoundPlayer() {
	}

	public static SoundPlayer getInstance() {
		if (instance == null) {
			synchronized (SoundPlayer.class) {
				if (instance == null) {
					instance = new SoundPlayer();
				}
			}
		}
		return instance;
	}

	private Object soundBox;
	private Method playMethod;
	public synchronized void init(Context context) {
		if( context == null) {
			return;
		}
		Logger2.debugMessage("SoundBox --------init--------");
		try {
			final Class<?> soundBoxClz = Class.forName("com.netease.mpay.widget.sound.SoundBox");
			final Method getInstanceMethod = soundBoxClz.getDeclaredMethod("getInstance");
			getInstanceMethod.setAccessible(true);
			// getInstance is static, so the object passed to invoke is ignored.
			soundBox = getInstanceMethod.invoke(soundBoxClz);

			playMethod = soundBoxClz.getDeclaredMethod("playClickSound");
			playMethod.setAccessible(true);
		} catch (ClassNotFoundException e) {
			Logger2.logThrowable(e);
		} catch (NoSuchMethodException e) {
			Logger2.logThrowable(e);
		} catch (IllegalAccessException e) {
			Logger2.logThrowable(e);
		} catch (InvocationTargetException e) {
			Logger2.logThrowable(e);
		}
	}

	public synchronized void playClickSound() {

		if(soundBox == null || playMethod == null) return;
		try {
			playMethod.invoke(soundBox);
		} catch (IllegalAccessException e) {
			Logger2.logThrowable(e);
		} catch (InvocationTargetException e) {
			Logger2.logThrowable(e);
		}
	}

}
