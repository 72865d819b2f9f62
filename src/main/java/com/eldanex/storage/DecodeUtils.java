/*
 * Keeps a static list of the device's media decoders and answers lookups against it. Loading the
 * class queues initMediaCodecList on the AsyncTask local pool, which fills the list, drops
 * encoders, sets canUseH265Codec if a decoder supports video/hevc, and only then sets
 * initMediaCodecListSuccess. findDecoderMediaCodecInfo scans the list in order through
 * checkDecoderMediaCodecInfo, which sorts a codec into software or hardware by its lowercased name
 * prefix. A lookup made before the flag is set may search a partly filled or empty list and get
 * null. isSupportLowLatency separately queries one codec's capabilities for the low-latency
 * feature.
 */
package com.eldanex.storage;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.eldanex.storage.entity.DecoderTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@Keep
public class DecodeUtils {
    private static final String TAG = StorageUtils.buildLogTAG("DecodeUtils");
    private static final String SOFTWARE_DECODER_TAG_OMX = "omx.google.";
    private static final String SOFTWARE_DECODER_TAG_C2 = "c2.android.";
    private static List<MediaCodecInfo> mDecoderCodecInfoList = new ArrayList<>();
    /**
     * Set to true by the background task only after initMediaCodecList returns, so it stays false
     * if that call throws.
     */
    public static boolean initMediaCodecListSuccess = false;
    // 标识H265 MediaCodec是否可用
    public static boolean canUseH265Codec = false;

    static {
        AsyncTask.run(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "start:initMediaCodecList");
                initMediaCodecList();
                initMediaCodecListSuccess = true;
                Log.d(TAG, "end:initMediaCodecList");
            }
        }, AsyncTask.LOCAL_WORK);
    }

    /**
     * True only for a non-null decoder with a non-empty name that lists mimeType, ignoring case,
     * and whose name prefix fits decoderTypeEnum; for example c2.vendor.avc.decoder counts as
     * HARDWARE and c2.android.avc.decoder as SOFTWARE.
     */
    private static boolean checkDecoderMediaCodecInfo(MediaCodecInfo codecInfo, String mimeType, DecoderTypeEnum decoderTypeEnum) {
        if (codecInfo != null && !TextUtils.isEmpty(mimeType) && !codecInfo.isEncoder()) {
            String name = codecInfo.getName();

            if (TextUtils.isEmpty(name)) {
                return false;
            } else {
                // Lowercased so the prefix checks below match whatever case the platform reports.
                name = name.toLowerCase();

                String[] supportedTypes = codecInfo.getSupportedTypes();
                for (String type : supportedTypes) {
                    if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase(mimeType)) {
                        // A matching type that fails its prefix test breaks out of the switch and
                        // the loop moves on to the next supported type; any enum value other than
                        // HARDWARE or SOFTWARE returns false at once.
                        switch (decoderTypeEnum) {
                            case HARDWARE:
                                // Hardware means an omx. or c2. name that doesn't start with the
                                // matching platform software prefix.
                                if (name.startsWith("omx.") && !name.startsWith(SOFTWARE_DECODER_TAG_OMX)) {
                                    return true;
                                }

                                if (name.startsWith("c2.") && !name.startsWith(SOFTWARE_DECODER_TAG_C2)) {
                                    return true;
                                }
                                break;
                            case SOFTWARE:
                                if (name.startsWith(SOFTWARE_DECODER_TAG_OMX) || name.startsWith(SOFTWARE_DECODER_TAG_C2)) {
                                    return true;
                                }
                                break;
                            default:
                                return false;
                        }
                    }
                }

                return false;
            }
        } else {
            return false;
        }
    }

    public static MediaCodecInfo findDecoderMediaCodecInfo(String mimeType, DecoderTypeEnum decoderTypeEnum) {
        // The first match in list order wins, and the list may still be filling on the background
        // thread while this loop reads it.
        for (MediaCodecInfo codecInfo : mDecoderCodecInfoList) {
            if (checkDecoderMediaCodecInfo(codecInfo, mimeType, decoderTypeEnum)) {
                return codecInfo;
            }
        }
        // Null here means no decoder of that kind for that type was found, which also happens when
        // the list has not been filled yet.
        Log.e(TAG, "not find[" + mimeType + "] [" + decoderTypeEnum.getName() + "], will retrun null!!!");
        return null;
    }

    /**
     * Only logs, but calling it loads the class and so starts the background decoder scan from the
     * static block.
     */
    public static void init() {
        Log.d(TAG, "init");
    }

    private static void initMediaCodecList() {
        if (mDecoderCodecInfoList == null) {
            mDecoderCodecInfoList = new ArrayList<>();
        }

        // Fills the list only when empty, so a second call leaves an existing list as is.
        if (mDecoderCodecInfoList.isEmpty()) {
            // API 21 added the MediaCodecList instance API; older releases use the static
            // index-based getters instead.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                Collections.addAll(mDecoderCodecInfoList, mediaCodecList.getCodecInfos());
            } else {
                int codecCount = MediaCodecList.getCodecCount();
                for (int i = 0; i < codecCount; ++i) {
                    mDecoderCodecInfoList.add(MediaCodecList.getCodecInfoAt(i));
                }
            }

            // 只保留解码器
            Iterator<MediaCodecInfo> iterator = mDecoderCodecInfoList.iterator();
            // Removing through the iterator avoids the ConcurrentModificationException that
            // removing inside a for-each loop would raise.
            while (iterator.hasNext()) {
                MediaCodecInfo mediaCodecInfo = iterator.next();
                if (mediaCodecInfo.isEncoder()) {
                    iterator.remove();
                }
            }

            // The break ends only the inner loop; the outer loop still visits every decoder, and
            // the flag only ever moves from false to true.
            for (MediaCodecInfo codeInfo : mDecoderCodecInfoList) {
                String[] types = codeInfo.getSupportedTypes();
                for (String type : types) {
                    if (type.equalsIgnoreCase("video/hevc")) {
                        canUseH265Codec = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * 是否支持低延迟
     *
     * @param codecInfo
     * @param mimeType
     * @return
     */
    public static boolean isSupportLowLatency(MediaCodecInfo codecInfo, String mimeType) {
        // Returns false for a null codec or empty type, below Android 11 (API 30), and when the
        // capability query throws, as getCapabilitiesForType does for a type the codec doesn't
        // support.
        if (codecInfo == null || TextUtils.isEmpty(mimeType)) {
            Log.d(TAG, "isSupportLowLatency: codecInfo is null");
            return false;
        }
        boolean isSupport = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(mimeType);
                isSupport = codecCapabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_LowLatency);
                Log.d(TAG, "codec[" + codecInfo.getName() + "] mimeType[" + mimeType + "] support LowLatency = " + isSupport);
            } else {
                Log.w(TAG, "is below android [30] not support LowLatency");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isSupport;
    }
}
