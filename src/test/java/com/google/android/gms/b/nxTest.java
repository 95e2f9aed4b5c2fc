/*
 * Robolectric tests that register a provider under the gservices authority, insert key/value rows
 * through the application's content resolver, and read them back with nx using typed defaults.
 * hold inserts one row and returns the application context, and that context is handed to nx.a
 * before any read. The second test registers a provider whose first query throws and still expects
 * the stored value.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.gsf.GservicesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Typed settings read through the settings provider's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class nxTest {

    private static final String AUTHORITY = "com.google.android.gsf.gservices";

    /** Refuses its first query, as a provider does for a caller without the permission. */
    public static class RefusingOnceProvider extends GservicesProvider {
        /**
         * Per instance and false at first; setupContentProvider registers one instance, so only
         * the test's first query throws.
         */
        private boolean refused;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!refused) {
                refused = true;
                throw new SecurityException("READ_GSERVICES not held");
            }
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    private static Context hold(String key, String value) {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        context.getContentResolver().insert(Uri.parse("content://" + AUTHORITY), row);
        return context;
    }

    @Test
    public void settingsReadTheProvidersValuesOrTheirDefaults() {
        Robolectric.setupContentProvider(GservicesProvider.class, AUTHORITY);
        hold("gms:count", "42");
        // 9000000000 is above Integer.MAX_VALUE (2147483647); its check below uses the long
        // default 5L.
        hold("gms:delay_ms", "9000000000");
        nx.a(hold("gms:host", "night.example"));

        assertEquals(Integer.valueOf(42), nx.a("gms:count", 7).a());
        assertEquals(Long.valueOf(9000000000L), nx.a("gms:delay_ms", 5L).a());
        assertEquals("night.example", nx.a("gms:host", "none").a());
        // gms:missing is never inserted, so both of its checks expect their own defaults back.
        assertEquals(Integer.valueOf(7), nx.a("gms:missing", 7).a());
        assertEquals("none", nx.a("gms:missing", "none").a());
    }

    @Test
    public void aRefusedReadIsRetriedOnce() {
        Robolectric.setupContentProvider(RefusingOnceProvider.class, AUTHORITY);
        nx.a(hold("gms:count", "42"));

        assertEquals(Integer.valueOf(42), nx.a("gms:count", 7).a());
    }
}
