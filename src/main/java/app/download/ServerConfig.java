/*
 * Mutable static settings: backend base URL, bundled start page URL and an authentication flag.
 */
package app.download;

public class ServerConfig {

    public static String serverUrl = "http://192.168.1.108:8084/";
    public static String assetIndexUrl = "file:///android_asset/dist/index.html";


    public static boolean authEnabled = false;
}
