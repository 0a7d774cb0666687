// Stand-in for the device's file picker (com.android.documentsui, which answers GET_CONTENT): it
// lists the media store's files of the asked type (image/* or video/*), newest first; the one tapped
// is answered as RESULT_OK with its content uri; back answers RESULT_CANCELED.
package com.android.documentsui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class PickActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri table = String.valueOf(getIntent().getType()).startsWith("video/")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        List<String> names = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        try (Cursor rows = getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (rows != null && rows.moveToNext()) {
                uris.add(ContentUris.withAppendedId(table, rows.getLong(0)));
                names.add(rows.getString(1));
            }
        }
        new AlertDialog.Builder(this).setTitle("Files").setItems(names.toArray(new String[0]), (dialog, which) -> {
            // Answers a media store uri; DocumentsUI answers a document uri.
            setResult(RESULT_OK, new Intent().setData(uris.get(which)));
            finish();
        }).show();
    }
}
