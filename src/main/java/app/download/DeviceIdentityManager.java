/*
 * Sets up device identity and the network client when constructed. It reads the two-way
 * authentication flag from resources, resets the shared ClientCache and requests a client
 * configured from that flag, then makes sure a device ID exists. The ID is kept both in shared
 * preferences and in a file under the public DCIM folder, so either copy can restore the other.
 */
package app.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dorbenia.mybusiness.sas.R;
import com.dorbenia.mybusiness.util.network.ClientCache;
import com.dorbenia.mybusiness.util.network.ClientConfig;

public class DeviceIdentityManager {
    public static String DEVICE_ID_KEY = "deviceId";
    public Context context;

    public DeviceIdentityManager(Context context) {
        this.context = context;
        // Field initializers run before the constructor body, so this resource value replaces the
        // default of true declared further down.
        bidirectionalAuth = context.getResources().getBoolean(R.bool.bidirectional_authentication);
        DeviceIdentityManager.initialize(context);
        ClientCache clientCache = ClientCache.getInstance();
        clientCache.disposeAll();
        clientCache.clear();
        clientCache.onNetworkStateChanged(bidirectionalAuth);
        clientCache.obtainClient(buildDeviceInfo());
        DeviceIdentityManager.resolveDeviceId(context);
    }

    public boolean bidirectionalAuth = true;

    private ClientConfig buildDeviceInfo() {
        ClientConfig deviceInfo = new ClientConfig();
        deviceInfo.context = context;
        deviceInfo.useSsl = bidirectionalAuth;
        deviceInfo.serverName = null;
        return deviceInfo;
    }

    /**
     * 获取唯一标识符
     */
    public static String resolveDeviceId(Context context) {
        // Lookup order is preferences, then the DCIM file, then a freshly computed hashed ID.
        // isEmptyDisk can only become true when the preference was also empty, so a stored
        // preference means the file is neither read nor rewritten.
        String deviceId = PrefsUtil.getString(context, DEVICE_ID_KEY, "");
        boolean isEmptyPref = false;
        boolean isEmptyDisk = false;
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = FileUtil.readFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), "demoapp".hashCode() + ".vir");
            isEmptyPref = true;
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceIds.getHashedDeviceId(context);
            isEmptyDisk = true;
        }
        persistDeviceId(context, isEmptyPref, isEmptyDisk, deviceId);
        return deviceId;
    }

    public static void persistDeviceId(Context context, boolean isEmptyPref, boolean isEmptyDisk, String deviceId) {
        //如果本地数据为空则存储起来
        if (isEmptyPref) {
            PrefsUtil.putString(context, DEVICE_ID_KEY, deviceId);
        }
        if (isEmptyDisk) {
            FileUtil.writeFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(), "demoapp".hashCode() + ".vir", deviceId);
        }
    }

    public static void initialize(Context context) {
    }
}
