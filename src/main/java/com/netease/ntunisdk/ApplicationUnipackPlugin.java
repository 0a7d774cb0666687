/*
 * Application hook for the unipack multidex plugin channel that installs MultiDex on devices older
 * than Lollipop.
 */
package com.netease.ntunisdk;

import android.content.Context;
import androidx.multidex.MultiDex;

import com.netease.ntunisdk.base.SdkApplication;

public class ApplicationUnipackPlugin extends SdkApplication {
	public ApplicationUnipackPlugin(Context context){
		super(context);
		
	}

	@Override
	public void handleOnApplicationAttachBaseContext(Context context, android.app.Application application) {

		// From Lollipop on, the runtime loads multiple dex files itself, so MultiDex.install is
		// only needed below that level.
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.LOLLIPOP){
			MultiDex.install(context);
		}
	}

	@Override
	public String getChannel() {
		return "unipack_multidex_plugin";
	}
}
