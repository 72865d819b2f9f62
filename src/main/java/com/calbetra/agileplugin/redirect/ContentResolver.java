/*
 * Wraps android.content.ContentResolver calls so that a plugin's URIs are rewritten by the host
 * before they reach the real resolver. convertUri asks the host bridge, through
 * Redirect.invokeHostMethod with the plugin name, for a replacement URI. Insert, delete, query and
 * update log the URI both before and after conversion. openInputStream does not convert at all. In
 * plugin mode it resolves android.resource URIs against the plugin's own Resources or another
 * package's Resources, and it reads file URIs straight from disk.
 */
package com.calbetra.agileplugin.redirect;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

public class ContentResolver {

    public static void cancelSync(android.content.ContentResolver contentResolver, Uri uri) {
        contentResolver.cancelSync(convertUri(uri));
    }

    /**
     * A null result, which invokeHostMethod also gives when no bridge is registered or the call
     * throws, leaves the caller's URI unchanged.
     */
    private static Uri convertUri(Uri uri) {
        Uri result = (Uri) Redirect.invokeHostMethod("content_resolver_uri_convert", Redirect.getPluginName(), uri);
        return result == null ? uri : result;
    }

    public static int delete(android.content.ContentResolver contentResolver, Uri uri, String where, String[] selectionArgs) {
        Log.e("APlugin", "content provider delete uri: " + uri);
        uri = convertUri(uri);
        Log.e("APlugin", "content provider delete convert uri: " + uri);
        return contentResolver.delete(uri, where, selectionArgs);
    }

    /**
     * Resolves an android.resource URI into the Resources that own it plus a numeric id. An
     * authority matching neither the host package nor the plugin package is loaded through the
     * host PackageManager; a match uses the plugin's own Resources.
     */
    private static OpenResourceIdResult getResourceId(Uri uri) throws FileNotFoundException, android.content.res.Resources.NotFoundException {
        String authority = uri.getAuthority();
        if (authority == null || "".equals(authority)) {
            throw new FileNotFoundException("No authority: " + uri);
        } else {
            Application hostApplication = Redirect.getHostApplication();
            android.content.res.Resources r;
            if (!authority.equals(hostApplication.getPackageName())
                    && !authority.equals(Redirect.getPackageInfo().packageName)) {
                PackageManager pm = hostApplication.getPackageManager();

                try {
                    r = pm.getResourcesForApplication(authority);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new FileNotFoundException("No package found for authority: " + uri);
                }
            } else {
                r = Redirect.getResources();
            }

            List path = uri.getPathSegments();
            if (path == null) {
                throw new FileNotFoundException("No path: " + uri);
            } else {
                int len = path.size();
                int id;
                if (len == 1) {
                    try {
                        id = Integer.parseInt((String) path.get(0));
                    } catch (NumberFormatException e) {
                        throw new FileNotFoundException("Single path segment is not a resource ID: " + uri);
                    }
                } else if (len == 2) {
                    id = r.getIdentifier((String) path.get(1), (String) path.get(0), authority);
                } else {
                    throw new FileNotFoundException("More than two path segments: " + uri);
                }

                // getIdentifier returns 0 for an unknown name, so a missing type/name pair fails
                // here; a literal segment of 0 fails here too.
                if (id == 0) {
                    throw new FileNotFoundException("No resource found for: " + uri);
                } else {
                    OpenResourceIdResult res = new OpenResourceIdResult();
                    res.r = r;
                    res.id = id;
                    return res;
                }
            }
        }
    }

    public static String[] getStreamTypes(android.content.ContentResolver contentResolver, Uri uri, String mimeTypeFilter) {
        return contentResolver.getStreamTypes(convertUri(uri), mimeTypeFilter);
    }

    public static String getType(android.content.ContentResolver contentResolver, Uri uri) {
        return contentResolver.getType(convertUri(uri));
    }

    public static Uri insert(android.content.ContentResolver contentResolver, Uri uri, ContentValues values) {
        Log.e("APlugin", "content provider insert uri: " + uri);
        uri = convertUri(uri);
        Log.e("APlugin", "content provider insert convert uri: " + uri);
        return contentResolver.insert(uri, values);
    }

    public static void notifyChange(android.content.ContentResolver contentResolver, Uri uri, ContentObserver observer) {
        contentResolver.notifyChange(convertUri(uri), observer);
    }

    public static InputStream openInputStream(android.content.ContentResolver contentResolver, Uri inputUri) throws FileNotFoundException {
        // Outside plugin mode the call goes straight to the real resolver with the URI left
        // unconverted.
        if (!Redirect.isPluginMode()) {
            return contentResolver.openInputStream(inputUri);
        } else {
            String scheme = inputUri.getScheme();
            if ("android.resource".equals(scheme)) {
                OpenResourceIdResult r = getResourceId(inputUri);

                try {
                    // A stale id is turned into FileNotFoundException, so callers only ever see
                    // the method's declared exception.
                    return r.r.openRawResource(r.id);
                } catch (android.content.res.Resources.NotFoundException e) {
                    throw new FileNotFoundException("Resource does not exist: " + inputUri);
                }
            } else {
                // A file URI is opened from its path directly; any other scheme, such as content,
                // goes to the real resolver without conversion.
                return "file".equals(scheme) ? new FileInputStream(inputUri.getPath()) : contentResolver.openInputStream(inputUri);
            }
        }
    }

    public static Cursor query(android.content.ContentResolver contentResolver, Uri inputUri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.e("APlugin", "content provider query uri: " + inputUri);
        Uri uri = convertUri(inputUri);
        Log.e("APlugin", "content provider query convert uri: " + uri);
        return contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    public static void startSync(android.content.ContentResolver contentResolver, Uri uri, Bundle extras) {
        contentResolver.startSync(convertUri(uri), extras);
    }

    public static int update(android.content.ContentResolver contentResolver, Uri uri, ContentValues values, String where, String[] selectionArgs) {
        Log.e("APlugin", "content provider update uri: " + uri);
        uri = convertUri(uri);
        Log.e("APlugin", "content provider update convert uri: " + uri);
        return contentResolver.update(uri, values, where, selectionArgs);
    }

    /**
     * Same as the two-argument notifyChange, with the sync flag passed on unchanged after the URI
     * is converted.
     */
    public static void notifyChange(android.content.ContentResolver contentResolver, Uri uri, ContentObserver observer, boolean syncToNetwork) {
        contentResolver.notifyChange(convertUri(uri), observer, syncToNetwork);
    }

    /**
     * Pairs the Resources that own a resource with its id, as built by getResourceId for
     * openInputStream.
     */
    public static class OpenResourceIdResult {
        public android.content.res.Resources r;
        public int id;
    }
}
