/*
 * Checks the client activity's runtime permission flows: the prompts it makes on first start and
 * the ones the page asks for by name. Each prompt is a dialog whose positive button leads on to
 * the system request, so confirmDialog presses it and returns the request that was recorded. Tests
 * then feed results back through onRequestPermissionsResult and read preferences, page events and
 * hasPermission.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PermissionTest extends ClientTestBase {

    /**
     * Clicks the newest dialog's positive button and idles the main looper so the request is made
     * before it is read; with two dialogs open, only the latest is pressed.
     */
    private ShadowActivity.PermissionsRequest confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return shadowOf(client).getLastRequestedPermission();
    }

    @Test
    public void firstStartAsksStorageThenDeviceInfo() {
        ShadowActivity.PermissionsRequest storage = confirmDialog();
        assertEquals(1110, storage.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);

        // Denying storage still moves the start-up on to the next prompt.
        client.onRequestPermissionsResult(1110, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE, confirmDialog().requestedPermissions[0]);
        // Read with a default of true, so false proves the start-up wrote it.
        assertFalse(client.getSharedPreferences("GENERIC_PREFERENCES", 0).getBoolean("REQUEST_PERMISSION", true));
    }

    @Test
    public void pageAsksAndHearsTheResult() throws Exception {
        call("reqPermission", "[\"" + Manifest.permission.READ_PHONE_STATE + "\"]");
        ShadowActivity.PermissionsRequest request = confirmDialog();
        assertEquals(1001, request.requestCode);
        // After one request, a count of 1 is kept under the permission's name in the page's
        // preferences file.
        assertEquals(1, client.getSharedPreferences("Xyh5PrefsFile", 0).getLong(Manifest.permission.READ_PHONE_STATE, 0));
        // The first start's storage dialog, still open under the page's, asks for storage when confirmed.
        ((AlertDialog) ShadowDialog.getShownDialogs().get(0)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(client).getLastRequestedPermission().requestedPermissions[0]);

        // Granted in the application as well so hasPermission sees it, not only the callback.
        shadowOf(client.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        client.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        JSONObject result = new JSONObject(event("onRequestPermissionsResult"));
        assertEquals(Manifest.permission.READ_PHONE_STATE, result.getString("permission"));
        assertEquals(PackageManager.PERMISSION_GRANTED, result.getInt("grantResult"));
        assertEquals("{\"v\":1}", call("hasPermission", "[\"" + Manifest.permission.READ_PHONE_STATE + "\"]"));

        // Empty arrays, as an interrupted request delivers, produce the failure event.
        client.onRequestPermissionsResult(1001, new String[0], new int[0]);
        idle();
        assertNotNull(event("onRequestPermissionsResultFailed"));
    }
}
