/*
 * Reads typed settings by key from a content provider, falling back to a per-setting default when
 * the provider has no row for the key. The static a(Context) installs one shared reader, and each
 * setting made by the factories reads through it on every a() call, so a(Context) must run first.
 * The Integer and Long variants parse the stored string, so text that is not a number throws
 * NumberFormatException.
 */
package com.google.android.gms.b;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

/**
 * Typed setting holding a key in a and a default in b. The three factories build the Integer, Long
 * and String variants, and each one reads through the shared static reader.
 */
public abstract class nx<T> {
    private static final Object lock = new Object();
    /**
     * Null until a(Context) runs; a later call replaces it for every setting at once.
     */
    private static Reader reader = null;
    private static int e = 0;
    private static String readGservicesPermission = "com.google.android.providers.gsf.permission.READ_GSERVICES";
    private T g = null;
    protected final String a;
    protected final T b;

    private interface Reader {
        Integer get(String key, Integer defaultValue);

        Long get(String key, Long defaultValue);

        String get(String key, String defaultValue);
    }

    /**
     * Sets the shared reader: it takes each value from the Google services settings provider
     * through the context's ContentResolver, and the default where the provider has none.
     */
    public static void a(Context context) {
        final ContentResolver resolver = context.getContentResolver();
        synchronized (lock) {
            reader = new Reader() {
                public Integer get(String key, Integer defaultValue) {
                    String value = read(key);
                    return value == null ? defaultValue : Integer.valueOf(value);
                }

                public Long get(String key, Long defaultValue) {
                    String value = read(key);
                    return value == null ? defaultValue : Long.valueOf(value);
                }

                public String get(String key, String defaultValue) {
                    String value = read(key);
                    return value == null ? defaultValue : value;
                }

                private String read(String key) {
                    // The key is the only selection argument; projection, selection and sort order
                    // are left null.
                    Cursor cursor = resolver.query(Uri.parse("content://com.google.android.gsf.gservices"),
                            null, null, new String[] {key}, null);
                    try {
                        // Uses column 1 of the first row; a null or empty cursor gives null, which
                        // the getters above turn into the default. The finally block closes the
                        // cursor on every path.
                        return cursor != null && cursor.moveToFirst() ? cursor.getString(1) : null;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            };
        }
    }

    protected nx(String key, T value) {
        this.a = key;
        this.b = value;
    }

    /**
     * Each factory's subclass reads with the stored key and default in a and b and ignores its key
     * argument, which a() fills with a anyway.
     */
    public static nx<Integer> a(String key, Integer defaultValue) {
        return new nx<Integer>(key, defaultValue) {
            @Override
            protected Integer a(String key) {
                return b(key);
            }

            protected Integer b(String key) {
                return reader.get(this.a, this.b);
            }
        };
    }

    public static nx<Long> a(String key, Long defaultValue) {
        return new nx<Long>(key, defaultValue) {
            @Override
            protected Long a(String key) {
                return b(key);
            }

            protected Long b(String key) {
                return reader.get(this.a, this.b);
            }
        };
    }

    public static nx<String> a(String key, String defaultValue) {
        return new nx<String>(key, defaultValue) {
            @Override
            protected String a(String key) {
                return b(key);
            }

            protected String b(String key) {
                return reader.get(this.a, this.b);
            }
        };
    }

    /**
     * If the read throws SecurityException, it retries with the binder calling identity cleared,
     * so the query runs as this process rather than as the IPC caller, and restores the identity
     * in finally; a second SecurityException propagates.
     */
    public final T a() {
        try {
            return a(this.a);
        } catch (SecurityException e) {
            long clearCallingIdentity = Binder.clearCallingIdentity();
            try {
                return a(this.a);
            } finally {
                Binder.restoreCallingIdentity(clearCallingIdentity);
            }
        }
    }

    protected abstract T a(String key);
}
