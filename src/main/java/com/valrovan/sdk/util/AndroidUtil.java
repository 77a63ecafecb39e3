/*
 * Static device and system helpers. They cover device names, the language tag, request ids,
 * identifiers from system settings or cloud-host properties, root and emulator checks, a cached
 * package-file hash, time-string parsing and a daily local notification. The device id and the
 * hash stamp are kept in two PreferencesHelper stores. setNotification and NotifyReceiver form a
 * loop: each alarm fires the receiver, which posts the notification and schedules again from the
 * current time until the end date passes.
 */
package com.valrovan.sdk.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备与系统相关的工具方法。
 */
public class AndroidUtil {
    private static final String TAG = "AndroidUtil";
    /**
     * Channel id for the local notifications; the channel is created on each receive on Android O
     * and later.
     */
    private static final String PUSH_CHANNEL_ID = "ln_local_push";

    /** 厂商 + 型号，如 "Xiaomi M2012K11AC" */
    public static String getDeviceProduct(Context context) {
        // trim removes the joining space when either part is empty.
        return (Build.MANUFACTURER + " " + Build.MODEL).trim();
    }

    /** 系统语言的 BCP 47 标签，如 "zh-CN" */
    public static String getHttpAcceptLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /** 32 位小写十六进制的请求 id */
    public static String generateRequestId() {
        // A random UUID without its four hyphens leaves 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 云手机宿主提供的 OAID（系统属性），非云手机为 "" */
    public static String getCloudOaid(Context context) {
        return CloudUtils.getSystemProperty(CloudUtils.PROP_CLOUD_OAID);
    }

    /** 云手机宿主提供的渠道串（系统属性），代替第三方广告扩展参数 */
    public static String getCloudHumeChannel() {
        return CloudUtils.getSystemProperty(CloudUtils.PROP_CLOUD_CHANNEL);
    }

    public static String getAndroid_ID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Gives an empty string instead of null when the setting is unset.
        return id == null ? "" : id;
    }

    /** 设备唯一标识：首次由 ANDROID_ID 派生（取不到时随机生成），之后从本地缓存读取 */
    public static String getUniqueID(Context context) {
        PreferencesHelper pref = new PreferencesHelper(context, "deviceId");
        // The cached value wins, so the id stays the same on later calls until this store is
        // cleared.
        String id = pref.getString("unique_id", "");
        if (id.isEmpty()) {
            String androidId = getAndroid_ID(context);
            // An empty ANDROID_ID, or that one fixed value, falls back to a random UUID. Any other
            // value gives a name-based UUID from the prefixed id, which is the same on every run
            // for that ANDROID_ID.
            id = androidId.isEmpty() || "9774d56d682e549c".equals(androidId)
                    ? UUID.randomUUID().toString()
                    : UUID.nameUUIDFromBytes(("ln_" + androidId).getBytes()).toString();
            pref.setString("unique_id", id);
        }
        return id;
    }

    public static boolean isDeviceRooted() {
        // Build tags containing test-keys count as rooted before any file is checked.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // The device counts as rooted if any one of these paths exists.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
                "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator(Context context) {
        // String.valueOf turns a null field into "null", so the startsWith and contains checks
        // below never throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String product = String.valueOf(Build.PRODUCT);
        String hardware = String.valueOf(Build.HARDWARE);
        // True as soon as any one marker matches, including the qemu kernel property read as 1.
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || model.contains("google_sdk") || model.contains("Emulator")
                || model.contains("Android SDK built for") || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || product.startsWith("sdk") || product.contains("emulator") || product.contains("simulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || "1".equals(CloudUtils.getSystemProperty("ro.kernel.qemu"));
    }

    /**
     * 安装包（sourceDir）文件的 MD5。compute 为 false 时只读上次的计算结果（可能为 ""），
     * 为 true 时计算（耗时，放在工作线程）并缓存；包文件变化后缓存失效。
     */
    public static String getSourceMd5(Context context, boolean compute) {
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            File apk = sourceDir == null ? null : new File(sourceDir);
            // No source path, or a path that is not a regular file, returns empty without touching
            // the cache.
            if (apk == null || !apk.isFile()) {
                return "";
            }
            // Length plus modification time keys the cache; for example, length 2048 and
            // lastModified 5000 give 2048_5000. A changed file gives a new key, so the old hash is
            // ignored.
            String stamp = apk.length() + "_" + apk.lastModified();
            PreferencesHelper pref = new PreferencesHelper(context, "ln_source");
            // A cached hash counts only when its stored stamp equals the current one.
            String cached = stamp.equals(pref.getString("stamp", "")) ? pref.getString("md5", "") : "";
            // Without compute, this returns whatever is cached, possibly empty. With compute, a
            // valid cached hash still skips reading the file.
            if (!compute || !cached.isEmpty()) {
                return cached;
            }
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(apk);
            try {
                // Reads 64 KiB at a time; read returns -1 at end of file, which ends the loop.
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                // Two lowercase hex digits per byte turn the 16-byte digest into 32 characters.
                // Locale.ROOT keeps the digits ASCII.
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            // The stamp and the hash are stored together, so a later call can trust this hash only
            // for this stamp.
            pref.setString("stamp", stamp);
            pref.setString("md5", sb.toString());
            return sb.toString();
        } catch (Exception e) {
            // Any lookup or I/O failure is logged and gives the empty string, the same as having
            // no file.
            LogUtil.e(TAG, "getSourceMd5 failed: " + e);
            return "";
        }
    }

    /** 按 pattern 解析日期为毫秒时间戳，失败返回 -1 */
    public static long changeDataToMs(String date, String pattern) {
        try {
            // Locale.ROOT keeps month and day names independent of the device language. A null
            // date or a text that does not fit the pattern ends in the catch.
            return new SimpleDateFormat(pattern, Locale.ROOT).parse(date.trim()).getTime();
        } catch (Exception e) {
            LogUtil.e(TAG, "changeDataToMs failed: " + date + " / " + pattern);
            return -1;
        }
    }

    /** "HH:mm" 或 "HH:mm:ss" 转为当天零点起的毫秒数，失败返回 -1 */
    public static long changeTimeToMs(String time) {
        try {
            // Worked example: "07:30" splits into 2 parts, giving h=7, m=30, s=0, so
            // (7*60+30)*60*1000 = 27,000,000 ms.
            String[] parts = time.trim().split(":");
            // One field, or more than three, is rejected; a non-number fails in parseInt and lands
            // in the catch.
            if (parts.length < 2 || parts.length > 3) {
                return -1;
            }
            int h = Integer.parseInt(parts[0]);
            int m = Integer.parseInt(parts[1]);
            int s = parts.length == 3 ? Integer.parseInt(parts[2]) : 0;
            if (h < 0 || h > 23 || m < 0 || m > 59 || s < 0 || s > 59) {
                return -1;
            }
            return ((h * 60L + m) * 60L + s) * 1000L;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 本地定时推送：在 [start, end] 日期范围内每天 pushTime（当天零点起的毫秒数）弹一条通知。
     * 用 AlarmManager 定下一次，NotifyReceiver 弹出后再定下一天。
     */
    public static void setNotification(Context context, String title, String content, long start, long end, long pushTime) {
        // Negative values stop scheduling. This includes the -1 from the parse helpers and a
        // missing extra in the receiver.
        if (start < 0 || end < 0 || pushTime < 0) {
            LogUtil.e(TAG, "setNotification: bad time, start=" + start + " end=" + end + " pushTime=" + pushTime);
            return;
        }
        long now = System.currentTimeMillis();
        Calendar day = Calendar.getInstance();
        // Starts from the later of start and now, cut back to local midnight of that day.
        day.setTimeInMillis(Math.max(start, now));
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Calendar trigger = (Calendar) day.clone();
        // pushTime is added in whole seconds, so parts below a second are dropped. For example,
        // 27,000,500 ms adds 27,000 s.
        trigger.add(Calendar.SECOND, (int) (pushTime / 1000));
        // If that day's slot is already past or is exactly now, both day and trigger move one day
        // on. For example, pushTime 08:00 with now 09:00 schedules 08:00 tomorrow.
        if (trigger.getTimeInMillis() <= now) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            trigger.add(Calendar.DAY_OF_MONTH, 1);
        }
        // The end test uses the trigger day's midnight. If end is that midnight or later, the
        // trigger on that day is still scheduled.
        if (day.getTimeInMillis() > end) {
            LogUtil.i(TAG, "setNotification: period over, nothing scheduled");
            return;
        }
        Intent intent = new Intent(context, NotifyReceiver.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("end", end);
        intent.putExtra("pushTime", pushTime);
        // The request code comes from title and content, so scheduling the same pair again
        // replaces its pending alarm through FLAG_UPDATE_CURRENT.
        int requestCode = (title + "|" + content).hashCode();
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, trigger.getTimeInMillis(), pi);
        LogUtil.i(TAG, "setNotification: next at " + trigger.getTime());
    }

    /** 弹出本地推送通知并定下一天的推送 */
    public static class NotifyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an id that already exists does not add a duplicate
                // channel.
                nm.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID, "Notice", NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, PUSH_CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            int icon = context.getApplicationInfo().icon;
            // Uses a platform icon when the app declares none (icon 0), since a notification needs
            // a small icon.
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                    .setContentTitle(title).setContentText(content).setAutoCancel(true);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // Tapping the notification opens the app's launch activity, if the app has one.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            // Uses the same hash as the alarm request code, so a repeated title and content pair
            // replaces its earlier notification.
            nm.notify((title + "|" + content).hashCode(), builder.build());
            // Reschedules from now with the same end and time. A missing extra reads as -1 and
            // ends the chain in setNotification.
            setNotification(context, title, content, System.currentTimeMillis(),
                    intent.getLongExtra("end", -1), intent.getLongExtra("pushTime", -1));
        }
    }
}
