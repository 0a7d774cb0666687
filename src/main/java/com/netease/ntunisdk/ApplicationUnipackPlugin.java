package com.netease.ntunisdk;

import android.content.Context;
import androidx.multidex.MultiDex;

import com.netease.ntunisdk.base.SdkApplication;

public class ApplicationUnipackPlugin extends SdkApplication {
	public ApplicationUnipackPlugin(Context act){
		super(act);
		
	}

	@Override
	public void handleOnApplicationAttachBaseContext(Context activity, android.app.Application tthis) {

		if(android.os.Build.VERSION.SDK_INT<21){
			MultiDex.install(activity);
		}
	}

	@Override
	public String getChannel() {
		return "unipack_multidex_plugin";
	}
}
