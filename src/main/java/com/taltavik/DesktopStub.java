/*
 * Reads app details from the Android project files and sends the startup backend request for the
 * desktop build. loadAppInfo fills the static appInfo from AndroidManifest.xml and
 * res/values/strings.xml. buildParams dereferences appInfo, so loadAppInfo must run first.
 * sendBackendRequest merges those parameters with the extension's request parameters and encodes
 * them with buildQueryString. It then posts them to serverUrl on a background thread and passes
 * the JSON reply, in order, to the test-device flag, remote config, bundle checksum check and
 * dynamic config parser.
 */
package com.taltavik;

import com.badlogic.gdx.Gdx;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class DesktopStub {
    /**
     * Set by loadAppInfo and null until that succeeds; buildParams reads it without a null check.
     */
    public static AppInfo appInfo;
    /**
     * Base address of the backend and asset-bundle servers: the system property "server.url",
     * by default this machine.
     */
    public static String serverUrl = System.getProperty("server.url", "http://127.0.0.1:8080");

    /**
     * URL-encodes every key and value as UTF-8 and joins them as "&key=value", so a non-empty
     * result always starts with "&" and an empty dictionary gives an empty string. Each value is
     * concatenated to a string first, so null is sent as "null". A pair whose cast or encoding
     * fails is printed and left out, and the other pairs continue. Example: {a: "x y"} gives
     * "&a=x+y".
     */
    public static String buildQueryString(DictionaryKeyValue dict) {
        String out = "";
        Object[] keySet = dict.getAllKeys();

        for (int i = 0; i < keySet.length; i++) {
            try {
                out = out + "&" + URLEncoder.encode((String) keySet[i], "UTF-8") + "="
                        + URLEncoder.encode(dict.get((String) keySet[i]) + "", "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Same as buildParams(true): the base fields plus the platform's global parameters.
     */
    public static Map getDefaultParams() {
        return buildParams(true);
    }

    /**
     * platform and buildType are always "android". Keys from getGlobalParams are merged last, so
     * they replace any base field with the same name.
     */
    public static Map buildParams(boolean addGlobals) {
        String _PLATFORM = "android";

        Map map = new HashMap();

        map.put("platform", _PLATFORM);
        map.put("appVersionName", appInfo.versionName);
        map.put("buildType", "android");
        map.put("appVersion", appInfo.versionCode);
        map.put("packageName", appInfo.packageName);
        map.put("appName", appInfo.appName);
        // The concatenation turns a null UID into the text "null".
        map.put("deviceUID", ExtensionGDX.platform.getDeviceUID() + "");

        // installation_id is sent only when the platform reports one.
        String installID = ExtensionGDX.platform.getInstallationId();
        if (installID != null)
            map.put("installation_id", "" + installID);

        if (addGlobals)
            map.putAll(ExtensionGDX.platform.getGlobalParams());

        return map;
    }

    /**
     * Runs the whole exchange on a new thread and returns at once, so the results in
     * ExtensionManager's static fields are not ready when this call returns. Any throwable that
     * escapes a step is printed and ends the thread.
     */
    public static void sendBackendRequest() {
        new Thread(new Runnable() {
            public boolean started = true;

            @Override
            public void run() {
                try {
                    String parameterString = null;
                    AssetsBundleManager.BundlesMetaData metaData = null;

                    DictionaryKeyValue typedDict = new DictionaryKeyValue();
                    Map headersMap = DesktopStub.getDefaultParams();
                    // Request parameters are added after the defaults and overwrite them on equal
                    // keys.
                    headersMap.putAll(ExtensionGDX.getRequestParams());

                    Set set = headersMap.entrySet();
                    Iterator it = set.iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();

                        // Entries with a null key are dropped. Values are cast to String, so a
                        // value of another type throws and ends the request through the outer
                        // catch.
                        if (entry != null && entry.getKey() != null)
                            typedDict.put((String) entry.getKey(), (String) entry.getValue());
                    }
                    parameterString = DesktopStub.buildQueryString(typedDict);

                    // Bundle data is sent only while the bundle manager is idle. Otherwise
                    // metaData stays null and the checksum step below is skipped. The bundle list
                    // is appended without URL encoding.
                    if (!AssetsBundleManager.isBusy()) {
                        metaData = AssetsBundleManager.getBundlesMetaData();
                        parameterString += "&bundleName=" + metaData.bundleList;
                        parameterString += "&initialize=true";
                    }

                    PlatformService service = new PlatformService();
                    String response = service.sendRequest(serverUrl + "/BackendManager/BackendManager.php",
                            parameterString, 15000);
                    // A null response leaves backendResponse as it was, so the steps below read
                    // any earlier response.
                    if (response != null)
                        ExtensionManager.backendResponse = new JSONObject(response);

                    try {
                        // The flag is only switched on here, never back off.
                        if (ExtensionManager.backendResponse.has("isTestDevice") && ExtensionManager.backendResponse.getBoolean("isTestDevice")) {
                            ExtensionManager.isTestDevice = true;
                            ExtensionGDX.platform.setTestDevice(ExtensionManager.isTestDevice);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Config is loaded from the response before it is applied. A failure in either
                    // step is printed and the flow continues.
                    try {
                        RemoteConfigManager.loadFromBackend();
                        RemoteConfigManager.applyConfig();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (metaData != null && ExtensionManager.backendResponse.has("remote_asset")) {
                        try {
                            JSONObject jsonRemoteAsset = ExtensionManager.backendResponse.getJSONObject("remote_asset");

                            AssetsBundleManager.verifyChecksums(metaData.bundleNames, jsonRemoteAsset, false);
                        } catch (Exception e) {
                            // Rethrowing sends a checksum failure to the outer catch, which skips
                            // the dynamic config parsing and the log below.
                            throw new RuntimeException(e);
                        }
                    }

                    try {
                        // Parsing starts from a new empty list. Only Errors are caught here; an
                        // Exception reaches the outer catch.
                        ExtensionManager.dynamicConfigs = new ArrayList<>();
                        DynamicConfigManager.parseConfig(ExtensionManager.backendResponse);
                    } catch (Error err) {
                        err.printStackTrace();
                    }

                    Debug.log("Response " + response);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Both files are found by cutting the local storage path at its last File.separator + "assets"
     * and appending the file's relative path. Example: "/game/android/assets/" becomes
     * "/game/android/AndroidManifest.xml". If the path has no such segment, substring throws. Any
     * failure before appInfo is created leaves its earlier value in place. A failure in
     * strings.xml alone leaves the manifest fields set and appName null.
     */
    public static void loadAppInfo() {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // reject DOCTYPE declarations so no external entities are resolved
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            String xmlPath = Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "AndroidManifest.xml";

            File fXmlFile = new File(xmlPath);
            Document doc = dBuilder.parse(fXmlFile);

            doc.getDocumentElement().normalize();

            appInfo = new AppInfo();
            // Read by their prefixed attribute names from the root manifest element.
            appInfo.versionCode = doc.getDocumentElement().getAttribute("android:versionCode");
            appInfo.versionName = doc.getDocumentElement().getAttribute("android:versionName");
            appInfo.packageName = doc.getDocumentElement().getAttribute("package");

            fXmlFile = new File(Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator +
                    "res" + File.separator + "values" + File.separator + "strings.xml");

            try (BufferedReader br = new BufferedReader(new FileReader(fXmlFile))) {
                String currentLine;
                while ((currentLine = br.readLine()) != null) {
                    // Every line containing app_name matches, and the last one wins. The name is
                    // the text between the last "> and the last </. Example: <string
                    // name="app_name">Runner</string> gives "Runner".
                    if (currentLine.contains("app_name")) {
                        appInfo.appName = currentLine.substring(currentLine.lastIndexOf("\">") + 2, currentLine.lastIndexOf("</"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the manifest and strings.xml values; isValid is true for every constructed instance.
     */
    public static class AppInfo {
        public String packageName;
        public String versionCode;
        public String versionName;
        public String appName;
        public final boolean isValid;

        public AppInfo() {
            isValid = true;
        }
    }
}
