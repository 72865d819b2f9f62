// Stand-in for the vendor's file transfer library setup (not rebuilt): keeps the application
// context the downloads write under.
package com.obrevo.file_transfer;

import android.content.Context;

public final class FileTransferUtils {

    private static Context appContext;

    private FileTransferUtils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return appContext;
    }
}
