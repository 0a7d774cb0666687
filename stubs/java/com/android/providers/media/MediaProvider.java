// Stand-in for the device's media store (the system's "media" provider, absent under Robolectric):
// one table of files with the MediaStore columns the app reads, kept in SQLite. An insert gets a
// file under the external storage (RELATIVE_PATH + DISPLAY_NAME, or the given _data); clearing
// IS_PENDING scans it (size; width/height of an image; duration/size of an MP4 video).
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private static final String TABLE = "files";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live in an in-memory SQLite database and are gone when the provider goes, unlike
        // the system media store, which keeps its database on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT,"
                + " width INTEGER, height INTEGER, duration INTEGER, _size INTEGER DEFAULT 0, bucket_display_name TEXT,"
                + " bucket_id INTEGER, _display_name TEXT, title TEXT, date_added INTEGER, date_modified INTEGER,"
                + " orientation INTEGER DEFAULT 0, media_type INTEGER DEFAULT 0, relative_path TEXT, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /** The media type a uri's table holds: images, video, or any (the files table). */
    private static int tableType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String table = segments.size() > 1 ? segments.get(1) : "";
        return "images".equals(table) ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : "video".equals(table) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : -1;
    }

    /** The row id the uri names, or null. */
    private static String id(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && TextUtils.isDigitsOnly(last) ? last : null;
    }

    /** The uri's rows: its table's type, its id if it names one, and the caller's selection. */
    private static String where(Uri uri, String selection, boolean withPending) {
        StringBuilder where = new StringBuilder("1");
        if (tableType(uri) >= 0) {
            where.append(" AND media_type = ?");
        }
        if (id(uri) != null) {
            where.append(" AND _id = ?");
        } else if (!withPending) {
            where.append(" AND is_pending = 0");
        }
        return TextUtils.isEmpty(selection) ? where.toString() : where + " AND (" + selection + ")";
    }

    /** The values of where's placeholders: the uri's, then the caller's. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        if (tableType(uri) >= 0) {
            args.add(String.valueOf(tableType(uri)));
        }
        if (id(uri) != null) {
            args.add(id(uri));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("thumbnails")) {
            return new MatrixCursor(projection); // the device has made no thumbnails (Glide asks before reading the file)
        }
        return db.query(TABLE, projection, where(uri, selection, false), args(uri, selectionArgs), null, null, sortOrder);
    }

    /**
     * No permission or ownership check is made on insert, update, query or openFile, unlike the
     * system media store, which limits each call by the caller's permissions.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String mime = row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        int type = tableType(uri) >= 0 ? tableType(uri) : mime == null ? 0
                : mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : 0;
        File file;
        if (row.containsKey(MediaStore.MediaColumns.DATA)) {
            file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        } else {
            String relative = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
            if (TextUtils.isEmpty(relative)) {
                relative = type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
            }
            file = new File(new File(Environment.getExternalStorageDirectory(), relative), row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
        try {
            // A file that already exists under this name is reused as it is, whereas the system
            // media store gives the new item a unique name so that no existing file is taken over.
            if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs() || !file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        long now = System.currentTimeMillis() / 1000;
        row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
        row.put("bucket_display_name", file.getParentFile().getName());
        row.put(MediaStore.MediaColumns.BUCKET_ID, file.getParentFile().getAbsolutePath().toLowerCase().hashCode());
        row.put(MediaStore.MediaColumns.DATE_ADDED, now);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        long id = db.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        if (file.length() > 0) {
            scan(id);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = where(uri, selection, true);
        int count = db.update(TABLE, values, where, args(uri, selectionArgs));
        Integer pending = values.getAsInteger(MediaStore.MediaColumns.IS_PENDING);
        if (pending != null && pending == 0) {
            try (Cursor rows = db.query(TABLE, new String[]{"_id"}, where, args(uri, selectionArgs), null, null, null)) {
                while (rows.moveToNext()) {
                    scan(rows.getLong(0));
                }
            }
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete throws in this stub, whereas the system media store removes the matching
        // rows and their files and returns how many it removed.
        throw new UnsupportedOperationException("the app deletes no media");
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor row = db.query(TABLE, new String[]{"mime_type"}, where(uri, null, true), args(uri, null), null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = db.query(TABLE, new String[]{"_data"}, where(uri, null, true), args(uri, null), null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException("no media row for " + uri);
            }
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** Reads the written file's facts into its row, as the media scanner does. */
    private void scan(long id) {
        String data;
        try (Cursor row = db.query(TABLE, new String[]{"_data"}, "_id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            if (!row.moveToFirst()) {
                return;
            }
            data = row.getString(0);
        }
        File file = new File(data);
        ContentValues facts = new ContentValues();
        facts.put(MediaStore.MediaColumns.SIZE, file.length());
        facts.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(data, bounds);
        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
            facts.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
            facts.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
        }
        long[] video = null;
        try (FileInputStream in = new FileInputStream(file)) {
            video = readMp4(in, file.length());
        } catch (IOException e) {
            // no file to read
        }
        if (video != null) {
            facts.put(MediaStore.MediaColumns.DURATION, video[0]);
            facts.put(MediaStore.MediaColumns.WIDTH, video[1]);
            facts.put(MediaStore.MediaColumns.HEIGHT, video[2]);
        }
        db.update(TABLE, facts, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** An MP4's boxes as the stand-in cameras write them: ftyp, then moov holding mvhd (duration in ms) and one track's tkhd (size). */
    public static byte[] mp4(int durationMs, int width, int height) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(16 + 8 + 108 + 8 + 92);
        b.putInt(16).put("ftypisom".getBytes()).putInt(0x200);
        b.putInt(8 + 108 + 8 + 92).put("moov".getBytes());
        b.putInt(108).put("mvhd".getBytes()).position(b.position() + 12);
        b.putInt(1000).putInt(durationMs).position(b.position() + 80);
        b.putInt(8 + 92).put("trak".getBytes()).putInt(92).put("tkhd".getBytes()).position(b.position() + 76);
        b.putInt(width << 16).putInt(height << 16);
        return b.array();
    }

    /** {duration ms, width, height} from an MP4's moov/mvhd and first video tkhd, or null (also the device's decoder reads them so). */
    public static long[] readMp4(InputStream stream, long end) {
        long[] facts = null;
        try {
            DataInputStream in = new DataInputStream(stream);
            for (long at = 0; at + 8 <= end; ) {
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
                if (size < 8) {
                    return facts;
                }
                if ("moov".equals(type) || "trak".equals(type)) {
                    at += 8;
                    continue;
                }
                at += size;
                if (!"mvhd".equals(type) && !"tkhd".equals(type)) {
                    in.skipNBytes(size - 8);
                    continue;
                }
                byte[] body = new byte[(int) size - 8];
                in.readFully(body);
                java.nio.ByteBuffer box = java.nio.ByteBuffer.wrap(body);
                int version = box.get(0);
                if ("mvhd".equals(type)) {
                    box.position(version == 1 ? 20 : 12);
                    long scale = box.getInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? box.getLong() : box.getInt() & 0xFFFFFFFFL;
                    facts = new long[]{scale == 0 ? 0 : duration * 1000 / scale, 0, 0};
                } else if ("tkhd".equals(type) && facts != null && facts[1] == 0 && body.length >= 8) {
                    box.position(body.length - 8);
                    facts[1] = box.getInt() >>> 16;
                    facts[2] = box.getInt() >>> 16;
                }
            }
        } catch (IOException | RuntimeException e) {
            // not an MP4 this scanner can read
        }
        return facts;
    }
}
