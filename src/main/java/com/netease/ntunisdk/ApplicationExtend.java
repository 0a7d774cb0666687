/*
 * Hooks application startup for the extend channel: attaching the base context starts launch
 * timing in ExtendStartupRecord, while onCreate only logs.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.util.Log;

import com.netease.ntunisdk.base.SdkApplication;

public class ApplicationExtend extends SdkApplication {
	private static final String LOG_TAG="ApplicationExtend";

	public ApplicationExtend(Context app){
		super(app);
	}


	// 为了给设置延迟区间埋点，最早被调用
	@Override
	public void handleOnApplicationAttachBaseContext(Context context, android.app.Application application) {
		// Runs at the earliest hook so the attach timestamp marks the start of the launch interval
		// that is measured on the first resume.
		ExtendStartupRecord.onAttachBaseContext(context);
		Log.d(LOG_TAG, "handleOnApplicationAttachBaseContext...");
	}

	@Override
	public void handleOnApplicationOnCreate(Context context, android.app.Application application) {
		Log.d(LOG_TAG, "NtSdkApplication onCreate...");
	}

	@Override
	public String getChannel() {
		return "extend";
	}
}
