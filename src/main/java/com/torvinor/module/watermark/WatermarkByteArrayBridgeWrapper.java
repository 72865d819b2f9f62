/*
 * Mutable holder for the byte array passed to WatermarkBridgeCallBack.onSuccess; both accessors
 * can be taken over by the static RuntimeDirector, and otherwise they read or write the public
 * field directly.
 */
package com.torvinor.module.watermark;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

public class WatermarkByteArrayBridgeWrapper {
    public static RuntimeDirector m__m;
    /**
     * The array is stored as given, not copied, so the setter's caller and every reader share the
     * same array.
     */
    public byte[] bytes;

    public byte[] getBytes() {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(1)) {
            return (byte[]) director.invocationDispatch(1, this, EmptyArgs.EMPTY);
        }
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        RuntimeDirector director = m__m;
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, new Object[]{bytes});
            return;
        }
        this.bytes = bytes;
    }
}
