// Stand-in for the plugin engine's file helper (the vendor's plugin loader is not rebuilt):
// deleting and measuring plugin folders.
package util;

import java.io.File;
import java.util.Set;

public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes everything under path except the paths in excludes; keeps path itself. */
    public static boolean deleteContents(String path, Set<String> excludes) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        if (children == null) {
            return true;
        }
        boolean ok = true;
        for (File child : children) {
            ok &= delete(child, excludes);
        }
        return ok;
    }

    public static boolean deleteFiles(String path, Set<String> excludes) {
        return deleteContents(path, excludes);
    }

    /** Deletes path and everything under it, except the paths in excludes. */
    public static boolean deleteDir(String path, Set<String> excludes) {
        return delete(new File(path), excludes);
    }

    public static boolean deleteByPrefix(File dir, String prefix) {
        File[] children = dir.listFiles();
        if (children == null) {
            return true;
        }
        boolean ok = true;
        for (File child : children) {
            if (child.getName().startsWith(prefix)) {
                ok &= delete(child, null);
            }
        }
        return ok;
    }

    private static boolean delete(File file, Set<String> excludes) {
        if (excludes != null && excludes.contains(file.getAbsolutePath())) {
            return true;
        }
        if (!file.exists()) {
            return true;
        }
        boolean ok = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= delete(child, excludes);
                }
            }
            String[] left = file.list();
            if (left != null && left.length > 0) {
                return ok;
            }
        }
        return file.delete() && ok;
    }

    public static long fileSize(String path) {
        File file = new File(path);
        return file.isDirectory() ? dirSize(path) : file.length();
    }

    public static long dirSize(String path) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return 0L;
        }
        long total = 0L;
        for (File child : children) {
            total += child.isDirectory() ? dirSize(child.getAbsolutePath()) : child.length();
        }
        return total;
    }
}
