/*
 * Detects a display notch (cutout) on several vendors' devices and turns its size into a screen
 * rectangle for the current or a given rotation. Each vendor has a probe: Huawei and Vivo call
 * hidden framework classes by reflection, Xiaomi reads a system property by reflection, and Oppo
 * asks the package manager for a system feature. getNotchRect and getNotchRectOriented call the
 * probes in a fixed order, pick the size source of the first vendor that matches, and pass width
 * and height to createNotchRect, which places the notch against the right screen edge. Every
 * public method first checks the shared static redirect field and, when it accepts that method's
 * index (0 to 14, one per method), returns its dispatched result instead of running the body.
 */
package com.landaren.zennorio.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.view.Surface;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.lang.reflect.Method;

import app.log.Logger;

import app.util4.ScreenUtils2;

/**
 * 获取刘海尺寸
 */
public class LiuHaiScreenUtils {

    // 热修复补丁入口，非空时方法调用可被转发到补丁
    public static RuntimeDirector m__m;

    /**
     * 判断是否有刘海
     * @param activity 上下文
     * @return 是否有刘海
     */
    public static boolean hasNotchScreen(Activity activity) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 0)) {
            return (Boolean) m__m.invocationDispatch("21b986ed", 0, null, activity);
        }
        boolean ret = false;
        // Only API level 27 is probed; on any other level this returns false without touching
        // vendor code, and the || chain stops at the first vendor that reports a notch.
        if (Build.VERSION.SDK_INT == 27) {
            ret = hasHuaweiNotch(activity) ||
                    hasXiaomiNotch(activity) ||
                    hasVivoNotch(activity) ||
                    hasOppoNotch(activity);
        }
        return ret;
    }

    /**
     * 是否强制黑屏
     * @param activity 上下文
     * @return 启用强制黑屏
     */
    public static boolean isForceBlack(Activity activity) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 3)) {
            return (Boolean) m__m.invocationDispatch("21b986ed", 3, null, activity);
        }
        // Delegates directly, so both methods report the same setting unless one of them is
        // redirected on its own.
        return isForceBlackSettingOn(activity);
    }

    /**
     * 强制黑屏启用设置开关
     * @param activity 上下文
     * @return 强制黑屏启用设置开关
     */
    public static boolean isForceBlackSettingOn(Activity activity) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 8)) {
            return (Boolean) m__m.invocationDispatch("21b986ed", 8, null, activity);
        }
        // A missing key reads as the default 0, and only the exact value 1 counts as enabled.
        return Settings.Global.getInt(activity.getContentResolver(),
                "force_black", 0) == 1;
    }

    /**
     * 华为是否有刘海
     */
    public static boolean hasHuaweiNotch(Context context) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 4)) {
            return (Boolean) m__m.invocationDispatch("21b986ed", 4, null, context);
        }
        boolean hasNotch = false;
        // A null context returns false early, which is what lets getNotchRectOriented and
        // getNotchRect handle a null activity by returning null.
        if (context == null) {
            Logger.INSTANCE.debug("is huawei ret:" + hasNotch);
            return hasNotch;
        }

        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // A missing class or method, or any failure inside the call, lands in one of the catch
            // blocks below and leaves hasNotch false.
            hasNotch = (Boolean) get.invoke(HwNotchSizeUtil);
            Logger.INSTANCE.error("huawei hasNotchInScreen:" + hasNotch);
        } catch (ClassNotFoundException e) {
            Logger.INSTANCE.error("huawei hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger.INSTANCE.error("huawei hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Logger.INSTANCE.error("huawei hasNotchInScreen Exception");
        } finally {
            // Runs whether the probe succeeded or threw, so the logged value is always the value
            // returned.
            Logger.INSTANCE.debug("is huawei ret:" + hasNotch);
        }
        return hasNotch;
    }

    /**
     * 获取华为刘海尺寸：width、height
     * int[0]值为刘海宽度 int[1]值为刘海高度
     */
    public static Rect getHuaweiNotchRect(Activity activity, DisplayOritation dis) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 12)) {
            return (Rect) m__m.invocationDispatch("21b986ed", 12, null, activity, dis);
        }
        // Starts as a zero size, so if loading or invoking throws, the fallback below still builds
        // a zero-width, zero-height rectangle placed at the computed edge instead of returning
        // null.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
            // A successful call that yields null skips this return, and because ret is then null
            // the fallback returns null too.
            if (ret != null) {
                return createNotchRect(activity, ret[0], ret[1], dis);
            }
        } catch (ClassNotFoundException e) {
            Logger.INSTANCE.error("getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger.INSTANCE.error("getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Logger.INSTANCE.error("getNotchSize Exception");
        }
        if (ret != null) {
            return createNotchRect(activity, ret[0], ret[1], dis);
        }
        return null;
    }

    /**
     * OPPO是否有刘海
     */
    public static boolean hasOppoNotch(Context context) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 5)) {
            return (Boolean) m__m.invocationDispatch("21b986ed", 5, null, context);
        }
        boolean hasNotch = false;

        if (context == null) {
            Logger.INSTANCE.debug("is oppo ret:" + hasNotch);
            return hasNotch;
        }

        try {
            // Any exception from the package manager is caught and leaves the result false.
            hasNotch = context.getPackageManager()
                    .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            Logger.INSTANCE.error("oppo hasNotchInScreen:" + hasNotch);
        } catch (Exception e) {
            Logger.INSTANCE.error("oppo hasNotchInScreen Exception");
        } finally {
            Logger.INSTANCE.debug("is oppo ret:" + hasNotch);
        }
        return hasNotch;
    }

    /**
     * OPPO获取刘海尺寸
     */
    public static Rect getFixedNotchRect(Activity activity, DisplayOritation dis) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 11)) {
            return (Rect) m__m.invocationDispatch("21b986ed", 11, null, activity, dis);
        }
        // Fixed values in pixels, not scaled for screen density, used as width and height; in
        // PORTRAIT_0 on a screen reported 1080 wide this gives left 378, right 702, top 0, bottom
        // 80.
        return createNotchRect(activity, 324, 80, dis);
    }

    /**
     * Vivo是否有刘海
     */
    public static boolean hasVivoNotch(Context context) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 6)) {
            return (Boolean) m__m.invocationDispatch("21b986ed", 6, null, context);
        }
        boolean hasNotch = false;

        if (context == null) {
            Logger.INSTANCE.debug("is vivo ret:" + hasNotch);
            return hasNotch;
        }

        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // The integer argument is passed unchanged to the framework method and its boolean
            // result is the answer.
            hasNotch = (boolean) get.invoke(FtFeature, 0x00000020);
            Logger.INSTANCE.error("vivo hasNotchInScreen:" + hasNotch);
        } catch (ClassNotFoundException e) {
            Logger.INSTANCE.error("vivo hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger.INSTANCE.error("vivo hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Logger.INSTANCE.error("vivo hasNotchInScreen Exception");
        } finally {
            Logger.INSTANCE.debug("is vivo ret:" + hasNotch);
        }
        return hasNotch;
    }

    /**
     * Vivo获取刘海尺寸
     */
    public static Rect getDpNotchRect(Activity activity, DisplayOritation dis) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 10)) {
            return (Rect) m__m.invocationDispatch("21b986ed", 10, null, activity, dis);
        }
        // Unlike the Oppo sizes, these are 100 and 27 density-independent values converted to
        // pixels first, so the rectangle scales with screen density.
        return createNotchRect(activity, ScreenUtils2.dp2px(activity, 100f) , ScreenUtils2.dp2px(activity, 27f), dis);
    }

    /**
     * 小米是否有刘海
     */
    public static boolean hasXiaomiNotch(Activity activity) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 7)) {
            return (Boolean) m__m.invocationDispatch("21b986ed", 7, null, activity);
        }
        if (activity == null) {
            return false;
        }
        // 1 表示开启 0表示关闭
         int ret = 0;
         // Read before the try block, so this line runs outside the exception handling.
         ClassLoader classLoader = activity.getClassLoader();
         try {
             Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
             Method get = SystemProperties.getMethod("getInt", String.class, int.class);
             // The property is read with a default of 0, so a missing property or any reflection
             // failure leaves ret at 0 and the method returns false; only exactly 1 means a notch.
             ret = (int) get.invoke(SystemProperties, "ro.miui.notch", 0);
             Logger.INSTANCE.error("xiaomi hasNotchInScreen:" + ret);
         } catch (Exception e) {
             Logger.INSTANCE.error("xiaomi hasNotchInScreen Exception\uff1a" + e);
         }
         Logger.INSTANCE.debug("is xiaomi ret:" + ret);
         return ret == 1;
    }

    /**
     * 小米刘海屏手机从资源文件中读取的实际尺寸
     */
    public static Rect getResourceNotchRect(Activity activity, DisplayOritation dis) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 9)) {
            return (Rect) m__m.invocationDispatch("21b986ed", 9, null, activity, dis);
        }
        // The status bar height stands in as the notch height; getIdentifier returns 0 when the
        // resource is missing, and the guard then keeps that dimension at 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = activity.getResources().getDimensionPixelSize(resourceId);
        }

        int notchWidthId= activity.getResources().getIdentifier("notch_width",
                "dimen", "android");
        int width = 0;
        if (notchWidthId > 0) {
            width = activity.getResources().getDimensionPixelSize(notchWidthId);
        }
        return createNotchRect(activity, width, height, dis);
    }


    /**
     * 根据宽高和显示方向转换成Notch的位置
     */
    public static Rect createNotchRect(Activity activity, int width, int height, DisplayOritation displayOritation) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 13)) {
            return (Rect) m__m.invocationDispatch("21b986ed", 13, null, activity, width, height, displayOritation);
        }
       Rect rect = new Rect();
        // A null orientation means the current display rotation is read, which is how getNotchRect
        // gets an orientation-aware result.
        if (displayOritation == null) {
            displayOritation = getDisplayOritation(activity);
        }
        switch (displayOritation) {
            case PORTRAIT_0:
                // The notch is centred on the short axis, and integer halving drops the remainder:
                // width 101 gives 50 on each side, so the rectangle is 100 wide.
                rect.left = ScreenUtils2.getScreenWidth(activity) / 2 - width/2;
                rect.right = ScreenUtils2.getScreenWidth(activity) / 2 + width/2;
                rect.top = 0;
                rect.bottom = height;
                break;
            case PORTRAIT_180:
                rect.left = ScreenUtils2.getScreenWidth(activity) / 2 - width/2;
                rect.right = ScreenUtils2.getScreenWidth(activity) / 2 + width/2;
                rect.top = ScreenUtils2.getScreenHeight(activity) - height;
                rect.bottom = ScreenUtils2.getScreenHeight(activity);
                break;
            // In landscape the notch lies along a side edge, so the device's notch height becomes
            // the rectangle's horizontal extent and its width runs vertically, centred on the
            // screen height.
            case LANDSCAPE_90:
                rect.left = 0;
                rect.right = height;
                rect.top = ScreenUtils2.getScreenHeight(activity) / 2 - width/2;
                rect.bottom = ScreenUtils2.getScreenHeight(activity) / 2 + width/2;
                break;
            case LANDSCAPE_270:
                rect.left = ScreenUtils2.getScreenWidth(activity) - height;
                rect.right = ScreenUtils2.getScreenWidth(activity);
                rect.top = ScreenUtils2.getScreenHeight(activity) / 2 - width/2;
                rect.bottom = ScreenUtils2.getScreenHeight(activity) / 2 + width/2;
                break;
            // All four enum constants are handled above; if this branch were reached, the
            // rectangle would stay at its all-zero initial value.
            default:
                break;
        }
        Logger.INSTANCE.debug("width2Rect displayOritation = " + displayOritation + ", width = " + width + ", height = " + height
                + ", result = " + rect);
        return rect;
    }

    /**
     * 获取刘海的尺寸，考虑屏幕是可旋转的
     * 返回的都是相对于宽度和高度来算的
     */
    public static Rect getNotchRectOriented(Activity activity, DisplayOritation displayOritation) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 2)) {
            return (Rect) m__m.invocationDispatch("21b986ed", 2, null, activity, displayOritation);
        }
        // Vendors are tried in order Huawei, Xiaomi, Vivo, Oppo, and the first match decides which
        // size source is used; unlike hasNotchScreen there is no API level check here. When none
        // matches, including for a null activity, the result is null.
        if (hasHuaweiNotch(activity)) {
            return getHuaweiNotchRect(activity, displayOritation);
        }
        if (hasXiaomiNotch(activity)) {
            return getResourceNotchRect(activity, displayOritation);
        }
        if (hasVivoNotch(activity)) {
            return getDpNotchRect(activity, displayOritation);
        }
        if (hasOppoNotch(activity)) {
            return getFixedNotchRect(activity, displayOritation);
        }
        return null;
    }

    /**
     * Passes a null orientation so the rectangle follows the display's rotation at the time of the
     * call.
     */
    public static Rect getNotchRect(Activity activity) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 1)) {
            return (Rect) m__m.invocationDispatch("21b986ed", 1, null, activity);
        }
        return getNotchRectOriented(activity, null);
    }

    /**
     * A null activity or an unrecognised rotation value both fall back to PORTRAIT_0, so this
     * never returns null unless redirected.
     */
    public static DisplayOritation getDisplayOritation(Activity activity) {
        RuntimeDirector m__m = LiuHaiScreenUtils.m__m;
        if (m__m != null && m__m.isRedirect("21b986ed", 14)) {
            return (DisplayOritation) m__m.invocationDispatch("21b986ed", 14, null, activity);
        }
        if (activity == null) {
            return DisplayOritation.PORTRAIT_0;
        }
        int roation =  activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (roation) {
            case Surface.ROTATION_0:
                return DisplayOritation.PORTRAIT_0;
            case Surface.ROTATION_90:
                return DisplayOritation.LANDSCAPE_90;
            case Surface.ROTATION_180:
                return DisplayOritation.PORTRAIT_180;
            case Surface.ROTATION_270:
                return DisplayOritation.LANDSCAPE_270;
            default:
                return DisplayOritation.PORTRAIT_0;
        }
    }

    /**
     * Names the screen edge that createNotchRect puts the notch on: PORTRAIT_0 top, PORTRAIT_180
     * bottom, LANDSCAPE_90 left, LANDSCAPE_270 right, mapped from the Surface rotation constants
     * in getDisplayOritation.
     */
    public enum DisplayOritation {
        PORTRAIT_0,
        PORTRAIT_180,
        LANDSCAPE_90,
        LANDSCAPE_270;

        public static RuntimeDirector m__m;
    }
}
