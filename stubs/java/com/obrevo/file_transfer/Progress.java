// Stand-in for the vendor's file transfer library (not rebuilt): the state of one download.
package com.obrevo.file_transfer;

public class Progress {

    public String tag;

    public String url;

    public String filePath;

    public long totalSize = -1;

    public long currentSize;

    public float fraction;

    public Throwable exception;

    @Override
    public String toString() {
        return "Progress{tag='" + tag + "', url='" + url + "', filePath='" + filePath + "', fraction=" + fraction
                + ", currentSize=" + currentSize + ", totalSize=" + totalSize + ", exception=" + exception + '}';
    }
}
