/*
 * Keeps a process-wide, all-static registry that maps asset file paths to named bundles. It
 * records in preferences which bundles are extracted under "assets_bundles_extracted" and with
 * which checksum. A missing bundle is fetched from an internal zip, then a local zip, then a
 * server download checked by MD5. The runtime path runs from initialize, which loads names,
 * checksums and buffers from preferences and the default list, through toBundleName and
 * isPreloaded lookups to preloadBundleInternal and downloadWithRetries on executors or threads,
 * and finishPreload posts results to the render thread. Preferences go to cloud or local storage
 * depending on NetworkUtils.isOnline. A separate build path, buildBundles, groups source files by
 * bundle, zips them, writes the checksum list and server JSON, and then ends the process.
 */
package app.bundles;

import core.ArrayUtil;
import core.AssetListFiles;
import core.BundleDownloader;
import core.DialogButton;
import core.DialogManager;
import core.NetworkUtils;
import core.PreloadTimer;

import analytics.Analytics;

import device.DeviceConfig;

import network.NetworkConfig;

import utils.AppConfig;
import utils.AppUtils;
import utils.Logger;

import collections.ConcurrentObjectMap;
import collections.HashObjectMap;
import collections.ObjectList;
import collections.ObjectMap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.riextensions.StorageUtils;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so this state is shared by all callers and threads in the process, and a
 * second initialize replaces it for everyone.
 */
public abstract class AssetBundleManager {
    /**
     * Entries are matched as path fragments by toBundleName; an entry ending in "/" is a directory
     * bundle in which each file becomes its own bundle.
     */
    public static String[] bundleNames;
    public static String[] folderBundles;
    public static String[] assetFiles;
    public static String[] ignoredFiles;


    /**
     * A view id waiting for the next missing bundle; -1 means none, and preloadFromCache consumes
     * it once and resets it to -1.
     */
    public static int pendingViewId;
    /**
     * Each is a single-thread executor, so tasks on one of them run in submit order:
     * downloadExecutor runs chain downloads, mainExecutor runs deletions queued by finishPreload,
     * and fileExecutor runs the delayed zip deletions.
     */
    public static ExecutorService mainExecutor, downloadExecutor, fileExecutor;
    public static ObjectList pendingBundles;
    /**
     * Generation number persisted under CACHE_COUNTER; bundle use entries are stamped with it, and
     * cleanupBundles treats entries two or more generations old as eviction candidates.
     */
    public static long cacheCounter;
    public static HashObjectMap pendingViewIds = new HashObjectMap(); // bundle -> viewId
    public static HashObjectMap pendingGameViews = new HashObjectMap(); // bundle -> GameView
    /**
     * Preference key whose value has the form "name,checksum|name,checksum", written by the save
     * methods and parsed in initialize.
     */
    public static String preloadedBundlesKey = "preloaded_assets_bundles";
    public static String bundleHistoryKey = "background_preloaded_bundles_history";
    public static String manifestJson;
    public static NetJavaImpl netClient;
    public static ObjectList loadedBundles = new ObjectList();
    public static String pendingAlias = "";
    /**
     * Bundle name to checksum of the extracted copy; a key being present is what isPreloaded
     * means, and a non-null map also makes isInitialized report true.
     */
    public static ConcurrentObjectMap checksumStore;
    /**
     * File path to Boolean.TRUE for files known to exist in internal storage; only positive
     * results are stored, and the map is cleared once it grows past 150 entries.
     */
    public static ObjectMap missingFileCache;
    /**
     * False from initialize until verifyChecksums finishes; the offline preload thread waits on
     * it.
     */
    public static boolean ready = true;
    public static boolean initialized = false;
    /**
     * Bundles in access order with the most recent at the end; setLastAccessed moves a bundle to
     * the end and persists the list.
     */
    public static ObjectList accessBuffer;
    /**
     * Bundles whose extracted copy was deleted; an entry is removed again when the bundle finishes
     * preloading.
     */
    public static ObjectList deleteBuffer;
    public static ObjectList backgroundHistory; // bundles which were downloaded in the background
    /**
     * Bundle to preload id; an entry here stops preloadBundleInternal from starting a second load
     * of the same bundle.
     */
    public static HashObjectMap preloadingBundles;
    /**
     * Bundles a foreground caller is waiting for, including background loads promoted by a later
     * foreground request; this decides view switching and failure reporting in
     * downloadWithRetries.
     */
    public static HashObjectMap foregroundBundles;
    public static HashObjectMap downloadHandles;
    /**
     * Key is "name.zip", value is the array of "name.zip" entries that buildChains places after
     * it.
     */
    public static HashObjectMap chainedBundles;
    /**
     * Checksums from the default bundle list that ships with the app; a store entry equal to its
     * value here means the extracted copy matches the shipped one.
     */
    public static HashObjectMap checksums;
    public static String lastAccessed;
    public static boolean shutdownRequested;
    public static int chainSize = 10;
    /**
     * Cache limits in megabytes compared with the storage folder size; getMaxCacheSize picks the
     * second one on tablets.
     */
    public static float maxCacheSize = 200F;
    public static int maxCacheSizeAlt = 200;
    /**
     * One-shot gate: notifyDownloadFailed clears it before showing a failure, and
     * showDownloadFailure sets it again, so at most one failure message is in flight.
     */
    public static boolean showFailureDialog = true;
    public static ObjectList extraBundlePaths = new ObjectList();


    /**
     * The order matters: the name arrays must be loaded before the default list is seeded, the
     * preference entries overwrite the seeded checksums, and the merged store is written back
     * last.
     */
    public static void initialize() {
        initNetClient();
        missingFileCache = new ObjectMap();
        ready = false;
        checksums = new HashObjectMap();
        bundleNames = DialogManager.gameController.getBundleNames();
        folderBundles = DialogManager.gameController.getFolderBundles();
        assetFiles = DialogManager.gameController.getAssetFiles();
        ignoredFiles = DialogManager.gameController.getIgnoredFiles();
        // When offline, getPref and setPref use local preferences, so any cloud value that differs
        // from its default is copied to the local store and removed from the cloud first.
        if(!NetworkUtils.isOnline()) {
            migratePref("CACHE_COUNTER", "0");
            migratePref(preloadedBundlesKey, null);
            migratePref("delete_buffer", "");
            migratePref("access_buffer", "");
            migratePref("bundle_cache_counter", "");
            migratePref(bundleHistoryKey, "");
        }
        cacheCounter = Integer.parseInt(getPref("CACHE_COUNTER", "0"));
        BundleDownloader.enabled = false;
        showFailureDialog = true;
        loadedBundles = new ObjectList();
        foregroundBundles = new HashObjectMap();
        checksumStore = new ConcurrentObjectMap();
        preloadingBundles = new HashObjectMap();
        downloadHandles = new HashObjectMap();
        chainedBundles = new HashObjectMap();
        backgroundHistory = new ObjectList();
        // shutdownNow on the old executors drops their queued tasks and interrupts running ones,
        // so a re-initialize does not keep work aimed at the old maps.
        try{
            if(mainExecutor != null && !mainExecutor.isShutdown()) mainExecutor.shutdownNow();
        } catch(Exception e){
            e.printStackTrace();
        }
        mainExecutor = Executors.newSingleThreadExecutor();
        if(downloadExecutor != null){
            try{
                downloadExecutor.shutdownNow();
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        downloadExecutor = Executors.newSingleThreadExecutor();
        if(fileExecutor != null) fileExecutor.shutdownNow();
        fileExecutor = Executors.newSingleThreadExecutor();
        // The store was just recreated empty, so isPreloaded is false for every listed bundle and
        // each one is recorded in both maps with its default checksum; shipped bundles therefore
        // count as preloaded.
        if(folderBundles != null && folderBundles.length > 0){
            HashObjectMap assetListFiles = AssetListFiles.load("default_assets_bundles_list.txt");
            Object keys[] = assetListFiles.keys();
            for(int i = 0; i < keys.length; i++){
                String bundle = (String) keys[i];
                if(!isPreloaded(bundle)){
                    checksums.put(bundle, (String) assetListFiles.get(bundle));
                    putChecksum(bundle, (String) assetListFiles.get(bundle));
                }
            }
        }
        // Saved entries are restored only while the extracted folder exists;
        // "Menu,ab12|Scene_1,cd34" gives two puts that replace the seeded values, and an entry
        // without a comma is skipped.
        String preloadedBundlesPref = getPref(preloadedBundlesKey, null);
        if(preloadedBundlesPref != null && Gdx.files.local("assets_bundles_extracted").exists()){
            String[] bundleEntries = ArrayUtil.split(preloadedBundlesPref, "\\|");
            if(bundleEntries.length > 0){
                for(int i = 0; i < bundleEntries.length; i++){
                    String[] bundleEntry = ArrayUtil.split(bundleEntries[i], ",");
                    if(1 < bundleEntry.length){
                        String bundleName = bundleEntry[1];
                        putChecksum(bundleEntry[0], bundleName);
                    }
                }
            }
        }
        loadDeleteBuffer();
        loadAccessBuffer();
        loadBackgroundHistory();
        saveChecksumNames();
        initialized = true;
    }
    public static void initNetClient(){
        if(netClient == null) netClient = new NetJavaImpl(20);
    }

    public static void putChecksum(String fileName, String fileLocation){
        checksumStore.put(fileName, fileLocation);
    }
    /**
     * Entries are added through addToBackgroundHistory, so names not in assetFiles are dropped;
     * the list itself is created by initialize and is not cleared here.
     */
    public static void loadBackgroundHistory(){
        try{
            String dataPreloadedBundles = getPref(bundleHistoryKey, "");
            if(dataPreloadedBundles != null){
                String[] items = dataPreloadedBundles.replace(" ", "").split(",");
                for(int i = 0; i < items.length; i++){
                    addToBackgroundHistory(items[i]);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Spaces are removed before splitting and duplicates are skipped; an empty preference leaves a
     * single empty-string element in the list.
     */
    public static void loadDeleteBuffer(){
        try{
            deleteBuffer = new ObjectList();
            String deleteBufferPref = getPref("delete_buffer", "");
            if(deleteBufferPref != null){
                String[] b = deleteBufferPref.replace(" ", "").split(",");
                for(int i = 0; i < b.length; i++){
                    if(!deleteBuffer.contains(b[i])) deleteBuffer.add(b[i]);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    public static void loadAccessBuffer(){
        try{
            accessBuffer = new ObjectList();
            String accessBufferPref = getPref("access_buffer", "");
            if(accessBufferPref != null){
                String[] b = accessBufferPref.replace(" ", "").split(",");
                for(int i = 0; i < b.length; i++){
                    if(!accessBuffer.contains(b[i])) accessBuffer.add(b[i]);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    public static void saveHistoryNow(){
        saveBackgroundHistory();
    }
    public static boolean isNotInHistory(String bundle){
        return !backgroundHistory.contains(bundle);
    }
    /**
     * The list is written back as "a,b,c" by stripping the brackets and spaces from its toString,
     * which is the format the load methods split.
     */
    public static void removeFromDeleteBuffer(String string){
        try{
            deleteBuffer.remove(string);
            String s = deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", "");
            setPref("delete_buffer", s);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * This is true as soon as checksumStore exists, even while initialize is still running;
     * resetState clears both conditions so the next lookup reinitializes.
     */
    public static boolean isInitialized(){
        return initialized || checksumStore != null;
    }
    /**
     * The extracted copy is returned when the bundle is preloaded with a checksum different from
     * the shipped one and the file exists. A lookup failure in that comparison also prefers the
     * extracted copy. Otherwise the internal file is returned if it is cached as present or exists
     * now, and the extracted path is returned if not. Example: a bundle "ui_menu" stored with "x1"
     * against a default "x0" resolves "ui/menu/bg.png" to the extracted folder when that file is
     * there.
     */
    public static FileHandle resolveAssetFile(String fileName){
        if(!isInitialized()) initialize();
        String pref = toBundleName(fileName);
        if(pref != null && isPreloaded(pref)){
            try{
                String bundleName1 = (String) checksumStore.get(pref);
                String bundleName2 = (String) checksums.get(pref);
                if(!bundleName1.equals(bundleName2)){
                    // checksum changed: prefer the extracted copy
                    FileHandle file = Gdx.files.local("assets_bundles_extracted/" + fileName);
                    if(file.exists()) return file;
                }
            } catch(Exception e){
                FileHandle file = Gdx.files.local("assets_bundles_extracted/" + fileName);
                if(file.exists()) return file;
            }
        }

        FileHandle fileHandle = Gdx.files.internal(fileName);
        // The default argument is evaluated on every call, so the cache only saves work for
        // callers that read it; a cached TRUE wins over the real check.
        if(!(Boolean) missingFileCache.getOrDefault(fileHandle.path(), fileHandle.exists())){
            fileHandle = Gdx.files.local("assets_bundles_extracted/" + fileName);
        }
        return fileHandle;
    }
    public static boolean isAssetAvailable(String fileName){
        return checkAssetExists(fileName, null);
    }
    /**
     * True means the asset cannot be used yet: either it is missing from internal storage and
     * belongs to no bundle, or its bundle was not preloaded and a load has started.
     */
    public static boolean checkAssetExists(String fileName, HashMap additionalParamsMap){
        return ensureAssetAvailable(fileName, additionalParamsMap, null);
    }
    /**
     * Paths with no bundle, or ignored by FileMover, are checked against internal storage only; a
     * miss sets "fileNotFound" in the caller's map when one is given.
     */
    public static boolean ensureAssetAvailable(String fileName, HashMap additionalParamsMap, JsonValue additionalParams){
        if(!isInitialized()) initialize();
        String bundle = toBundleName(fileName);
        if(bundle == null || FileMover.isIgnored(fileName)){
            FileHandle fileHandle = Gdx.files.internal(fileName);
            if(fileHandle.exists()){
                if(missingFileCache.size() > 150) missingFileCache.clear();
                missingFileCache.put(fileHandle.path(), Boolean.TRUE);
                return false;
            } else{
                if(Logger.enabled) System.out.println("[ABM-E] This file is missing from bundles please add it: " + fileName);
                if(additionalParamsMap != null) additionalParamsMap.put("fileNotFound", "true");
                return true;
            }
        } else return preloadFromCache(bundle, additionalParams);
    }
    /**
     * Returns true when the bundle is not preloaded and a load was started, and false when it is
     * preloaded. A chain download is queued on downloadExecutor in both cases.
     */
    public static boolean preloadFromCache(String bundle, JsonValue additionalParams){
        setLastAccessed(bundle);
        // Converts a bundle name back to its folder: "ui_menu" becomes "ui/menu", while
        // "Scene_Level1" becomes "Scene/Level1" and then "Scene_Level1" again, because scene
        // folders keep the underscore.
        boolean isMissing = !Gdx.files.local("assets_bundles_extracted/" + bundle.replace("_", "/").replace("Scene/",
                "Scene_")).exists();
        // The extracted folder is gone but a checksum is still recorded. The record is kept only
        // when it equals the shipped default, because internal assets then serve the files;
        // otherwise it is removed and persisted so the bundle is fetched again.
        if(isMissing && isPreloaded(bundle)){
            // extracted files are gone: drop the stored checksum unless it still matches
            if(checksums.containsKey(bundle)){
                try{
                    if(!((String) checksumStore.get(bundle)).equals((String) checksums.get(bundle))){
                        removeChecksumAndSave(bundle);
                    }
                } catch(Exception e){
                    removeChecksumAndSave(bundle);
                }
            } else{
                removeChecksumAndSave(bundle);
            }
        }
        // A missing bundle is registered with the waiting view, if any, and that registration
        // starts a foreground asynchronous preload; the pending view id is consumed so the next
        // miss does not reuse it.
        if(!isPreloaded(bundle)){
            if(pendingViewId != -1){
                registerBundleView(bundle, pendingViewId, DialogManager.gameController.getCurrentView(), true, additionalParams);
                pendingViewId = -1;
                DialogManager.gameController.resetPendingView();
            } else{
                registerBundleView(bundle, -1, null, true, additionalParams);
            }
            downloadExecutor.submit(new Runnable() {
                @Override public void run() {
                    downloadChainAsync(bundle);
                }
            });
            return true;
        } else{
            downloadExecutor.submit(new Runnable() {
                @Override public void run() {
                    downloadChainAsync(bundle);
                }
            });
            return false;
        }
    }
    /**
     * keys() and values() are paired by index. Example: {A:x, B:y} becomes "A,x|B,y" after the
     * trailing "|" is cut off, and an empty store writes an empty value.
     */
    public static void removeChecksumAndSave(String bundle){
        removeChecksum(bundle);
        Object[] keys = checksumStore.keys();
        Object[] values = checksumStore.values();
        String preloadedBundlesValue = "";
        for(int i = 0; i < keys.length; i++){
            String value = i < values.length ? values[i].toString() : "";
            preloadedBundlesValue += keys[i] + "," + value + "|";
        }
        if(preloadedBundlesValue.length() == 0){
            setPref(preloadedBundlesKey, "");
        } else{
            setPref(preloadedBundlesKey, preloadedBundlesValue.substring(0, preloadedBundlesValue.length() - 1));
        }
    }
    public static void removeChecksum(String bundle){
        checksumStore.remove(bundle);
    }
    /**
     * Build-time entry point that ends the process both on a naming error and after success. Names
     * must not contain "_" because "_" stands for "/" in bundle names and is turned back into a
     * path in preloadFromCache and deleteBundle. The steps run in order: collect, find empty
     * bundles, package (which moves the source files), remove empty folders, write the server
     * JSON, and print the chains.
     */
    public static void buildBundles(String bundleDirectory, String gcloudLinkFilePath) throws IOException{
        bundleNames = DialogManager.gameController.getBundleNames();
        boolean error = false;
        for(int i = 0; i < bundleNames.length; i++){
            if(bundleNames[i].contains("_")){
                if(!error){
                    if(Logger.enabled) System.out.println("[ABM-E] OPS!!! BUNDLE NAME CANNOT HAVE UNDERSCORE ( _ ) ");
                    error = true;
                }
                if(Logger.enabled) System.out.println("[ABM-E] Check:  " + bundleNames[i]);
            }
        }
        if(error){
            System.exit(0);
            return;
        }
        assetFiles = DialogManager.gameController.getAssetFiles();
        folderBundles = DialogManager.gameController.getFolderBundles();
        ignoredFiles = DialogManager.gameController.getIgnoredFiles();
        if(Logger.enabled) System.out.println("[ABM-E] ********************** Creating assetsBundles ***");
        if(Logger.enabled) System.out.println("[ABM-E] **********************************************************************");
        HashObjectMap bundles = new HashObjectMap();
        collectBundleFiles(bundleDirectory, bundles);
        ArrayList emptyfiles = findEmptyBundles(bundles);
        packageBundles(bundleDirectory, bundles);
        removeEmptyDirs(bundleDirectory);
        writeServerJson(bundleDirectory, emptyfiles, gcloudLinkFilePath);
        printChainedBundles(bundleDirectory);
        System.exit(0);
    }
    /**
     * The move happens only when the cloud value exists and differs from defaultVal, so a cloud
     * value equal to the default stays where it is.
     */
    public static void migratePref(String key, String defaultVal){
        String cloudPref = DialogManager.getCloudPref(key, defaultVal);
        if(cloudPref != null && !cloudPref.equals(defaultVal)){
            AppUtils.setLocalPref("com.taltavik.non_cloud_prefs", key, cloudPref);
            DialogManager.removeCloudPref(key);
        }
    }
    /**
     * The path is normalized to forward slashes without leading or trailing "/". bundleNames are
     * tried first, then folderBundles, then extraBundlePaths, and the first match wins, so array
     * order matters. A match must end at the end of the path, a space or "/", so "ui/menu" accepts
     * "assets/ui/menu/bg.png" and returns "ui_menu" but skips "ui/menuExtra/bg.png". Only the
     * first occurrence of each name is tested. Paths inside the extracted folder give null.
     */
    public static String toBundleName(String fileName){
        // converts the file path to bundle name
        fileName = fileName.replace('\\', '/');
        if(fileName.startsWith("/",0)) fileName = fileName.substring(1);
        if(fileName.endsWith("/")) fileName = fileName.substring(0, fileName.length() - 1);
        if(!fileName.contains("assets_bundles_extracted")){
            for(int i = 0; i < bundleNames.length; i++){
                if(fileName.contains(bundleNames[i])){
                    int p = fileName.indexOf(bundleNames[i]) + bundleNames[i].length();
                    if(!(p == fileName.length() || fileName.charAt(p) == ' ' || fileName.charAt(p) == '/' || bundleNames[i].endsWith("/"))){
                        continue;
                    }
                    // For a directory bundle "levels/", the path "levels/l1.png" gives "levels/" +
                    // "l1.png" and so the bundle "levels_l1.png".
                    if(bundleNames[i].endsWith("/")){ // directory bundle
                        return (bundleNames[i] + fileName.substring(fileName.lastIndexOf("/") + 1)).replace("/",
                                "_");
                    }
                    return bundleNames[i].replace("/", "_");
                }
            }
            for(int i = 0; i < folderBundles.length; i++){
                if(fileName.contains(folderBundles[i])){
                    int p = fileName.indexOf(folderBundles[i]) + folderBundles[i].length();
                    if(!(p == fileName.length() || fileName.charAt(p) == ' ' || fileName.charAt(p) == '/')){
                        continue;
                    }
                    if(folderBundles[i].endsWith("/")){ // directory bundle
                        return (folderBundles[i] + fileName.substring(fileName.lastIndexOf("/") + 1)).replace("/",
                                "_");
                    }
                    return (folderBundles[i]).replace("/", "_");
                }
            }
            for(int i = 0; i < extraBundlePaths.size(); i++){
                String bundle = (String) extraBundlePaths.get(i);
                if(fileName.contains(bundle)){
                    int p = fileName.indexOf(bundle) + bundle.length();
                    if(!(p == fileName.length() || fileName.charAt(p) == ' ' || fileName.charAt(p) == '/')){
                        continue;
                    }
                    if(bundle.endsWith("/")){ // directory bundle
                        return (bundle + fileName.substring(fileName.lastIndexOf("/") + 1)).replace("/",
                                "_");
                    }
                    return (bundle).replace("/", "_");
                }
            }
            return null;
        }
        return null;
    }
    /**
     * Chains are rebuilt on the calling thread. The background thread polls every 100 ms until
     * ready, initialized and remote config are all set. It then preloads every asset bundle that
     * is not in the background history, and considers recently accessed bundles that are not
     * preloaded and not deleted. Failed bundles go through a slower retry loop.
     */
    public static void preloadOfflineBundles(){
        if(!isInitialized()) return;
        buildChains(null);
        new Thread(new Runnable() {
            @Override public void run() {
                ObjectList bundleNames00 = new ObjectList();
                try{
                    while(!ready || !isInitialized() ||
                          !RemoteConfigManager.isReady()){
                        AppUtils.sleep(100);
                    }
                    ObjectList bundleNames01 = new ObjectList();
                    for(int i = 0; i < getAssetFiles().length; i++){
                        String bundle = getAssetFiles()[i].replace(".zip", "");
                        if(isBackgroundFree(bundle)){
                            // preloadBundle itself tries up to three times with 3 s pauses, so a
                            // bundle is added to the retry list only after those attempts fail.
                            if(!preloadBundle(bundle,
                                    true)) bundleNames00.add(bundle);
                        } else if(!getDeleteBuffer().contains(bundle) && getAccessBuffer().contains(bundle)){
                            if(!isPreloaded(bundle)){
                                bundleNames01.add(bundle);
                            }
                        }
                    }
                    // access buffer criteria
                    if(bundleNames01.getSize() != 0){
                        int min_access_buffer_checksum_changed_download_count = 3;
                        try{
                            min_access_buffer_checksum_changed_download_count = Integer.parseInt(AppConfig.getString("checksum_changed_preload_count"
                                    , "3"));
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        // c counts access-buffer entries examined, not downloads, so with the
                        // default of 3 only the three most recent entries are looked at, even if
                        // some of them are not candidates.
                        int c = 0, d = AssetBundleManager.getAccessBuffer().size() - 1;
                        while(d >= 0 && c < min_access_buffer_checksum_changed_download_count){
                            String bundle = (String) AssetBundleManager.getAccessBuffer().get(d);
                            if(bundleNames01.contains(AssetBundleManager.getAccessBuffer().get(d))){
                                if(!preloadBundle(bundle, true)){
                                    bundleNames00.add(bundle);
                                }
                            }
                            c++;
                            d--;
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                // Only the head of the list is retried. Each retry spends one of the allowed
                // attempts, gated by the one-second PreloadTimer, and the limit falls back to 9999
                // when the remote value is absent or not a number.
                if(bundleNames00.size() > 0){
                    PreloadTimer p = new PreloadTimer(1f);
                    p.start();
                    int retryCount = 9999;
                    try{
                        retryCount = Integer.parseInt(RemoteConfigManager.getString("max_offline_preload_tries"));
                    } catch(Exception e){
                    }
                    while(bundleNames00.size() > 0 && retryCount > 0){
                        if(p.isReady()){
                            retryCount--;
                            String bundle = (String) bundleNames00.get(0);
                            if(preloadBundle(bundle, true)){
                                bundleNames00.remove(bundle);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The lookup initializes lazily, so it can trigger the full initialize on first use.
     */
    public static boolean isPreloaded(String bundle){
        if(!isInitialized()) initialize();
        return checksumStore.containsKey(bundle);
    }
    public static boolean isPreloading(String bundleName){
        if(!isInitialized()) initialize();
        return preloadingBundles.containsKey(bundleName);
    }
    /**
     * The second argument reaches preloadBundleInternal as loadFromZipDir, which it treats as the
     * background flag; isAsync chooses a new thread over a blocking download.
     */
    public static void preloadAsync(String fileName, boolean clearBuffers, boolean isAsync){
        preloadIfMissing(fileName, clearBuffers, isAsync, null);
    }
    public static void preloadIfMissing(String fileName, boolean clearBuffers, boolean isAsync, JsonValue additionalParams){
        if(!isPreloaded(fileName)){
            preloadBundleInternal(fileName, clearBuffers, isAsync, additionalParams);
        }
    }
    /**
     * Returns true only when the bundle was already preloaded or was extracted from a stored zip
     * during this call. It returns false while another load is running, after starting a download
     * (asynchronous or blocking), and on failure.
     */
    public static boolean preloadBundleInternal(String fileName, boolean loadFromZipDir, boolean isAsync, JsonValue additionalParams){
        if(!isInitialized()) initialize();
        fileName = fileName.replace(".zip", "");
        // "ui/menu.zip" gives fileName "ui/menu" for the zip paths and the key "ui_menu" for every
        // map.
        String bundleName64 = fileName.replace("/", "_");
        try{
            if(isPreloaded(bundleName64)){
                if(Logger.enabled) System.out.println("[ABM-E] Asset Bundle already preloaded:" + bundleName64);
                return true;
            } else{
                // A second request while a load runs starts nothing new. A foreground request
                // (loadFromZipDir false) adds the bundle to foregroundBundles and tells its
                // downloader to run in the foreground, so the finished download can switch the
                // view.
                if(preloadingBundles.containsKey(bundleName64)){
                    if(!loadFromZipDir){
                        foregroundBundles.put(fileName, fileName);
                        BundleDownloader bundleDownloader = (BundleDownloader) downloadHandles.get(bundleName64);
                        if(bundleDownloader != null) bundleDownloader.setForeground(bundleName64, false);
                        if(Logger.enabled) System.out.println("[ABM-E] Preloading on foregroud:" + bundleName64);
                    }
                    if(Logger.enabled) System.out.println("[ABM-E] Asset Bundle already preloading:" + bundleName64);
                    return false;
                } else{
                    if(Logger.enabled) System.out.println("[ABM-E] Preloading Asset bundle:" + bundleName64);
                    // The preloading mark is set before any source is tried, so concurrent callers
                    // see the bundle as loading while it is being extracted or downloaded.
                    markPreloading(bundleName64, "");
                }
            }
            // A zip shipped with the app is tried first and is left in place; on unzip failure the
            // code falls through to the local zip and then the download.
            FileHandle src = Gdx.files.internal("assets_bundles/" + fileName + ".zip");
            if(src.exists()){
                if(Logger.enabled) System.out.println("[ABM-E] Asset bundle found in internal storage: " + fileName);
                if(!isPreloaded(bundleName64)){
                    boolean ok = unzipBundle(src, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator);
                    if(!ok){
                        if(Logger.enabled) System.out.println("[ABM-E] Asset bundle unzip failed: " + fileName);
                    } else{
                        finishPreload(bundleName64, "");
                        runPendingCallbacks(bundleName64);
                        return true;
                    }
                }
            }
            final String bundleName65 = bundleName64;
            // A zip in local storage is deleted after the attempt whether extraction succeeded or
            // not, so a bad file is not retried.
            src = Gdx.files.local("assets_bundles/" + fileName + ".zip");
            if(src.exists()){
                if(Logger.enabled) System.out.println("[ABM-E] Asset bundle found in local storage: " + fileName);
                if(!isPreloaded(bundleName65)){
                    boolean ok = unzipBundle(src, Gdx.files.getLocalStoragePath() + File.separator + "assets_bundles_extracted" + File.separator);
                    if(ok){
                        finishPreload(bundleName65, "");
                        runPendingCallbacks(bundleName65);
                        src.delete();
                        return true;
                    }
                }
                if(Logger.enabled) System.out.println("[ABM-E] Asset bundle unzip failed, deleting...: " + fileName);
                src.delete();
            }
            // not found locally: download it
            final String bundlePath = fileName;
            // The asynchronous path runs the download on its own thread; the blocking path
            // occupies the caller for up to three tries with 3 s pauses.
            if(isAsync){
                new Thread(new Runnable() {
                    @Override public void run() {
                        downloadBundle(bundlePath, bundleName65, loadFromZipDir, additionalParams);
                        AssetBundleManager.runPendingFor(bundleName65);
                    }
                }).start();
            } else{
                downloadWithRetries(fileName, bundleName65, loadFromZipDir, additionalParams);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    public static void downloadBundle(String bundleName, String bundleName64, boolean loadFromZipDir, JsonValue additionalParams){
        downloadWithRetries(bundleName, bundleName64, loadFromZipDir, additionalParams);
    }

    public static void markPreloading(String bundleName, String preloadID){
        preloadingBundles.put(bundleName, preloadID);
    }

    public static void runPendingFor(String downloadedBundle){
        runPendingCallbacks(downloadedBundle);
    }

    /**
     * DeviceConfig decides which limit applies; both values can be changed through the setters
     * below.
     */
    public static float getMaxCacheSize(){
        if(DeviceConfig.isTablet()){
            return maxCacheSizeAlt;
        }
        return maxCacheSize;
    }
    public static void runPendingCallbacks(String downloadedBundle){
        if(pendingBundles != null){
            for(int i = 0; i < pendingBundles.size(); i++){
                if(pendingBundles.get(i) != null){
                    PendingBundle.validate(pendingBundles.get(i));
                    throw null;
                }
            }
        }
    }
    public static boolean isShutdownRequested(){
        return shutdownRequested;
    }
    /**
     * Entries whose canonical path falls outside outdir stop the whole extraction with false, and
     * files already written stay on disk. The result becomes true only once a file entry has been
     * written, so a zip holding only directories returns false. Parent folders are created as
     * needed, and backslashes in entry names are turned into "/".
     */
    public static boolean unzipBundle(FileHandle bundleFileZip, String outdir){
        File dir = new File(outdir);
        if(!dir.exists()) dir.mkdirs();
        byte[] buffer = new byte[1024];
        boolean result = false;
        ZipInputStream zipInputStream = null;
        try{
            String canonicalOutdir = dir.getCanonicalPath();
            zipInputStream = new ZipInputStream(bundleFileZip.read());
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            result = false;
            while(zipEntry != null){
                File newFile = new File(outdir, zipEntry.getName().replace("\\",
                        "/"));
                String canonicalEntry = newFile.getCanonicalPath();
                if(!canonicalEntry.equals(canonicalOutdir)
                        && !canonicalEntry.startsWith(canonicalOutdir + File.separator)){
                    zipInputStream.close();
                    return false;
                }
                File destinationFile = zipEntry.isDirectory() ? newFile : newFile.getParentFile();
                if(!destinationFile.isDirectory() && !destinationFile.mkdirs()){
                    return false;
                }
                if(zipEntry.isDirectory()){
                    zipInputStream.closeEntry();
                    zipEntry = zipInputStream.getNextEntry();
                    continue;
                }
                FileOutputStream fos = new FileOutputStream(newFile);
                try{
                    int len;
                    while((len = zipInputStream.read(buffer)) > 0){
                        fos.write(buffer, 0, len);
                    }
                } finally{
                    fos.close();
                }
                result = true;
                zipInputStream.closeEntry();
                zipEntry = zipInputStream.getNextEntry();
            }
            zipInputStream.closeEntry();
            zipInputStream.close();
            bundleFileZip.read().close();
        } catch(IOException e){
            e.printStackTrace();
        } finally{
            if(zipInputStream != null){
                try{
                    zipInputStream.close();
                } catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * The second argument is the background flag in preloadBundleInternal, not a zip-folder
     * switch.
     */
    public static boolean tryPreload(String bundle, boolean loadFromZipDir, boolean isAsync){
        return preloadBundleInternal(bundle, loadFromZipDir, isAsync, null);
    }
    public static boolean preloadBundle(String bundle64, boolean clearBuffers){
        return preloadWithRetries(bundle64, clearBuffers);
    }
    /**
     * Up to three synchronous attempts, with a 3 s pause between attempts but not after the last.
     * True comes only from an attempt in this call; a bundle that is already preloaded returns
     * false without an attempt.
     */
    public static boolean preloadWithRetries(String bundle64, boolean isAsync){
        if(!isPreloaded(bundle64)){
            int preloadCounter = 3;
            while(preloadCounter > 0){
                // isAsync is passed as the background flag while the download mode is fixed to
                // blocking, so each attempt completes, or fails, before the next one.
                if(tryPreload(bundle64, isAsync, false) == true) return true;
                preloadCounter--;
                if(preloadCounter > 0) NetworkUtils.delay(3000);
            }
            if(Logger.enabled) if(Logger.enabled) System.out.println(
                    "[ABM-E] Assets bundle preloading failed: " + bundle64 + " TID " + Thread.currentThread().getId());
        }
        return false;
    }
    public static void dropChecksum(String bundle64){
        removeChecksum(bundle64);
    }
    /**
     * collectBundleFiles gives folder bundles empty lists, so they come back here as "name.zip"
     * and later point to the shared empty placeholder.
     */
    public static ArrayList findEmptyBundles(HashObjectMap bundles){
        ArrayList files = new ArrayList();
        Object keys[] = bundles.keys();
        for(int i = 0; i < keys.length; i++){
            ObjectList assets = (ObjectList) bundles.get((String) keys[i]);
            if(assets.size() == 0){
                files.add((String) keys[i] + ".zip");
            }
        }
        return files;
    }
    /**
     * Deletion of the extracted folder is tried up to three times with a 5 ms pause. The checksum
     * record is then dropped unless it equals the shipped default, because such a bundle is still
     * served from internal assets. Saving and queuing for the delete buffer run on the render
     * thread.
     */
    public static void deleteBundle(String bundle64){
        try{
            long a = System.currentTimeMillis();
            FileHandle fileHandle = Gdx.files.local("assets_bundles_extracted/" + bundle64.replace("_", "/").replace("Scene/",
                    "Scene_"));
            int i = 0;
            while(fileHandle.exists() && i < 3){
                i++;
                NetworkUtils.delay(5);
                if(Logger.enabled) System.out.println("[ABM-E] Deleting: " + bundle64);
                fileHandle.deleteDirectory();
            }
            long b = System.currentTimeMillis();
            if(Logger.enabled) System.out.println("[ABM-E] Deletion: Took " + (b - a) + " For Bundle " + bundle64);
            try{
                if(!((String) checksumStore.get(bundle64)).equals((String) checksums.get(bundle64))){
                    removeChecksum(bundle64);
                }
            } catch(Exception e){
                removeChecksum(bundle64);
            }
            Gdx.app.postRunnable(new Runnable() {
                @Override public void run() {
                    saveChecksums();
                    queueDeletion(bundle64);
                }
            });
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Only names listed in assetFiles are recorded, each once.
     */
    public static void addToBackgroundHistory(String bundle){
        try{
            boolean isAssetFile = ArrayUtil.contains(assetFiles, bundle);
            if(!backgroundHistory.contains(bundle) && isAssetFile){
                backgroundHistory.add(bundle);
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    public static void removeDeletedBundle(String deletedBundle){
        removeFromDeleteBuffer(deletedBundle);
    }
    /**
     * Every preloaded bundle is added before saving, so the persisted history is always a superset
     * of the store keys.
     */
    public static void saveBackgroundHistory(){
        Object[] keys = checksumStore.keys();
        for(int i = 0; i < keys.length; i++){
            addToBackgroundHistory((String) keys[i]);
        }
        String s = backgroundHistory.toString().replace("[", "").replace("]", "").replace(" ", "");
        setPref(bundleHistoryKey, s);
    }
    /**
     * Paired with getPref: both use NetworkUtils.isOnline to choose cloud or local storage, so a
     * value is read back from the same store only while that state stays the same.
     */
    public static void setPref(String key, String value){
        if(NetworkUtils.isOnline()){
            DialogManager.setCloudPref(key, value);
        } else{
            AppUtils.setLocalPref("com.taltavik.non_cloud_prefs", key, value);
        }
    }
    public static void saveChecksumNames(){
        Object[] keys = checksumStore.keys();
        Object[] values = checksumStore.values();
        String preloadedBundlesValue = "";
        for(int i = 0; i < keys.length; i++){
            String value = i < values.length ? values[i].toString() : "";
            preloadedBundlesValue += keys[i] + "," + value + "|";
        }
        if(preloadedBundlesValue.length() == 0){
            setPref(preloadedBundlesKey, "");
        } else{
            setPref(preloadedBundlesKey, preloadedBundlesValue.substring(0, preloadedBundlesValue.length() - 1));
        }
    }
    /**
     * Values are read by key, so unlike saveChecksumNames no index pairing is needed, and "|" is
     * placed only between entries.
     */
    public static void saveChecksums(){
        Object[] keys = checksumStore.keys();
        String preloadedBundlesValue = "";
        for(int i = 0; i < keys.length; i++){
            preloadedBundlesValue +=
                    (String) keys[i] + "," + (String) checksumStore.get((String) keys[i]);
            if(i != keys.length - 1){
                preloadedBundlesValue += "|";
            }
        }
        setPref(preloadedBundlesKey, preloadedBundlesValue);
    }
    public static boolean isBackgroundFree(String bundle){
        return isNotInHistory(bundle);
    }
    /**
     * Only the checksum store, file cache, manifest and flags are cleared; the other maps stay
     * until initialize recreates them.
     */
    public static void resetState(){
        missingFileCache = null;
        manifestJson = null;
        checksumStore = null;
        ready = false;
        initialized = false;
    }
    public static void cancelPreloading(String bundle64){
        clearPreloading(bundle64);
    }
    public static void queueDeletion(String bundle64){
        queueForDeletion(bundle64);
    }
    /**
     * Only asset bundles are buffered, each once, and the buffer is persisted right away.
     */
    public static void queueForDeletion(String bundle64){
        try{
            if(ArrayUtil.contains(assetFiles, bundle64) && !deleteBuffer.contains(bundle64)){
                deleteBuffer.add(bundle64);
                setPref("delete_buffer", deleteBuffer.toString().replace("[", "").replace("]", "").replace(" ", ""));
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    public static ExecutorService getMainExecutor(){
        return mainExecutor;
    }
    /**
     * Clearing this mark is what lets a later preloadBundleInternal call start a new attempt for
     * the bundle.
     */
    public static void clearPreloading(String bundle64){
        preloadingBundles.remove(bundle64);
    }
    public static void storeChecksum(String bundle64, String newChecksum){
        putChecksum(bundle64, newChecksum);
    }
    public static void refreshChecksums(){
        saveChecksumNames();
    }
    /**
     * Uses the same boundary rule as toBundleName: the match must end at the end of the string, a
     * space or "/". It returns true on the first such match and false when no folder bundles are
     * configured.
     */
    public static boolean isFolderBundle(String bundle){
        if(folderBundles == null){
            return false;
        }
        for(int i = 0; i < folderBundles.length; i++){
            if(bundle.contains(folderBundles[i])){
                int p = bundle.indexOf(folderBundles[i]) + folderBundles[i].length();
                if(!(p == bundle.length() || bundle.charAt(p) == ' ' || bundle.charAt(p) == '/')){
                    continue;
                }
                folderBundles[i].endsWith("/");
                return true;
            }
        }
        return false;
    }
    public static String getPref(String key, String defaultVal){
        if(NetworkUtils.isOnline()){
            return DialogManager.getCloudPref(key, defaultVal);
        } else{
            return AppUtils.getLocalPref("com.taltavik.non_cloud_prefs", key, defaultVal);
        }
    }
    /**
     * Makes up to three attempts, each followed by a 3 s pause. Offline attempts just wait until
     * the last one, which reports error type 3. An online attempt gets the descriptor (url,
     * checksum, filesize, optional dependencies) from the server or from additionalParams,
     * downloads the zip, checks its MD5 and extracts it. The result string records which exit was
     * taken, and handled records whether the foreground failure has already been dealt with.
     */
    public static void downloadWithRetries(String bundleName, String bundleName64, boolean isBackground, JsonValue additionalParams){
        int tries = 3;
        boolean handled = false;
        String result;
        while(true){
            if(tries <= 0){
                result = "";
                break;
            }
            try{
                handled = false;
                if(!NetworkUtils.isOnline() && !AppUtils.isInternetAvailable()){
                    if(tries <= 1){
                        if(Logger.enabled) System.out.println("[ABM-E] Max tries over..no internet" + bundleName64 + " is On bg " + isBackground
                                + " TID " + Thread.currentThread().getId());
                        if(!isBackground) notifyDownloadFailed(bundleName64, 3, "");
                        clearPreloading(bundleName64);
                        result = "noInternet";
                        break;
                    }
                } else{
                    JsonValue response;
                    String responseText;
                    // Without supplied parameters the descriptor is requested from the server;
                    // with them, the request is skipped and the given JSON is used as the
                    // response.
                    if(additionalParams == null){
                        String packageParam = "&packageName=" + getPlatformName();
                        String query;
                        // Device parameters are sent when offline; otherwise the package name, app
                        // version and each controller parameter are appended as "&key=value".
                        if(!NetworkUtils.isOnline()){
                            query = AppUtils.toQueryString(AppUtils.getDeviceParams(true));
                        } else{
                            query = packageParam + "&appVersion=" + AppUtils.getAppVersion();
                            HashMap extraParams = DialogManager.gameController.getRequestParams();
                            if(extraParams != null){
                                for(Map.Entry entry : (Set<Map.Entry>) extraParams.entrySet()){
                                    query = query + "&" + (String) entry.getKey() + "=" + (String) entry.getValue();
                                }
                            }
                        }
                        String requestBody = query + "&bundleName=" + bundleName + ".zip";
                        int timeout = NetworkConfig.getInstance().getTimeout();
                        if(Logger.enabled) System.out.println("[ABM-E] " + bundleName
                                + " :: Contacting Server: https://api.example/RemoteAssets/getAssetBundle.php");
                        if(Logger.enabled) System.out.println("[ABM-E] Waiting For Server Response.. timeout is " + timeout + "ms");
                        long requestStart = NetworkUtils.currentTime();
                        responseText = new NetworkUtils().post("https://api.example/RemoteAssets/getAssetBundle.php", requestBody, timeout);
                        // A null body leaves response null, so the attempt counts as failed and is
                        // retried; a body that fails to parse throws into the catch below and ends
                        // all attempts.
                        response = responseText != null ? new JsonReader().parse(responseText) : null;
                        if(Logger.enabled) System.out.println("[ABM-E] " + bundleName + " server Response timeTaken: "
                                + (NetworkUtils.currentTime() - requestStart));
                        if(Logger.enabled) System.out.println("[ABM-E] RESPONSE: " + responseText);
                    } else{
                        response = additionalParams;
                        responseText = null;
                    }
                    if(response != null){
                        // libGDX getters without a default throw when the field is absent, which
                        // also ends the loop through the catch with result "exception".
                        String url = response.getString("url");
                        String checksum = response.getString("checksum");
                        long fileSize = response.getLong("filesize");
                        // Each dependency is preloaded first with a blocking call in the same
                        // mode; the first one that fails ends the loop with an empty result and no
                        // retry.
                        if(response.has("dependencies")){
                            JsonValue dependencies = response.get("dependencies");
                            boolean dependenciesReady = true;
                            for(int i = 0; i < dependencies.size; i++){
                                String dependency = dependencies.getString(i);
                                if(!tryPreload(dependency, isBackground, false)){
                                    if(Logger.enabled) System.out.println("[ABM-E] Dependency not preloaded: " + dependency);
                                    dependenciesReady = false;
                                    break;
                                }
                            }
                            if(!dependenciesReady){
                                result = "";
                                break;
                            }
                        }
                        BundleDownloader bundleDownloader = new BundleDownloader(1);
                        // Foreground downloads set priority 3; background ones keep the value
                        // BundleDownloader starts with.
                        if(!isBackground){
                            bundleDownloader.priority = 3;
                        }
                        // The handle is registered so a foreground promotion or a cancel can reach
                        // this download.
                        downloadHandles.put(bundleName64, bundleDownloader);
                        bundleDownloader.download(bundleName, url, Gdx.files.local("assets_bundles/" + bundleName + ".zip"), fileSize, isBackground);
                        FileHandle bundleZip = Gdx.files.local("assets_bundles/" + bundleName + ".zip");
                        boolean checksumMatches;
                        try{
                            // md5Of returns an empty string when it cannot read the file, so a
                            // missing or unreadable zip counts as a checksum mismatch.
                            checksumMatches = md5Of(bundleZip).equals(checksum);
                        } catch(GdxRuntimeException e){
                            handled = false;
                            e.printStackTrace();
                            checksumMatches = false;
                        }
                        // On a mismatch the zip is deleted later and the preloading mark is
                        // cleared, then control falls to the tries check below, so the download is
                        // retried or reported as error type 2.
                        if(!checksumMatches){
                            if(Logger.enabled) System.out.println("[ABM-E] Incorrect bundle checksum: " + md5Of(bundleZip) + " :"
                                    + bundleName);
                            deleteHandleLater(bundleZip);
                            clearPreloading(bundleName64);
                        } else if(bundleZip.exists()){
                            if(Logger.enabled) System.out.println("[ABM-E] Asset bundle found in remote storage: " + bundleName);
                            if(unzipBundle(bundleZip, Gdx.files.getLocalStoragePath() + "assets_bundles_extracted/")){
                                // The server checksum is what gets stored, so a later manifest
                                // check or a comparison with the default can detect change.
                                finishPreload(bundleName64, checksum);
                                runPendingCallbacks(bundleName64);
                                deleteHandleLater(bundleZip);
                                // With no view registered the load is complete; the result
                                // "noViewToSet" and handled stop the foreground failure report
                                // after the loop.
                                if(pendingViewIds.get(bundleName64) == null){
                                    result = "noViewToSet";
                                    handled = true;
                                    break;
                                }
                                final int viewId = (Integer) pendingViewIds.get(bundleName64);
                                // The view switches only for a valid id when the download was
                                // foreground from the start or was promoted later. The current
                                // view is closed at once, and the bundle view is notified and the
                                // view changed on the render thread.
                                if(viewId != -1 && (!isBackground || foregroundBundles.containsKey(bundleName64))){
                                    if(Logger.enabled) System.out.println("[ABM-E] Setting gameView:" + viewId);
                                    DialogManager.gameController.closeCurrentView();
                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override public void run() {
                                            GameView view = (GameView) getViewFactories().get(bundleName64);
                                            try{
                                                if(view != null){
                                                    view.onBundleLoaded();
                                                }
                                                getViewFactories().remove(bundleName64);
                                                // cancelDownload("") reaches cancelPendingDownload,
                                                // which calls cancel(false) on every handle in the
                                                // map, not only this bundle's.
                                                cancelDownload("");
                                                getDownloadHandles().remove(bundleName64);
                                            } catch(Exception e){
                                                e.printStackTrace();
                                            }
                                            DialogManager.gameController.changeView(viewId);
                                        }
                                    });
                                }
                                handled = true;
                                foregroundBundles.remove(bundleName64);
                                pendingViewIds.remove(bundleName64);
                                result = "unzipSuccess";
                            } else{
                                // On extraction failure the zip and the preloading mark are
                                // removed, and a foreground load reports error type 1.
                                handled = true;
                                deleteHandleLater(bundleZip);
                                clearPreloading(bundleName64);
                                if(Logger.enabled) System.out.println("[ABM-E] unzip failed.." + bundleName64 + " is On bg " + isBackground);
                                if(!isBackground) notifyDownloadFailed(bundleName64, 1, "");
                                downloadHandles.remove(bundleName64);
                                result = "unzipFailed";
                            }
                            handled = true;
                            break;
                        }
                    }
                    // The last try while a connection was available reports type 2 and passes the
                    // raw server text in the details.
                    if(tries <= 1){
                        if(Logger.enabled) System.out.println("[ABM-E] Max tries over..but internet is connected" + bundleName64
                                + " is On bg " + isBackground);
                        if(!isBackground) notifyDownloadFailed(bundleName64, 2, "serverResponse_" + responseText);
                        clearPreloading(bundleName64);
                        result = "triesOver";
                        break;
                    }
                }
                if(Logger.enabled) System.out.println("[ABM-E] Current Try " + tries + " over.." + bundleName64 + " is On bg " + isBackground
                        + " TID " + Thread.currentThread().getId());
                tries--;
                NetworkUtils.delay(3000);
            } catch(Exception e){
                clearPreloading(bundleName64);
                if(!isBackground){
                    notifyDownloadFailed(bundleName64, 4, "");
                    handled = true;
                }
                e.printStackTrace();
                result = "exception";
                break;
            }
        }
        // A promoted foreground load that ended without being handled, for example after a
        // checksum failure or a missing dependency, is cancelled and reported as type 4 with the
        // result string as details.
        if(foregroundBundles.containsKey(bundleName64) && !handled){
            cancelPendingDownload(bundleName64);
            downloadHandles.remove(bundleName64);
            foregroundBundles.remove(bundleName64);
            notifyDownloadFailed(bundleName64, 4, result);
        }
    }
    /**
     * Holds the bare bundle names together with a "a.zip|b.zip" joined form.
     */
    public static class BundleList{
        public String[] bundleNames;
        public String joinedNames;

        public BundleList(String[] bundleNames, String joinedNames){
            this.bundleNames = bundleNames;
            this.joinedNames = joinedNames;
        }
    }

    /**
     * The first registered view id and view for a bundle win, and -1 or null are never stored. The
     * load that follows runs asynchronously in foreground mode, because loadFromZipDir is passed
     * as false.
     */
    public static void registerBundleView(String bundleName, int viewId, GameView nativeView, boolean isAsync, JsonValue f){
        if(viewId != -1){
            if(!pendingViewIds.containsKey(bundleName)){
                pendingViewIds.put(bundleName, viewId);
            }
        }
        if(nativeView != null){
            if(!pendingGameViews.containsKey(bundleName)){
                pendingGameViews.put(bundleName, nativeView);
            }
        }
        preloadIfMissing(bundleName, false, true, f);
    }

    public static HashObjectMap getViewFactories(){
        return pendingGameViews;
    }
    public static ObjectList getDeleteBuffer(){
        return deleteBuffer;
    }
    public static ObjectList getAccessBuffer(){
        return accessBuffer;
    }

    public static void downloadChainAsync(String bundleName){
        downloadChain(bundleName);
    }

    /**
     * Nothing starts once the storage folder has reached the cache limit. Each chain entry is
     * preloaded in background mode, blocking this thread, and the size is checked again after
     * every entry. The method then recurses on the last entry of the chain, so with chainSize 10
     * the walk moves on ten bundles at a time until the limit is hit or a chain has fewer than two
     * entries.
     */
    public static void downloadChain(String bundleName){

        float sizex = StorageUtils.getFolderSizeMb(StorageUtils.getStoragePath());
        if(sizex >= getMaxCacheSize()){
            Logger.log("[ABM-E] max directory size exceeded, unable to download chain..." + sizex + " Diff = " + (sizex - (getMaxCacheSize())));
            return;
        }
        String[] downloadChainChildren = (String[]) chainedBundles.get(bundleName + ".zip");
        if(downloadChainChildren != null){
            for(String string : downloadChainChildren){
                // Chain entries keep their ".zip" suffix, which preloadBundleInternal strips
                // before its own preloaded check; the preloading test here looks at the parent
                // bundleName, not at the entry.
                if(!isPreloaded(string) && !isPreloading(bundleName)){
                    Logger.log("[ABM-E]  Is Preloaded " + isPreloaded(bundleName) + " Is Preloading" + isPreloading(bundleName));
                    preloadAsync(string, true, false);
                } else{

                    continue;
                }
                float sizey = StorageUtils.getFolderSizeMb(StorageUtils.getStoragePath());
                if(sizey >= getMaxCacheSize()){
                    Logger.log("[ABM-E] max directory size exceeded " + sizey + " Diff = " + (sizey - getMaxCacheSize()));
                    break;
                }
            }
            float sizez = StorageUtils.getFolderSizeMb(StorageUtils.getStoragePath());
            if(sizez < getMaxCacheSize() && downloadChainChildren.length > 1){
                downloadChain(downloadChainChildren[downloadChainChildren.length - 1].replace(".zip", ""));
            }
            return;
        }
        return;
    }
    public static void cancelDownload(String bundle){
        cancelPendingDownload(bundle);
    }

    /**
     * Cancels every registered download but removes only bundleName's handle from the map.
     */
    public static void cancelPendingDownload(String bundleName){
        if(downloadHandles != null){
            Object[] downloadHandleKeys = downloadHandles.keys();
            for(Object key : downloadHandleKeys){
                BundleDownloader existingHandle = (BundleDownloader) downloadHandles.get((String) key);
                if(existingHandle != null){
                    existingHandle.cancel(false);
                }
            }
            downloadHandles.remove(bundleName);
        }
    }

    public static HashObjectMap getDownloadHandles(){
        return downloadHandles;
    }

    /**
     * Folder bundles come first, then bundle names, and each one is chained to up to chainSize
     * following names with "/" turned into "_" and ".zip" added. Example with [a, b, c] and
     * chainSize 10: a→[b.zip, c.zip], b→[c.zip], c→[]. A non-null bundleName skips storing chains
     * for names that contain it.
     */
    public static void buildChains(String bundleName){
        // each bundle is chained to the next chainSize bundles (folder bundles first)
        String[] concatedBundles = new String[bundleNames.length + folderBundles.length];
        ArrayList total = new ArrayList();
        total.addAll(Arrays.asList(folderBundles));
        total.addAll(Arrays.asList(bundleNames));
        concatedBundles = (String[]) total.toArray(concatedBundles);
        for(int i = 0; i < concatedBundles.length; i++){
            String currentBundleName = concatedBundles[i];
            currentBundleName = currentBundleName.replace("/", "_");
            int maxDepth = Math.min(chainSize, concatedBundles.length - i - 1);
            String[] downloadChain = new String[maxDepth];
            for(int j = 1; j <= chainSize && (i + j) < concatedBundles.length; j++){
                try{
                    downloadChain[j - 1] = (concatedBundles[(i + j)].replace("/", "_") + ".zip").intern();
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(bundleName == null || !(currentBundleName.contains(bundleName))){
                chainedBundles.put((currentBundleName + ".zip").intern(), downloadChain);
            }
            if(i < concatedBundles.length - 1) {
                continue;
            } else {
                return;
            }
        }
        return;
    }
    public static void putChain(String currentBundleName, String[] downloadChain){
        if(chainedBundles == null) return;
        chainedBundles.put(currentBundleName, downloadChain);
    }
    public static String[] getChain(String bundleName){
        if(chainedBundles == null) return null;
        return (String[]) chainedBundles.get(bundleName);
    }
    /**
     * Both names are given a ".zip" suffix so bare and zip names can be mixed; an unknown
     * bundleOfInterest returns false.
     */
    public static boolean isInChainOf(String bundleOfInterest, String bundleName){
        try{
            if(!bundleOfInterest.endsWith(".zip")){
                bundleOfInterest = bundleOfInterest + ".zip";
            }
            if(!bundleName.endsWith(".zip")){
                bundleName = bundleName + ".zip";
            }
            String[] chain = (String[]) chainedBundles.get(bundleOfInterest);
            if(chain == null){
                return false;
            }
            for(int i = 0; i < chain.length; i++){
                if(chain[i].equals(bundleName)) return true;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Handles are always cancelled; the message is shown only while the gate is open and never for
     * names containing "mockstore".
     */
    public static void notifyDownloadFailed(String bundle64, int errorType, String response){
        cancelPendingDownload(bundle64);
        if(!bundle64.contains("mockstore") && showFailureDialog){
            showFailureDialog = false;
            showDownloadFailure(bundle64, errorType, response);
        }
    }
    /**
     * The current view is closed first. If the controller then reports no view, or a view whose id
     * differs from the current id, the render thread closes all dialogs, reopens the gate, shows
     * one of two messages and records an analytics event with the reason code, bundle and details.
     * Otherwise only the gate is reopened.
     */
    public static void showDownloadFailure(final String bundle64, int errorType, String response){
        if(Logger.enabled) System.out.println("[ABM-E] Setting gameView:Menu View");
        DialogManager.gameController.closeCurrentView();
        GameView currentView = DialogManager.gameController.getCurrentView();
        int currentViewId = DialogManager.gameController.getCurrentViewId();
        if(currentView == null || currentView.getId() != currentViewId){
            Gdx.app.postRunnable(new Runnable() {
                @Override public void run() {
                    DialogManager.gameController.closeAllDialogs();
                    AssetBundleManager.setShowFailureDialog(true);
                    // The error text is chosen only when the details string is exactly
                    // "exception", which only the report after the retry loop can pass.
                    if(response.equals("exception")){
                        DialogManager.gameController.showDialog("Error", "You seem to have encountered an error, please contact us at support@studio.example", true,
                                new DialogButton("Ok"));
                    } else{
                        DialogManager.gameController.showDialog("No Internet Connection", "Please check your internet connection and try again later. ", true,
                                new DialogButton("Ok"));
                    }
                    ObjectMap data = new ObjectMap();
                    data.put("reason", errorType);
                    data.put("bundle", bundle64);
                    data.put("details", response);
                    Analytics.trackEvent("downloadFailed", data, false);
                }
            });
        } else{
            setShowFailureDialog(true);
        }
    }
    public static boolean setShowFailureDialog(boolean b){
        return (showFailureDialog = b);
    }
    public static long getCacheCounter(){
        return cacheCounter;
    }
    /**
     * Each increment is persisted at once so the generation survives restarts.
     */
    public static void incrementCacheCounter(){
        cacheCounter++;
        setPref("CACHE_COUNTER", "" + cacheCounter);
    }
    /**
     * Runs on the render thread. For each named bundle that is preloaded, the expected hash is
     * read from the manifest entry "name.zip", either as an object with a "checksum" field or as a
     * plain string, and a bundle with neither is skipped. A mismatch drops the stored checksum so
     * the bundle is fetched again. The store and history are then saved and ready is set; a null
     * manifest or an empty name list sets ready at once.
     */
    public static void verifyChecksums(String[] bundleNames, JSONObject imageAssetsManifestJson, boolean blocking){
        try{
            if(imageAssetsManifestJson != null){
                manifestJson = imageAssetsManifestJson.toString();
                if(bundleNames.length > 0){
                    boolean[] wait = new boolean[1];
                    wait[0] = false;
                    Gdx.app.postRunnable(new Runnable() {
                        @Override public void run() {
                            try{
                                for(int i = 0; i < bundleNames.length; i++){
                                    if(!checksumStore.containsKey(bundleNames[i])){
                                        continue;
                                    }
                                    String bundle = (String) checksumStore.get(bundleNames[i]);
                                    String hash = bundle;
                                    try{
                                        String v = bundleNames[i] + ".zip";
                                        JSONObject jsonObject = imageAssetsManifestJson.getJSONObject(v);
                                        String checksum = jsonObject.getString("checksum");
                                        hash = checksum;
                                    } catch(Exception e){
                                        try{
                                            String data = imageAssetsManifestJson.getString(bundleNames[i] + ".zip");
                                            hash = data;
                                        } catch(JSONException ef){
                                            ef.printStackTrace();
                                            continue;
                                        }
                                    }
                                    try{
                                        // A shipped bundle the manifest reports as "bundle not
                                        // found" keeps its record, and "mockstore" bundles are
                                        // never invalidated.
                                        if(getChecksumMap().containsKey(bundleNames[i]) && hash.toLowerCase().contains("bundle not found")){
                                            continue;
                                        }
                                        if(bundleNames[i].toLowerCase().contains("mockstore")){
                                            continue;
                                        }
                                    } catch(Exception e){
                                        // falls through to the checksum comparison
                                    }
                                    if(!((String) checksumStore.get(bundleNames[i])).equals(hash)){
                                        dropChecksum(bundleNames[i]);
                                    }
                                }
                                saveChecksums();
                                saveHistoryNow();
                                ready = true;
                            } catch(Exception e){
                                e.printStackTrace();
                            }
                            wait[0] = true;
                        }
                    });
                    // Blocking polls every 16 ms until the posted task ends, so it must not be
                    // used on the render thread, which is the thread that would have to run that
                    // task. An exception inside the task leaves ready unchanged but still releases
                    // the wait.
                    if(blocking){
                        while(!wait[0]){
                            NetworkUtils.delay(16);
                        }
                    }
                } else{
                    ready = true;
                }
            }
            else{
                ready = true;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns the stored checksum of the bundle that owns the file, or the literal "bundle not
     * found" when the path maps to no bundle or the bundle is not preloaded.
     */
    public static String getChecksum(String file64){
        String bundle64 = toBundleName(file64);
        String r = "bundle not found";
        if(bundle64 != null){
            r = (String) checksumStore.get(bundle64);
            if(r == null) r = "bundle not found";
        }
        return r;
    }
    public static HashObjectMap getChecksumMap(){
        return checksums;
    }
    /**
     * Example: keys A and B give names [A, B] and the joined form "A.zip|B.zip".
     */
    public static BundleList getBundleListWithZips(){
        Object[] keys = checksumStore.keys();
        String[] bundleNames = new String[keys.length];
        String bundleNames64 = "";
        for(int i = 0; i < keys.length; i++){
            if(i != keys.length - 1){
                bundleNames64 += keys[i] + ".zip|";
            } else{
                bundleNames64 += keys[i] + ".zip";
            }
            bundleNames[i] = (String) keys[i];
        }
        return new BundleList(bundleNames, bundleNames64);
    }

    /**
     * Moves the bundle to the end of the access buffer and persists it, but only when it differs
     * from the previous access, so repeated lookups of one bundle do not rewrite the preference.
     */
    public static void setLastAccessed(String bundle){
        if(!bundle.equals(lastAccessed)){
            accessBuffer.remove(bundle);
            accessBuffer.add(bundle);
            String s = accessBuffer.toString().replace("[", "").replace("]", "").replace(" ", "");
            setPref("access_buffer", s);
        }
        lastAccessed = bundle;
    }

    /**
     * All updates run on the render thread, so a bundle only counts as preloaded after that task
     * runs. History is saved before the checksum is stored, so this bundle reaches the history on
     * a later save. If the new checksum equals the shipped default, the extracted copy adds
     * nothing and is deleted on mainExecutor; deleteBundle keeps that record because it matches
     * the default.
     */
    public static void finishPreload(String bundleName64, String message){
        Gdx.app.postRunnable(new Runnable() {
            @Override public void run() {
                removeDeletedBundle(bundleName64);
                saveHistoryNow();
                storeChecksum(bundleName64, message);
                cancelPreloading(bundleName64);
                try{
                    if(getChecksumMap().containsKey(bundleName64) && message.equals(getChecksumMap().get(bundleName64))){
                        getMainExecutor().execute(new Runnable() {
                            @Override public void run() {
                                deleteBundle(bundleName64);
                            }
                        });
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
                refreshChecksums();
            }
        });
    }
    /**
     * Up to ten delete attempts on fileExecutor, each after a 3 s pause, so even the first
     * deletion happens about 3 s later; the final attempt count is logged.
     */
    public static void deleteHandleLater(final FileHandle packFileHandle){
        FileHandle dirHandle = packFileHandle;
        fileExecutor.submit(new Runnable() {
            @Override public void run() {
                int c = 0;
                while(dirHandle.exists() && c < 10){
                    c++;
                    NetworkUtils.delay(3000);
                    dirHandle.delete();
                }
                if(Logger.enabled) System.out.println("[ABM-E] MAX TRIES = " + c + " " + dirHandle.file().getPath());
            }
        });
    }
    /**
     * "A|7" gives 7; an entry without "|" throws.
     */
    public static int getCounterValue(String entry){
        return Integer.parseInt(entry.split("\\|")[1]);
    }
    /**
     * chain holds the use list "name|counter,...", not a download chain. Entries are sorted oldest
     * first. An entry stamped before cacheCounter - 1 that is not in the current bundle's chain is
     * deleted only while the storage folder is at or over the limit, and what remains is saved.
     * Example: counter 5 and "A|2,B|4,C|3" sort to A, C, B; A and C are candidates (2 and 3 are
     * below 4), and B stays.
     */
    public static void cleanupBundles(String bundleName64, String chain){
        try{
            if(chain.isEmpty()) return;
            Logger.log("[ABM-E] Call to deletion, current bundle is " + bundleName64 + " Downloaded bundles are " + chain);
            String[] downloaded = chain.split(",");
            Arrays.sort(downloaded, Comparator.comparingInt(s -> getCounterValue(s)));
            for(int i = 0; i < downloaded.length; i++){
                if(Integer.parseInt(downloaded[i].split("\\|")[1]) < getCacheCounter() - 1){
                    if(!isInChainOf(bundleName64, downloaded[i].split("\\|")[0])){
                        float sizex = StorageUtils.getFolderSizeMb(StorageUtils.getStoragePath());
                        if(sizex >= getMaxCacheSize()){
                            Logger.log("[ABM-E] Delete loop, Bundle eligible for deletion " + downloaded[i].split("\\|")[0]);
                            deleteBundle(downloaded[i].split("\\|")[0]);
                            downloaded[i] = null;
                        }
                    }
                }
            }
            String downloadedz = "";
            for(int i = 0; i < downloaded.length; i++){
                if(downloaded[i] == null) continue;
                downloadedz += downloaded[i];
                if(downloaded.length - 1 != i) downloadedz += ",";
            }
            if(Logger.enabled) System.out.println("[ABM-E] Savimg1:: " + downloadedz);
            setPref("bundle_cache_counter", downloadedz);
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns the updated use list and may advance the generation. Without chain, an entry already
     * stamped cacheCounter - 1 stays unchanged with no increment; any other entry, or a new one,
     * is stamped with cacheCounter, which is then incremented. With chain, the bundle takes
     * chain's stamp, or the current counter if chain has none, and nothing is incremented.
     * Example: counter 5, list "A|4": A stays "A|4"; a new B gives "A|4,B|5" and the counter
     * becomes 6.
     */
    public static String updateBundleCounter(String bundleName64, String chain){

        String countersPref = getPref("bundle_cache_counter", "");
        String[] counters = countersPref.split(",");
        long bcounter = getCacheCounter();
        if(chain != null){ // search first
            for(int i = 0; i < counters.length; i++){
                String m = chain;
                if(!m.equals(counters[i].split("\\|")[0])) continue;
                bcounter = Integer.parseInt(counters[i].split("\\|")[1]);
                break;
            }
        }
        boolean found = false;
        boolean u = true;
        String c = "";
        for(int i = 0; i < counters.length; i++){
            boolean matched = counters[i].split("\\|")[0].equals(bundleName64);
            if(matched){
                int updateNeeded = chain == null ?
                        (Integer.parseInt(counters[i].split("\\|")[1]) == (getCacheCounter() - 1) ? 0 : 1) : 1;
                if(updateNeeded == 0){
                    u = false;
                    found = true;
                    break;
                } else{
                    if(chain == null){
                        counters[i] = bundleName64 + "|" + getCacheCounter();
                        u = true;
                        found = true;
                        break;
                    } else{
                        counters[i] = bundleName64 + "|" + bcounter;
                        u = false;
                        found = true;
                    }
                }
            }
        }
        for(int i = 0; i < counters.length; i++){
            c += counters[i];
            if(i != counters.length - 1) c += ",";
        }
        // append the counter entry if the bundle was not found
        if(!found){
            // An empty preference splits into one empty entry, which joins to an empty string, so
            // no comma is added before the first real entry.
            if(!countersPref.equals("")){
                c += ",";
            }
            if(chain != null){
                c += bundleName64 + "|" + bcounter;
            } else{
                c += bundleName64 + "|" + getCacheCounter();
            }
        }
        try{
            Thread.sleep(100);
        } catch(InterruptedException e){
            e.printStackTrace();
        }
        if(u && chain == null) incrementCacheCounter();
        return c;
    }

    /**
     * Sums file lengths recursively and deletes the folder when the total is zero. File.delete
     * fails on a non-empty folder, so only truly empty folders disappear here. dir must be an
     * existing directory, because list() is used without a null check.
     */
    public static long directorySize(String dir){
        File dirx = new File(dir);
        long size = 0;
        String[] list = dirx.list();
        for(String child : list){
            File file = new File(dir + "/" + child);
            long fileSize = file.isDirectory() ? directorySize(file.getAbsolutePath()) : file.length();
            size = size + (fileSize);
        }
        if(size == 0) dirx.delete(); // empty directories are removed
        return size;
    }
    /**
     * Paths that map to no bundle are ignored; otherwise the use is stamped and eviction runs on
     * the new list.
     */
    public static void trackBundleUse(String bundleName, String chain){
        String bundleName64 = toBundleName(bundleName);
        if(bundleName64 == null) return;
        String s = updateBundleCounter(bundleName64, chain);
        cleanupBundles(bundleName64, s);
    }
    public static void setMaxCacheSize(int size){
        maxCacheSize = size;
    }
    public static void setMaxCacheSizeAlt(int size){
        maxCacheSizeAlt = size;
    }
    public static boolean isShutdownRequestedFlag(){
        return shutdownRequested;
    }
    public static String getPlatformName(){
        return AppUtils.getPlatformName();
    }
    /**
     * New comma-separated names are appended after the existing ones, skipping known names and
     * duplicates; because toBundleName tries names in array order, earlier names keep priority.
     */
    public static void addBundleNames(String names){
        String[] items = names.split(",");
        ObjectList newBundles = new ObjectList();
        ObjectMap knownBundles = new ObjectMap();
        for(int i = 0; i < bundleNames.length; i++){
            String bundle = bundleNames[i];
            knownBundles.put(bundle, bundle);
        }
        HashObjectMap added = new HashObjectMap();
        for(int i = 0; i < items.length; i++){
            String bundle = items[i];
            if(knownBundles.get(bundle) == null && !added.containsKey(bundle)){
                added.put(bundle, 1);
                newBundles.add(bundle);
            }
        }
        ObjectList allBundles = new ObjectList();
        allBundles.addArray(bundleNames);
        if(newBundles.getSize() > 0){
            allBundles.addAll(newBundles);
            bundleNames = (String[]) allBundles.toArray();
        }
    }
    /**
     * Prints each file with the one after it in the listing order returned by listFiles, e.g.
     * "a.zip" → "b.zip", "b.zip" → "c.zip".
     */
    public static void printChainedBundles(String bundleDir){
        System.out.println("[ABM-E] ********************** Chained Bundles ***");
        System.out.println("[ABM-E] **********************************************************************");
        File[] files = new File(bundleDir + "/assets_bundles").listFiles();
        String s = "";
        if(files != null){
            int l = files.length;
            for(int i = 0; i < l - 1; i++){
                s += "\"" + files[i].getName() + "\"" + ", /* ----> */ ";
                s += "\"" + files[i + 1].getName() + "\"" + ",\n";
            }
        }
        System.out.println(s);
        System.out.println("[ABM-E] **********************************************************************");
    }
    /**
     * Prints and saves a JSON object keyed by zip file name with url, checksum and filesize for
     * every file in the bundle folder except the shared empty placeholder. Empty bundles point
     * their url at the placeholder, and their own zip is deleted after its entry is written. The
     * link path loses its spaces and gets a trailing "/", and null or empty gives no segment.
     */
    public static void writeServerJson(String gameFilesDir, ArrayList emptyBundles, String gcloudLink){
        System.out.println("[ABM-E] ********************** php Code ***");
        System.out.println("[ABM-E] **********************************************************************");
        File bundlesDir = new File(gameFilesDir + "/assets_bundles");
        File[] files = bundlesDir.listFiles();
        String s = "";
        String addressUrls = "";
        ObjectList addressList = new ObjectList();
        if(gcloudLink == null || gcloudLink.equals("")){
            gcloudLink = "";
        } else{
            gcloudLink = gcloudLink.replace(" ", "");
            if(!gcloudLink.endsWith("/")) gcloudLink += "/";
        }
        if(files != null){
            s += ("" + "{\n");
            int lastIndex = files.length - 1;
            while(lastIndex >= 0 && files[lastIndex].getName().contains("empty_for_offline_bundle")) lastIndex--;
            for(int i = 0; i < files.length; i++){
                if(files[i].getName().contains("empty_for_offline_bundle")) continue;
                addressList.add(("https://assets.example/RemoteAssets/" + getPlatformName() +
                                 "/" + gcloudLink + files[i].getName()));
                String url = "\t\t\t\"url\": \"https://assets.example/RemoteAssets/" + getPlatformName() + "/" + gcloudLink + files[i].getName() +
                             "\",\n";
                if(emptyBundles.contains(files[i].getName())){
                    url = "\t\t\t\"url\": \"https://assets.example/RemoteAssets/" + getPlatformName() + "/" + "empty_for_offline_bundle.zip\",\n";
                }
                String checkSum = "\t\t\t\"checksum\": \"" + md5Of(new FileHandle(files[i].getPath())) + "\",\n";
                String fileSize = "\t\t\t\"filesize\": " + new FileHandle(files[i].getPath()).length() + "\n";
                s += ("\t" + "\"" + files[i].getName() + "\":{\n\t\n" + url + checkSum + fileSize + "\t\n\t}");
                if((i != lastIndex)) s += ",\n";
                if(emptyBundles.contains(files[i].getName())){
                    deleteRecursive(files[i]);
                }
            }

        }
        s += ("\n" + "}");
        System.out.println("[ABM-E] " + s);
        System.out.println("[ABM-E] **********************************************************************");
        addressUrls += ("*************************************** URLS ***********************************" + "\n");
        for(int i = 0; i < addressList.size(); i++){
            addressUrls += ((String) addressList.get(i) + "\n");
        }
        addressUrls += ("*************************************** URLS ***********************************" + "\n");
        System.out.println("[ABM-E] " + addressUrls);
        System.out.println("[ABM-E] **********************************************************************");
        try{
            // The output file is created after the folder was listed, and packageBundles had just
            // rebuilt that folder, so the file does not list itself.
            String fileName = bundlesDir.getPath() + "/JsonAndPurgeUrl.txt";
            File serverSideJsonFile = new File(fileName);
            FileWriter fileWriter = new FileWriter(serverSideJsonFile);
            fileWriter.write("*************************************** Json ***********************************" + "\n");
            fileWriter.write(s);
            fileWriter.write("*************************************** Json ***********************************" + "\n" + "\n");
            fileWriter.write(addressUrls);
            fileWriter.close();
        } catch(Exception e){
            System.out.println("[ABM-E] " + "An error occurred.");
            e.printStackTrace();
        }
    }
    /**
     * Walks root recursively. Files under a folder bundle register that bundle with an empty list,
     * so they are not moved and the bundle zips as empty; other files are added to their bundle's
     * list. root must exist, because listFiles is used without a null check.
     */
    public static void collectBundleFiles(String root, HashObjectMap bundles){
        // finds all files below root and groups them by bundle name
        File[] files = new File(root).listFiles();
        for(int i = 0; i < files.length; i++){
            if(files[i].isFile()){
                String file = files[i].getPath();
                String bundleName = toBundleName(file);
                if(bundleName != null){
                    if(bundles.containsKey(bundleName) && !isFolderBundle(root)){
                        ((ObjectList) bundles.get(bundleName)).add(file);
                    } else if(isFolderBundle(root)){
                        bundles.put(bundleName, new ObjectList());
                    } else {
                        ObjectList n = new ObjectList();
                        n.add(file);
                        bundles.put(bundleName, n);
                    }
                }
            } else if(files[i].isDirectory()){
                collectBundleFiles(root + "/" + files[i].getName(), bundles);
            }
        }
    }
    /**
     * Rebuilds the output folder from scratch. Each bundle's files are moved, not copied, into a
     * folder under their path relative to root, with ignored files left in place; the folder is
     * zipped and then deleted. An empty bundle gets an entry file and is also zipped as the
     * placeholder, which each later empty bundle overwrites. The "name;md5" lines written last
     * form the default list that initialize loads.
     */
    public static void packageBundles(String root, HashObjectMap bundles) throws IOException{
        File assetsBundleDir = new File(root + "/" + "assets_bundles");
        if(assetsBundleDir.exists()) deleteRecursive(assetsBundleDir);
        Object keys[] = bundles.keys();
        String newlyGeneratedChecksum = "";
        for(int i = 0; i < keys.length; i++){
            String bundleName = (String) keys[i];
            if(Logger.enabled) System.out.println("[ABM-E] *** Creating asset bundle: " + bundleName + ".zip");
            ObjectList bundleFiles = (ObjectList) bundles.get((String) keys[i]);
            File newDir = new File(root + "/" + "assets_bundles/" + bundleName);
            newDir.mkdirs();
            // move the bundle's files into its directory
            for(int j = 0; j < bundleFiles.size(); j++){
                File file = new File((String) bundleFiles.get(j));
                String newLoc = newDir.getPath() + file.getPath().replace(root, "");
                if(!FileMover.isIgnored(file.getPath())){
                    File newFile = new File(newLoc);
                    newFile.getParentFile().mkdirs();
                    file.renameTo(newFile);
                }
            }
            boolean isEmptyFiles = (bundleFiles.size() == 0);
            if(isEmptyFiles){
                AssetListFiles.writeEntry(newDir.getPath().replace(root, "") + "/" + "entry.txt", "");
            }
            zipDirectory(newDir.getPath(), root + "/" + "assets_bundles/" + bundleName + ".zip");
            if(isEmptyFiles){
                zipDirectory(newDir.getPath(), root + "/" + "assets_bundles/" + "empty_for_offline_bundle.zip");
            }
            newlyGeneratedChecksum += bundleName + ";" + md5Of(Gdx.files.internal(root + "/" + "assets_bundles/" + bundleName + ".zip")) + "\n";
            deleteRecursive(newDir);
        }
        FileHandle file = new FileHandle(root + "/" + "default_assets_bundles_list.txt");
        Writer writer = file.writer(false, "UTF-8");
        writer.write(newlyGeneratedChecksum);
        writer.close();
    }
    /**
     * Depth first, so inner empty folders are removed before their parents are measured; the
     * folder passed in is never removed itself.
     */
    public static void removeEmptyDirs(String assetsBundleDir){
        File dir = new File(assetsBundleDir);
        File[] lst = dir.listFiles();
        for(int i = 0; i < lst.length; i++){
            if(lst[i].isDirectory()){
                removeEmptyDirs(assetsBundleDir + "/" + lst[i].getName());
                directorySize(lst[i].getPath());
            }
        }
    }
    /**
     * Reverses packageBundles by extracting every file in the bundle folder into the game folder.
     * Each file is deleted after the attempt, whether or not it extracted, including non-zip files
     * such as the JSON text file.
     */
    public static void restoreFromBundles(String gameFilesDir){
        if(Logger.enabled) System.out.println("[ABM-E] ********************** Restoring files from assetsBundles ***");
        if(Logger.enabled) System.out.println("[ABM-E] **********************************************************************");
        File dir = new File(gameFilesDir + "/" + "assets_bundles");
        File[] files = dir.listFiles();
        if(files != null){
            for(int i = 0; i < files.length; i++){
                if(Logger.enabled) System.out.println("[ABM-E] *** Extracting " + files[i].getName());
                unzipBundle(new FileHandle(files[i].getPath()), gameFilesDir);
                files[i].delete();
            }
        }
        removeEmptyDirs(gameFilesDir);
    }
    public static String[] getAssetFiles(){
        return assetFiles;
    }
    /**
     * Children are deleted before their folder, because File.delete fails on a non-empty folder.
     */
    public static void deleteRecursive(File file){
        if(!file.exists()) return;
        if(file.isDirectory()){
            for(File child : file.listFiles()){
                deleteRecursive(child);
            }
        }
        file.delete();
    }
    /**
     * Reads in 16 KB blocks and returns 32 lower-case hex digits, or an empty string on any error.
     */
    public static String md5Of(FileHandle fileHandle){
        String output = "";
        InputStream inputStream = null;
        try{
            MessageDigest md5Digest;
            md5Digest = MessageDigest.getInstance("MD5");
            int defaultBufferSize = 16384;
            byte[] buffer = new byte[defaultBufferSize];
            inputStream = fileHandle.read();
            int bytesCount = 0;
            while((bytesCount = inputStream.read(buffer)) > 0){
                md5Digest.update(buffer, 0, bytesCount);
            }
            byte[] md5Bytes = md5Digest.digest();
            BigInteger bigInt = new BigInteger(1, md5Bytes);
            String checkSum = bigInt.toString(16);
            // pad to 32 hex chars
            while(checkSum.length() < 32){
                checkSum = "0" + checkSum;
            }
            output = checkSum;
            inputStream.close();
        } catch(Exception e){
            e.printStackTrace();
        } finally{
            if(inputStream != null){
                try{
                    inputStream.close();
                } catch(IOException e){
                    e.printStackTrace();
                }
            }
        }
        return output;
    }
    public static void zipDirectory(String dirLocation, String output){
        FileMover fileMover = new FileMover(dirLocation, output);
        fileMover.move();
    }
}
