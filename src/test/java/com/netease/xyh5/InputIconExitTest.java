/*
 * Exercises the client's native keyboard dialog, its alternate launcher icon and its back-key exit
 * confirmation, all driven through call(...) with a method name and a JSON-array argument string.
 * Each test reads back the events the client raised, using event(...). Robolectric's dialog shadow
 * reaches the dialog a call opened. idle() runs queued main-looper work before an event or a
 * dialog state is checked.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The native text box, the launcher icon, and leaving the game. */
public class InputIconExitTest extends ClientTestBase {

    @Test
    public void textBoxReportsTypingSendAndClose() throws Exception {
        // The 9th argument differs from the reopen below (false here, true there).
        call("openKeyboard", "[\"#ffffff\",\"top\",10,20,300,40,640,960,false,0]");
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        EditText edit = box.findViewById(R.id.edit_text);
        edit.setText("hi");
        idle();
        assertEquals("hi", new JSONObject(event("onInputTextChanged")).getString("text"));
        // On this box the IME Done action reports a send and closes the dialog, but raises no
        // inputOnKeyDone; that event comes only from closeKeyboard.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertNotNull(event("inputOnKeySend"));
        assertNull(event("inputOnKeyDone"));
        assertFalse(box.isShowing());

        call("openKeyboard", "[\"#ffffff\",\"bottom\",0,0,300,40,640,960,true,0]");
        // The dialog object is reused: the second openKeyboard shows the same box again rather
        // than a new dialog.
        assertTrue(box.isShowing());
        call("closeKeyboard", "[]");
        assertNotNull(event("inputOnKeyDone"));
        assertFalse(box.isShowing());
    }

    @Test
    public void chosenIconIsAppliedWhenTheGameStops() {
        // Both calls answer "1" at once, and the chosen name is reported before any launcher
        // component has changed.
        assertEquals("1", call("isSupportChangeIcon", "[]"));
        assertEquals("1", call("changeAppIcon", "[\"AppIconTWO\"]"));
        assertEquals("changed", event("changeAppIconCb"));
        assertEquals("AppIconTWO", call("getAppIconName", "[]"));

        // The launcher components switch only once the activity stops, so both lifecycle calls run
        // in their normal order first.
        client.onPause();
        client.onStop();
        PackageManager pm = client.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(client, "com.netease.xyh5.AppIconTWO")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(client, Efunction.componentNames[0])));
        assertEquals("AppIconTWO", call("getAppIconName", "[]"));
        // The regex keeps only the true/false word (and any digits) of the payload, so the check
        // does not depend on the event's JSON shape.
        assertEquals("true", event("nativeVisibleChange").replaceAll("\\D*(true|false)\\D*", "$1"));
    }

    @Test
    public void exitIsConfirmedFirst() {
        // Back does not finish at once; it shows a confirmation whose negative button leaves the
        // activity running.
        client.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(client.isFinishing());

        // The game can ask for the same confirmation itself; its positive button finishes the
        // activity.
        call("confirmExit", "[]");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(client.isFinishing());
    }
}
