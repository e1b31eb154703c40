/*
 * Collects device and app details into request parameters and posts them to the backend on a
 * background thread, storing the parsed reply in RewardData and passing it to the remote, dynamic
 * and asset-checksum parsers. loadAppInfo reads the manifest and strings file beside the assets
 * folder into info, which buildParams reads, so it must run before any parameters are built.
 */
package app.util;

import bridge.DialogManager;
import bridge.NetworkUtils;

import com.badlogic.gdx.Gdx;
import com.taltavik.riextensions.RewardData;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import app.bundles.AssetBundleManager;
import collections.HashObjectMap;
import logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Builds backend request parameters, fetches remote configs and reads the app info.
 */
public abstract class AppUtils {

    /**
     * Each pair is prefixed with '&', so {a: "x y"} gives "&a=x+y" and an empty map gives an empty
     * string; values go through string concatenation, and a pair whose encoding throws is skipped.
     */
    public static String encodeParams(HashObjectMap params) {
        String reqParam = "";
        Object[] keys = params.keys();
        for (int i = 0; i < keys.length; i++) {
            try {
                reqParam += "&" + URLEncoder.encode((String) keys[i], "UTF-8") + "="
                        + URLEncoder.encode(params.get((String) keys[i]) + "", "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return reqParam;
    }

    public static Map baseParams() {
        return buildParams(true);
    }

    public static AppInfo info;

    /**
     * installation_id is added only when non-null, and with requiresBundle the controller's
     * default params are merged last, replacing any fixed key they share.
     */
    public static Map buildParams(boolean requiresBundle) {
        Map params = new HashMap();
        params.put("platform", "android");
        params.put("appVersionName", info.versionName);
        params.put("buildType", "android");
        params.put("appVersion", info.versionCode);
        params.put("packageName", info.packageName);
        params.put("appName",info.appName);
        params.put("deviceUID", "" + DialogManager.controller.getDeviceUid());

        String installationId = DialogManager.controller.getInstallationId();
        if (installationId != null) {
            params.put("installation_id", "" + installationId);
        }

        if (requiresBundle) {
            params.putAll(DialogManager.controller.getDefaultParams());
        }

        return params;
    }

    /**
     * Call this method to fetch remote configs.
     */
    public static void fetchRemoteConfig() {
        // The request runs off the calling thread, so results reach RewardData later and every
        // failure ends in a printed stack trace rather than reaching the caller.
        new Thread(new Runnable() {
            public boolean running = true;

            @Override
            public void run() {
                try {
                    HashObjectMap request = new HashObjectMap();
                    Map reqParams = AppUtils.baseParams();
                    reqParams.putAll(DialogManager.getExtraParams());

                    // Null entries and entries with null keys are dropped before encoding.
                    for (Map.Entry<String, String> e : (Set<Map.Entry<String, String>>) reqParams.entrySet()) {
                        if (e != null && e.getKey() != null) {
                            request.put(e.getKey(), e.getValue());
                        }
                    }
                    String reqParam = encodeParams(request);
                    AssetBundleManager.BundleList bundleList = null;
                    // Bundle names and initialize=true are appended only when no shutdown is
                    // requested; otherwise bundleList stays null and checksum checking is skipped.
                    if (!AssetBundleManager.isShutdownRequested()) {
                        bundleList = AssetBundleManager.getBundleListWithZips();
                        reqParam += "&bundleName=" + bundleList.joinedNames;
                        reqParam += "&initialize=true";
                    }
                    String response = new NetworkUtils().post("https://backend.example/BackendManager/BackendManager.php", reqParam, 15000);  //Server call for fetch remote configs

                    // A null response leaves the previous responseJson in place, which the checks
                    // below then read.
                    if (response != null) {
                        RewardData.responseJson = new JSONObject(response);
                    }
                    try {
                        // The test-device flag is only ever switched on here, never back off.
                        if (RewardData.responseJson.has("isTestDevice") && RewardData.responseJson.getBoolean("isTestDevice")) {
                            RewardData.isTestDevice = true;
                            DialogManager.controller.setTestDevice(RewardData.isTestDevice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        RemoteConfigManager.parseNumericConfigs();
                        RemoteConfigManager.parseStringConfigs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (bundleList != null && RewardData.responseJson.has("remote_asset")) {
                        try {
                            JSONObject remote_asset = RewardData.responseJson.getJSONObject("remote_asset");
                            AssetBundleManager.verifyChecksums(bundleList.bundleNames, remote_asset, false);
                        } catch (Exception e) {
                            // A checksum failure is rethrown and caught by the outer handler,
                            // which skips dynamic config parsing and the response log.
                            throw new RuntimeException(e);
                        }
                    }
                    try {
                        RewardData.configList = new ArrayList<>();
                        DynamicConfigManager.parseConfigs(RewardData.responseJson);
                    } catch (Error e) {
                        e.printStackTrace();
                    }

                    Logger.log("Response " + response);
                } catch (Throwable er) {
                    er.printStackTrace();
                }
            }
        }).start();
    }

    public static void loadAppInfo() {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Secure processing is enabled and any DOCTYPE declaration makes parsing fail.
            dbFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            // The app root is the local storage path cut at its last separator plus "assets"; a
            // path without it makes substring throw, caught below, leaving info as it was.
            String manifestPath = Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "AndroidManifest.xml";

            File manifestFile = new File(manifestPath);
            Document doc = dBuilder.parse(manifestFile);
            doc.getDocumentElement().normalize();
            // info is replaced only after the manifest parses, so a failure reading strings.xml
            // leaves appName null on the new info.
            info = new AppInfo();
            info.versionCode = doc.getDocumentElement().getAttribute("android:versionCode");
            info.versionName = doc.getDocumentElement().getAttribute("android:versionName");
            info.packageName = doc.getDocumentElement().getAttribute("package");

            String stringPrefsFile = Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "res" + File.separator + "values" + File.separator + "strings.xml";

            File file = new File(stringPrefsFile);

            String line = "";
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {

                while ((line = br.readLine()) != null) {
                    if (line.contains("app_name")) {
                        // Takes the text between the last '">' and the last '</' of each line
                        // mentioning app_name, the last such line winning; <string
                        // name="app_name">Demo</string> gives Demo.
                        info.appName = line.substring(line.lastIndexOf("\">") + 2, line.lastIndexOf("</"));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class AppInfo {
        public final boolean initialized = true;

        public String appName;
        public String versionCode;
        public String versionName;
        public String packageName;
    }
}
