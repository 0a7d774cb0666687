// Stand-in for the UniSDK host's deep-link activity (the maker's, not available here): it opens
// the app's launcher activity with the link it was started with, then closes.
package com.netease.ntunisdk.base.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UniDeepLinkActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launch.setData(getIntent().getData());
        startActivity(launch);
        finish();
    }
}
