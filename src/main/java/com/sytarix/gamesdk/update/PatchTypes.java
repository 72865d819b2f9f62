/*
 * Groups the patch-application callback, which receives the checked source APK, the loaded file
 * and the checked patch file, with the enum that tells patch formats apart by the prefix of the
 * patch file name.
 */
package com.sytarix.gamesdk.update;

import android.text.TextUtils;

import java.io.File;

/**
 * 插件更新：补丁
 */
public final class PatchTypes {
    public interface PatchApplyCallback {
        void onPatchApplied(File checkedApkToApk, File loadedFile, File checkedPatchFile);
    }

    /**
     * 主要拿来取patch文件前缀，根据前缀确定补丁类型
     */
    public enum PatchType {
        @Deprecated ARCHIVE_HDIFF("hdiff_archive_patcher", "hdiff_archive"),
        Z_DEFLATER_ARCHIVE_HDIFF("z_deflater_hdiff_archive_patcher", "z_deflater_hdiff_archive"),
        HDIFF_PATCH("HDIFF_PATCH", "hdiffpatch");

        private String name;
        private String patchFileNamePrefix;

        PatchType(String name, String patchFileNamePrefix) {
            this.name = name;
            this.patchFileNamePrefix = patchFileNamePrefix;
        }

        public final String getName() {
            return name == null ? "" : name;
        }

        public final String getPatchFileNamePrefix() {
            return patchFileNamePrefix == null ? "" : patchFileNamePrefix;
        }


        /**
         * Checks the prefixes in declaration order and returns the first one that starts the name;
         * a null, empty or unmatched name falls back to HDIFF_PATCH. For example,
         * "z_deflater_hdiff_archive_x" gives Z_DEFLATER_ARCHIVE_HDIFF and "foo.patch" gives
         * HDIFF_PATCH.
         */
        public static PatchType create(String filename) {
            if (!TextUtils.isEmpty(filename)) {
                for (PatchType patchType : PatchType.values()) {
                    if (filename.startsWith(patchType.patchFileNamePrefix)) {
                        return patchType;
                    }
                }
            }
            return HDIFF_PATCH;
        }


    }
}
