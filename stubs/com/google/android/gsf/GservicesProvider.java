// Stand-in for the host's Google services settings provider (authority com.google.android.gsf.gservices).
// It holds keys and values in memory: insert stores one (columns "key" and "value"), and a query whose
// selection arguments are keys answers a (key, value) row for each key that it holds.
package com.google.android.gsf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class GservicesProvider extends ContentProvider {

    private final Map<String, String> values = new HashMap<String, String>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
        for (String key : selectionArgs) {
            if (values.containsKey(key)) {
                cursor.addRow(new Object[] {key, values.get(key)});
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues row) {
        values.put(row.getAsString("key"), row.getAsString("value"));
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues row, String selection, String[] selectionArgs) {
        return 0;
    }
}
