/*
 * Drives the app's page bridge by command name with a JSON array of arguments, then checks events
 * sent back to the page, log lines, and report files under the files directory's "dump" folder,
 * covering voice, game-voice streaming, error and crash reports, and the installed-app check.
 */
package com.netease.xyh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;

/** Voice, crash and error reports, and the cheat-app check. */
public class VoiceDumpTest extends ClientTestBase {

    @Test
    public void recordingIsKeptOnStopAndDroppedOnCancel() throws Exception {
        call("sendRecordCmd", "[\"start\"]");
        call("sendRecordCmd", "[\"stop\"]");
        // A stopped recording reports success with a file whose parent is the cache directory.
        JSONObject stop = new JSONObject(event("onVoiceRecordResult"));
        assertTrue(stop.getBoolean("result"));
        assertTrue(new File(stop.getString("path")).getParentFile().equals(client.getCacheDir()));

        call("sendRecordCmd", "[\"start\"]");
        call("sendRecordCmd", "[\"cancel\"]");
        // Cancel, unlike stop, reports result false.
        assertFalse(new JSONObject(event("onVoiceRecordResult")).getBoolean("result"));

        // Playing a URL that cannot be fetched reports failure yet still echoes the language
        // argument.
        call("sendVoiceCmd", "[\"http://127.0.0.1:1/none.amr\",\"zh\"]");
        JSONObject play = new JSONObject(event("onVoicePlayResult"));
        assertFalse(play.getBoolean("result"));
        assertEquals("zh", play.getString("lang"));
    }

    @Test
    public void gameVoiceIsStreamedToTheSdk() throws Exception {
        call("pushGameVoice", "[\"AAAA\"]");
        idle();
        call("initPushGameVoice", "[]");
        call("pushGameVoice", "[\"AAAA\"]");
        // the extend SDK got the voice once: the push before init went nowhere
        assertNotNull(awaitLog("ExtendFuncManager", "pushGameVoiceData: 3 bytes, 3 in all"));
        call("stopPushGameVoice", "[]");
    }

    /**
     * Joins the text of each file in files/dump whose name starts with prefix; listFiles gives
     * null when the folder is absent, which yields an empty string.
     */
    private String reports(String prefix) throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = new File(client.getFilesDir(), "dump").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().startsWith(prefix)) {
                all.append(new String(Files.readAllBytes(files[i].toPath())));
            }
        }
        return all.toString();
    }

    @Test
    public void errorsAndCrashesAreReportedWithTheConditions() throws Exception {
        call("setDumpCon", "[1,\"scene\",\"battle\"]");
        call("setDumpCon", "[1,\"gone\",\"x\"]");
        // Flag 1 sets a condition and flag 0 drops it, so the report must carry scene but no gone
        // entry.
        call("setDumpCon", "[0,\"gone\",\"x\"]");
        call("uploadUserInfo", "[{\"UID\":\"7\"}]");
        call("postJsScriptError", "[\"TypeError: x\"]");
        String js = reports("js_");
        // Conditions appear as key=value and uploaded user fields as role.<key>=value.
        assertTrue(js, js.contains("TypeError: x") && js.contains("scene=battle") && js.contains("role.UID=7"));
        assertFalse(js.contains("gone="));

        call("dumpApp", "[]");
        // The crash report can land after the call returns, so this waits up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && reports("crash_").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(reports("crash_").contains("ArrayIndexOutOfBoundsException"));
    }

    @Test
    public void installedCheatAppsAreNamed() throws Exception {
        // Only the app's own package is installed, so the result lists just that one.
        call("checkHackApps", "[\"com.netease.xyh5\",\"com.example.none\"]");
        assertEquals("[\"com.netease.xyh5\"]", new JSONObject(event("checkHackAppsResult")).getJSONArray("apps").toString());
    }
}
