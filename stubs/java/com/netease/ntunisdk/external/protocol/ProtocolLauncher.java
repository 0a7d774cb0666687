// Stand-in for the maker's privacy-protocol launcher (not available here): the launcher
// component, which hands its start on to the game's Activity.
package com.netease.ntunisdk.external.protocol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ProtocolLauncher extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setComponent(null);
        intent.setClassName(this, "com.netease.xyh5.Client");
        startActivity(intent);
        finish();
    }
}
