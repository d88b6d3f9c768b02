/*
 * Derives a device identifier from the first non-blank source among Android ID, build serial,
 * Wi-Fi MAC address and a random UUID, and returns it as an MD5 hex digest. getHashedDeviceId
 * calls computeDeviceId, which already hashes once, and then hashes that result again.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceIds {

    /* 获取设备的系列号 */

    public static String getSerial() {

        return Build.SERIAL;

    }
    /* 获取设备ID */

    @SuppressLint("HardwareIds")

    public static String getAndroidId(Context context) {

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }


    /**
     * True for null, empty or whitespace-only strings, so a value like "  " counts as missing.
     */
    private static boolean isBlank(String str) {

        if (str == null) {

            return true;

        }

        if (str.trim().length() == 0) {

            return true;

        }

        return false;

    }

    /*生成随机UUID 作为设备的唯一标识符*/

    public static String randomUuid() {

        return UUID.randomUUID().toString();

    }

    private static String computeDeviceId(Context context) {

        //用于生成最终的设备唯一码

        String id = getAndroidId(context);

        //如果获取到的ID 为空则获取设备的系列号

        if (isBlank(id)) {

            id = getSerial();

        }

        //如果也获取不到设备系列号，则获取设备的 WLAN MAC Address设备标识符

        if (isBlank(id)) {

            id = getWifiId(context);

        }

        //如果还是获取不到则使用随机标识码

        if (isBlank(id)) {

            // Reached only when every hardware source is blank; a new UUID is drawn on each call,
            // so the result stays stable only if the caller stores it.
            id = randomUuid();

        }

        try {

            return md5(id);

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

            // If MD5 is unavailable, a random UUID is returned instead of the raw source value.
            return randomUuid();

        }

    }


    private static String md5(String string) throws NoSuchAlgorithmException {

        MessageDigest md = MessageDigest.getInstance("MD5");

        byte[] bytes = md.digest(string.getBytes());

        StringBuilder result = new StringBuilder();

        for (byte b : bytes) {

            // Masking with 0xff turns a signed byte such as -16 into 240, giving "f0" instead of a
            // negative value; a byte of 10 gives "a" and gets a leading 0, so each byte yields two
            // characters and the digest is 32 characters long.
            String temp = Integer.toHexString(b & 0xff);

            if (temp.length() < 2) {

                result.append(0);

            }

            result.append(temp);

        }

        return result.toString();

    }


    /*获取设备的 WLAN MAC Address设备标识符*/

    @SuppressLint({"HardwareIds", "MissingPermission"})

    public static String getWifiId(Context context) {

        StringBuilder sb = new StringBuilder();

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifi.getConnectionInfo();

        String wifiMac = info.getMacAddress();

        if (!isBlank(wifiMac)) {

            // The MAC is prefixed with "wifi"; null is returned when no MAC is available, so
            // computeDeviceId moves on to the UUID.
            sb.append("wifi");

            sb.append(wifiMac);

            return sb.toString();

        }

        return null;

    }

    /*使用上述的方法 获取设备的的唯一标识符*/

    public static String getHashedDeviceId(Context context) {

        String id = computeDeviceId(context);

        try {

            // The input is already a digest, so this hashes a hash and the result is still 32 hex
            // characters; on failure the once-hashed value is returned.
            return md5(id);

        } catch (NoSuchAlgorithmException e) {

            e.printStackTrace();

        }

        return id;

    }


}
