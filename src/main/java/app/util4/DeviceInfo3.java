/*
 * Static helpers that read device, display, locale, network, CPU, memory and address-format facts
 * from Android APIs and system files, plus a small SharedPreferences store. Each method first asks
 * the static m__m director whether key "6f3ddb3b" with the method's index is redirected; if so,
 * the cast result of invocationDispatch is returned and the local body is skipped. The screen
 * helpers build on each other: getScreenSize and getDeviceType combine getScreenLongSide and
 * getScreenShortSide, and getDeviceType falls back to getScreenWidth and getScreenHeight.
 * getNetworkType passes mobile subtypes to getNetworkGeneration. Several of the file readers catch
 * I/O failures and return 0 or an empty string.
 */
package app.util4;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.landaren.zennorio.commonlib.config.Box;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import com.landaren.hotfix.runtime.patch.EmptyArgs;

/**
 * 设备信息
 */
public class DeviceInfo3 {

    /**
     * SharedPreferences file name used by both getPreference and savePreference, so both work on
     * the same store.
     */
    public static final String PREFERENCES_NAME = "device_info";

    /**
     * Passed as the mode to getSharedPreferences; 0 is the value of Context.MODE_PRIVATE.
     */
    public static final int MODE_PRIVATE = 0;

    /**
     * Checked at the start of every method in this class; while it is null, each method runs its
     * own body.
     */
    public static RuntimeDirector m__m;

    public static final String[] IP_SERVICE_URLS = {
            "http://ipinfo.io/ip",
            "http://icanhazip.com",
            "http://ifconfig.me",
            "http://curlmyip.com",
            "http://ip.appspot.com",
            "https://ipecho.net/plain",
            "http://www.trackip.net/ip"
    };

    public static Object LOCK = new Object();

    public static String cachedIp = null;

    public static int getScreenDensity(Context context) {
        if (m__m != null && m__m.isRedirect("6f3ddb3b", 4)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 4, null, context);
        }

        // The context must be an Activity, because the cast below throws ClassCastException for
        // any other Context.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context)
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        return metrics.densityDpi;
    }

    /**
     * 获取设备的硬件型号名称
     */
    public static String getDeviceModel() {
        if (m__m != null && m__m.isRedirect("6f3ddb3b", 11)) {
            return (String) m__m.invocationDispatch("6f3ddb3b", 11, null, EmptyArgs.EMPTY);
        }

        // Brand and model are joined by one space, e.g. BRAND "acme" and MODEL "X1" give "acme
        // X1".
        return Build.BRAND + " " + Build.MODEL;
    }

    public static String getDeviceName(Context context) {
        if (m__m != null && m__m.isRedirect("6f3ddb3b", 21)) {
            return (String) m__m.invocationDispatch("6f3ddb3b", 21, null, context);
        }

        try {
            // Reads the user-set device name from secure settings; a null or empty value falls
            // through to the Bluetooth name, then to the fixed "<unknown>" text.
            String str = Settings.Secure.getString(context.getContentResolver(), "device_name");

            if (str == null || str.isEmpty()) {
                str = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            }

            if (str == null || str.isEmpty()) {
                str = "<unknown>"; //读取失败
            }
            return str;
        } catch (Exception e) {
            // Any exception while reading settings yields MANUFACTURER_MODEL instead, which
            // differs from the "<unknown>" result for a readable but empty setting.
            return Build.MANUFACTURER + "_" + Build.MODEL;
        }
    }

    public static String getScreenSize(Context context) {
        if (m__m != null && m__m.isRedirect("6f3ddb3b", 9)) {
            return (String) m__m.invocationDispatch("6f3ddb3b", 9, null, context);
        }
        // The long side always comes first, so orientation does not matter: 1080x2400 portrait and
        // 2400x1080 landscape both give "2400x1080".
        return getScreenLongSide(context) + "x" + getScreenShortSide(context);
    }


    /**
     * 获取系统当前的语言
     *
     * @return Language code that app response to.
     */
    public static int getLanguageCode(Context context) {
        if (m__m != null && m__m.isRedirect("6f3ddb3b", 12)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 12, null, context);
        }
        Locale locale;
        String language;
        // From API 24 the first entry of the locale list is used; older releases use the single
        // deprecated locale field.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }

        language = locale.getLanguage();

        // Chinese is split by country: "CN" gives 2, and every other country, including an empty
        // one, gives 3.
        if (language.equals("zh")) {
            return locale.getCountry().equals("CN") ? 2 : 3;
        }

        if (language.equals("en")) {
            return 1;
        } else if (language.equals("fr")) {
            return 4;
        } else if (language.equals("de")) {
            return 5;
        } else if (language.equals("es")) {
            return 6;
        } else if (language.equals("pt")) {
            return 7;
        } else if (language.equals("ru")) {
            return 8;
        } else if (language.equals("ja")) {
            return 9;
        } else if (language.equals("ko")) {
            return 10;
        } else if (language.equals("th")) {
            return 11;
        } else if (language.equals("vi")) {
            return 12;
        } else if (language.equals("id")) {
            return 13;
        }

        // Any language not listed above, e.g. "it", also returns 2, the same code as zh-CN.
        return 2;
    }


    public static String getNetworkType(Context context) {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 0)) {
            return (String) m__m.invocationDispatch("6f3ddb3b", 0, null, context);
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Unless there is an active network that reports itself available, the result is "NONE"
        // without checking Wi-Fi or mobile.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()) {
            //判断wifi是否连接
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
            // Wi-Fi takes priority: if it is connected or connecting, "WIFI" is returned even when
            // mobile data is also up.
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                //当前手机连接wifi
                return "WIFI";
            } else {
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
                // A non-null mobile state here means mobileInfo was non-null, so getSubtype below
                // is reached only with a real NetworkInfo.
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                    //当前手机连接移动网络
                    return getNetworkGeneration(mobileInfo.getSubtype());
                } else {
                    //手机网络不可用或因为其他原因

                    return "NONE";
                }
            }
        } else {
            //手机网络不可用或因为其他原因
            return "NONE";
        }
    }


    public static String getOsInfo() {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 13)) {
            return (String) m__m.invocationDispatch("6f3ddb3b", 13, null, EmptyArgs.EMPTY);
        }
        // e.g. SDK_INT 30 gives "Android OS API-30".
        return "Android OS API-" + Build.VERSION.SDK_INT;
    }

    public static int getDefaultInt() {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 14)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 14, null, EmptyArgs.EMPTY);
        }

        return 0;
    }

    /**
     * Maps a mobile network subtype number to a generation label using the constants named beside
     * each case; e.g. 13 gives "4G", and any subtype not listed, such as 0, gives "UNKNOWN".
     */
    public static String getNetworkGeneration(int networkType) {
        if (m__m != null && m__m.isRedirect("6f3ddb3b", 1)) {
            return (String) m__m.invocationDispatch("6f3ddb3b", 1, null, networkType);
        }
        switch (networkType) {
            case 4: //TelephonyManager.NETWORK_TYPE_CDMA:
            case 2: //TelephonyManager.NETWORK_TYPE_EDGE:
            case 1://TelephonyManager.NETWORK_TYPE_GPRS:
            case 7: //TelephonyManager.NETWORK_TYPE_1xRTT:
            case 11: //TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case 15: //TelephonyManager.NETWORK_TYPE_HSPAP:
            case 14: //TelephonyManager.NETWORK_TYPE_EHRPD:
            case 10: //TelephonyManager.NETWORK_TYPE_HSPA:
            case 8://TelephonyManager.NETWORK_TYPE_HSDPA:
            case 9://TelephonyManager.NETWORK_TYPE_HSUPA:
            case 12://TelephonyManager.NETWORK_TYPE_EVDO_B:
            case 3: //TelephonyManager.NETWORK_TYPE_UMTS:
            case 6://TelephonyManager.NETWORK_TYPE_EVDO_A:
            case 5://TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G";
            case 13://TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "UNKNOWN";
        }
    }

    public static int getFixedLimit() {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 19)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 19, null, EmptyArgs.EMPTY);
        }

        return 6;
    }


    /**
     * Accepts entries named "cpu" followed only by digits: "cpu0" and "cpu12" pass, "cpufreq" and
     * "cpuidle" fail; a bare "cpu" also passes because the loop body never runs.
     */
    public static final FileFilter CPU_DIR_FILTER = new FileFilter() {
        // The filter has its own m__m, checked with key "-68cc02f8", separate from the outer
        // class's field.
        public static RuntimeDirector m__m;

        @Override
        public boolean accept(File f) {

            if (m__m != null && m__m.isRedirect("-68cc02f8", 0)) {
                return (boolean) m__m.invocationDispatch("-68cc02f8", 0, this, f);
            }

            String fileName = f.getName();
            if (fileName.startsWith("cpu")) {
                for (int i = 3; i < fileName.length(); i++) {
                    if (fileName.charAt(i) < '0' || fileName.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }

            return false;
        }
    };


    public static int getCpuCount() {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 15)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 15, null, EmptyArgs.EMPTY);
        }

        int cpuCount = 0;
        // API 10 and lower are reported as one core without reading the file system.
        if (Build.VERSION.SDK_INT <= 10) {
            cpuCount = 1;
        } else {
            try {
                File dir = new File("/sys/devices/system/cpu/");
                // listFiles returns null when the directory cannot be listed; the
                // NullPointerException from files.length is caught and gives 0, as does a
                // SecurityException.
                File[] files = dir.listFiles(CPU_DIR_FILTER);
                cpuCount = files.length;
            } catch (SecurityException e) {
                cpuCount = 0;
            } catch (NullPointerException e) {
                cpuCount = 0;
            }
        }

        return cpuCount;
    }

    public static int getCpuMaxFreq() {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 16)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 16, null, EmptyArgs.EMPTY);
        }

        String result = "";
        InputStream input = null;
        Process process = null;

        try {
            // Reads cpu0's maximum frequency by running cat as a child process and collecting its
            // standard output.
            ProcessBuilder cmd = new ProcessBuilder(new String[]{"/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"});
            process = cmd.start();
            input = process.getInputStream();
            byte[] re = new byte[24];
            while (input.read(re) != -1) {
                result = result + new String(re);
            }
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return 0;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                try {
                    process.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                process.destroy();
            }
        }

        // No output at all, e.g. when cat fails and prints only to its error stream, gives 0.
        if (result.isEmpty()) {
            return 0;
        } else {
            // The value is in kHz, so dividing by 1000 gives MHz: "1804800" becomes 1804; trim
            // strips the trailing newline first, and non-numeric output throws
            // NumberFormatException to the caller.
            return Integer.parseInt(result.trim()) / 1000;
        }
    }

    public static String getCpuName() {
        if (m__m != null && m__m.isRedirect("6f3ddb3b", 17)) {
            return (String) m__m.invocationDispatch("6f3ddb3b", 17, null, EmptyArgs.EMPTY);
        }

        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            // Splits the first line of /proc/cpuinfo at the first colon and its following
            // whitespace and keeps the right-hand part, e.g. "model name\t: Foo CPU" gives "Foo
            // CPU".
            String[] arrayOfString = br.readLine().split(":\\s+", 2);
            return arrayOfString[1];

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a caught I/O failure, so the caller gets an empty name.
        return "";
    }




    public static int getScreenHeight(Context context) {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 6)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 6, null, context);
        }

        //屏幕高度

        WindowManager wm2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics2 = new DisplayMetrics();
        // getRealMetrics covers the whole display including system bar areas, so this is the full
        // height in the current orientation.
        wm2.getDefaultDisplay().getRealMetrics(outMetrics2);
        return outMetrics2.heightPixels;
    }

    public static int getScreenLongSide(Context context) {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 7)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 7, null, context);
        }

        WindowManager wm2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics2 = new DisplayMetrics();
        wm2.getDefaultDisplay().getRealMetrics(outMetrics2);
        // Taking the max of width and height makes the result independent of rotation;
        // getScreenShortSide below takes the min in the same way.
        return Math.max(outMetrics2.widthPixels, outMetrics2.heightPixels);
    }

    public static int getScreenShortSide(Context context) {
        if (m__m != null && m__m.isRedirect("6f3ddb3b", 8)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 8, null, context);
        }
        WindowManager wm2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics2 = new DisplayMetrics();
        wm2.getDefaultDisplay().getRealMetrics(outMetrics2);
        return Math.min(outMetrics2.widthPixels, outMetrics2.heightPixels);
    }


    public static int getScreenWidth(Context context) {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 5)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 5, null, context);
        }

        //屏幕宽度

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static String getPreference(Context context, String key){

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 22)) {
            return (String) m__m.invocationDispatch("6f3ddb3b", 22, null, context, key);
        }


        SharedPreferences preferences = context.getSharedPreferences(DeviceInfo3.PREFERENCES_NAME, MODE_PRIVATE);
        // A missing key yields "" rather than null.
        return preferences.getString(key,"");
    }

    public static int getDeviceType(Activity activity) {
        if (m__m != null && m__m.isRedirect("6f3ddb3b", 10)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 10, null, activity);
        }

        // The phone-or-tablet threshold comes from Box under "ratio_android_phone_or_pad", with
        // 1.4 when it is not set.
        double ratio = Box.INSTANCE.getDouble("ratio_android_phone_or_pad", 1.4);
        int longSide = getScreenLongSide(activity);
        int shortSide = getScreenShortSide(activity);

        // If either side reads as 0, width and height are re-read and re-sorted into long and
        // short sides.
        if (longSide == 0 || shortSide == 0) {
            int widthPixels = getScreenWidth(activity);
            int heightPixels = getScreenHeight(activity);
            longSide = Math.max(widthPixels, heightPixels);
            shortSide = Math.min(widthPixels, heightPixels);
        }

        // A ratio at or above the threshold gives 1, otherwise 2: 2400/1080 ≈ 2.22 gives 1, and
        // 2048/1536 ≈ 1.33 gives 2.
        return longSide / (double) shortSide >= ratio ? 1 : 2;
    }

    public static int getMemoryMb() {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 18)) {
            return (int) m__m.invocationDispatch("6f3ddb3b", 18, null, EmptyArgs.EMPTY);
        }

        String memory = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // The first line of /proc/meminfo has the form "MemTotal: <n> kB", so the second
            // whitespace-separated token is the total in kB.
            memory = br.readLine().split("\\s+")[1];
            br.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Converts kB to MB, rounding up: 3891212 / 1024 ≈ 3800.01 gives 3801; if reading failed,
        // memory stays null and 0 is returned.
        return memory != null ? (int) Math.ceil(new Float(Float.valueOf(memory) / 1024).doubleValue()) : 0;
    }

    public static String getAndroidVersion() {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 20)) {
            return (String) m__m.invocationDispatch("6f3ddb3b", 20, null, EmptyArgs.EMPTY);
        }

        return Build.VERSION.RELEASE;
    }

    public static String intToIp(int i) {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 2)) {
            return (String) m__m.invocationDispatch("6f3ddb3b", 2, null, i);
        }

        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    public static boolean isIpAddress(String str) {

        if (m__m != null && m__m.isRedirect("6f3ddb3b", 3)) {
            return (boolean) m__m.invocationDispatch("6f3ddb3b", 3, null, str);
        }

        if (str == null) {
            return false;
        }

        String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        return Pattern.matches(regex, str);
    }

    public static void savePreference(Context context, String key, String value){
        if (m__m != null && m__m.isRedirect("6f3ddb3b", 23)) {
            m__m.invocationDispatch("6f3ddb3b", 23, null, context, key, value);
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(DeviceInfo3.PREFERENCES_NAME, MODE_PRIVATE);
        // commit writes synchronously on the calling thread before returning; its boolean result
        // is not used here.
        preferences.edit().putString(key, value).commit();
    }


}
