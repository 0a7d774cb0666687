// Stand-in for the device's camera app (com.android.camera, which answers IMAGE_CAPTURE and
// VIDEO_CAPTURE): it shows its shutter; a shot writes a JPEG of a plain 1280x960 frame, or an MP4
// of 3 s at 640x480 (its header boxes: the stand-in device encodes no frames), to the EXTRA_OUTPUT
// uri it was given and answers RESULT_OK; back answers RESULT_CANCELED.
package com.android.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.OutputStream;
import java.nio.ByteBuffer;

public class Camera extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean video = MediaStore.ACTION_VIDEO_CAPTURE.equals(getIntent().getAction());
        new AlertDialog.Builder(this).setMessage(video ? "Video camera" : "Camera")
                .setPositiveButton("Shutter", (dialog, which) -> shoot(video)).show();
    }

    private void shoot(boolean video) {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            if (video) {
                out.write(mp4(3000, 640, 480));
            } else {
                Bitmap frame = Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.DKGRAY);
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK);
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** An MP4's boxes: ftyp, then moov holding mvhd (duration in ms) and one track's tkhd (size). */
    public static byte[] mp4(int durationMs, int width, int height) {
        ByteBuffer b = ByteBuffer.allocate(16 + 8 + 108 + 8 + 92);
        b.putInt(16).put("ftypisom".getBytes()).putInt(0x200);
        b.putInt(8 + 108 + 8 + 92).put("moov".getBytes());
        b.putInt(108).put("mvhd".getBytes()).position(b.position() + 12);
        b.putInt(1000).putInt(durationMs).position(b.position() + 80);
        b.putInt(8 + 92).put("trak".getBytes()).putInt(92).put("tkhd".getBytes()).position(b.position() + 76);
        b.putInt(width << 16).putInt(height << 16);
        return b.array();
    }
}
