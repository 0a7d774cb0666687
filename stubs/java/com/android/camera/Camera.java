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

import com.android.providers.media.MediaProvider;

import java.io.OutputStream;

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
                out.write(MediaProvider.mp4(3000, 640, 480));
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
}
