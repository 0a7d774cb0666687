/*
 * Application hook for the nearme_vivo channel. When the base context is attached, it reads the
 * context's private mBasePackageName field through reflection and publishes it in the static
 * VEPackageName. onCreate only logs.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.util.Log;

import com.netease.ntunisdk.base.SdkApplication;
import com.vivo.unionsdk.open.VivoConfigInfo;

import java.lang.reflect.Field;

public class ApplicationVivo extends SdkApplication {
	private static final String CHANNEL = "nearme_vivo";
	/**
	 * Stays null until the attach hook reads the field successfully, and only that hook writes it.
	 */
	public static String VEPackageName;
	
	public ApplicationVivo(Context app){
		super(app);
	}
	
	private final VivoConfigInfo sdkConfig = new VivoConfigInfo();
	
	private Boolean isAgree = false;
	private Boolean isHasAgree = isAgree;
	
	@Override
	public void handleOnApplicationAttachBaseContext(Context arg0) {
		Log.d(CHANNEL, "handleOnApplicationAttachBaseContext... ");
		try {
			// getDeclaredField searches only the context's own runtime class, not its
			// superclasses. If that class lacks the field, the exception is logged and
			// VEPackageName keeps its previous value.
			Field fd = arg0.getClass().getDeclaredField("mBasePackageName");
			fd.setAccessible(true);
			VEPackageName = (String) fd.get(arg0);
			Log.d(CHANNEL, "VEPackageName: " + VEPackageName);
		} catch (Exception e) {
			Log.d(CHANNEL, "get mBasePackageName failed... ");
			e.printStackTrace();
		}
	}

	@Override
	public void handleOnApplicationOnCreate(Context arg0, android.app.Application arg1) {
    	Log.d(CHANNEL, "handleOnApplicationOnCreate");
	}

	private static void noUsed() {
		Log.d(CHANNEL, "this method MUST exist!!!!");
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}
}
