/*
 * Holds one recording session's device and app metadata instead of per-frame draw data. This
 * covers viewport size, app version, recording rate and buffer duration, a UTC start stamp, and
 * three rule numbers read from the extension config. Every inherited per-frame array is set to
 * null, and each public hash map starts empty.
 */
package com.taltavik.RIRecorder.dataContainers;

import com.taltavik.RIRecorder.utils.RecorderConfig;
import com.taltavik.riextensions.ExtensionManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceMetaDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 6829685098267757690L;

    public int viewPortWidth;
    public int viewPortHeight;
    public String appVersion;
    public HashMap<Integer, String> frameCountVsLevelMapping, frameCountVsFocusMapping, frameCountVsActivityMapping, frameCountVsExceptionMapping, frameCountVsViewMapping;
    public HashMap<Integer, Long> adDurationMapping;
    public HashMap<Integer, Long> focusDurationMapping;

    public HashMap<String, String> checksumMapping, bundleMapping;

    public HashMap<Integer, String> frameCountVsBackKeyMapping;
    public HashMap<Integer, Float> frameVsCamScaleMapping;
    public int FPS;
    public int RECORDING_DURATION_IN_SECONDS;
    public boolean levelRangeAssetsEnabled;

    public String sessionTimeStamp;
    public String sd_rule_remote_config;
    public String sd_rule_iap_pack;
    public String sd_rule_remoteAssets;

    /**
     * Takes height before width, the reverse of the field order, so callers must pass them in that
     * order.
     */
    public DeviceMetaDataContainer(int viewPortHeight, int viewPortWidth, String appVersion)
    {
        this.viewPortWidth = viewPortWidth;
        this.viewPortHeight = viewPortHeight;
        this.appVersion = appVersion;
        this.frameCountVsLevelMapping = new HashMap<>();
        this.frameCountVsFocusMapping = new HashMap<>();
        this.frameCountVsActivityMapping = new HashMap<>();
        this.frameCountVsExceptionMapping = new HashMap<>();
        this.frameCountVsViewMapping = new HashMap<>();
        this.adDurationMapping = new HashMap<>();
        this.focusDurationMapping = new HashMap<>();
        this.checksumMapping = new HashMap<>();
        this.bundleMapping = new HashMap<>();
        this.frameCountVsBackKeyMapping = new HashMap<>();
        this.frameVsCamScaleMapping = new HashMap<>();
        this.levelRangeAssetsEnabled = false;

        // With every per-frame array null, this container carries only the scalar fields and maps.
        this.resourceIndex = null; //Not used for meta data
        this.drawOrder = null;
        this.scaleY = null;
        this.scaleX = null;
        this.rotation = null;
        this.posY = null;
        this.posX = null;
        // Both values are copied from RecorderConfig at construction, so a later applyConfig
        // leaves this instance's values unchanged.
        this.FPS = RecorderConfig.RECORDING_FPS;
        this.RECORDING_DURATION_IN_SECONDS = RecorderConfig.RECORDING_BUFFER_DURATION;

        lastRecordedPath = null;
        lastRecordedView = null;

        try {
            // The fixed English locale and UTC keep the stamp independent of the device's language
            // and time zone; the stamp is year_month_day followed by 24-hour time.
            DateFormat data = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss", Locale.ENGLISH);
            data.setTimeZone(TimeZone.getTimeZone("UTC"));
            this.sessionTimeStamp = data.format(new Date(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Access to configJson is inside each try, so a null configJson also leaves the field null
        // and does not fail the constructor.
        try {
            // Each read has its own try. If a lookup throws, only that field is not read and
            // stays null.
            this.sd_rule_remote_config = ExtensionManager.configJson.getJSONObject("remote_config").getString("sd_rule_number");
        } catch (Exception e) {
            // Rule numbers are optional; missing entries are ignored
        }
        try {
            this.sd_rule_iap_pack = ExtensionManager.configJson.getJSONObject("iap_pack").getString("sd_rule_number");
        } catch (Exception e) {
            // Rule numbers are optional; missing entries are ignored
        }
        try {
            this.sd_rule_remoteAssets = ExtensionManager.configJson.getJSONObject("remote_asset").getString("sd_rule_number");
        } catch (Exception e) {
            // Rule numbers are optional; missing entries are ignored
        }

    }


    public String lastRecordedPath;
    public String lastRecordedView;
}
