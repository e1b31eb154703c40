/*
 * Packs game assets into zip bundles at build time and, at runtime, gets each bundle onto the
 * device: it extracts a shipped or cached zip, or asks the server for a download URL and checksum,
 * downloads the zip, checks its MD5 and extracts it under local assets_bundles_extracted. All
 * state is static and shared by the render thread, the worker threads started here and three
 * single-thread executors. A bundle counts as preloaded exactly when its key is in
 * preloadedChecksums; initialize must run first and seeds that map from the shipped default
 * checksums and from the saved preference. Bookkeeping after an extraction (checksum, preloading
 * marker, delete queue, history) is posted to the render thread, so a bundle becomes preloaded
 * only once that runnable has run. Access order, cache counters, the delete queue and background
 * history are stored as comma- or pipe-joined preference strings so they survive restarts.
 */
package com.taltavik.ext_gamemanager.assetbundles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.NetJavaImpl;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.StreamUtils;
import com.taltavik.DesktopStub;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.FileDownloader;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Timer;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Storage;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import collections.ConcurrentObjectMap;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsBundleManager {
    /**
     * Path prefixes that define bundles; getBundleName tries these first, and createBundles exits
     * when any of them contains an underscore.
     */
    public static String[] assetPaths;
    /**
     * Folder prefixes whose bundles are built empty: collectBundleFiles gives them an empty file
     * list, so their zips hold only a placeholder entry.
     */
    public static String[] assetFolders;
    /**
     * Bundle names from getInitialAssetPaths; startOfflinePreload walks them, and only these names
     * are accepted into background history and the delete queue.
     */
    public static String[] bundleNames;
    public static String[] bundleFileNames;
    public static AssetBundleManagerListner listener;

    /**
     * Maximum age passed to purgeOldBundles by updateCache; an extracted bundle whose stamp is
     * more than this many counter steps behind cacheCounter is deleted.
     */
    public static int cacheSize=10;
    /**
     * Global access counter stored under CACHE_COUNTER; updateBundleCacheCounter stamps bundles
     * with it and advances it when a bundle gets a new stamp.
     */
    public static long cacheCounter;

    /**
     * Number of following bundles that buildChainMap links to each bundle; a change only applies
     * to the next buildChainMap call.
     */
    public static int preloadBatchSize=10;

    /**
     * View id to open once the bundle requested by preloadWithStatus is ready; -1 means none, and
     * it is set back to -1 after use.
     */
    public static int pendingViewId;
    /**
     * Text of the last checksum JSON handed to verifyChecksums; reset clears it.
     */
    public static String serverJson=null;

    /**
     * Created once by createNetClient; the argument 6 is the libGDX NetJavaImpl thread limit.
     */
    public static NetJavaImpl netClient;

    /**
     * Single-thread executors recreated by initialize: executor runs deleteExtractedBundle,
     * preloadExecutor runs chained preloads and deleteExecutor runs removeWhenUnlocked, so each
     * kind of work runs one task at a time.
     */
    public static ExecutorService executor;
    public static ExecutorService preloadExecutor;
    public static ExecutorService deleteExecutor;

    /**
     * Bundle key to the game view id to switch to once its download has been extracted;
     * downloadBundle removes the entry after use.
     */
    public static DictionaryKeyValue viewIds=new DictionaryKeyValue<>();
    /**
     * Bundle key to the view that is deallocated on the render thread when the downloaded bundle's
     * view is opened.
     */
    public static DictionaryKeyValue pendingViews=new DictionaryKeyValue<>();

    /**
     * Bundle key to checksum of every bundle counted as preloaded; being non-null also makes
     * isInitialized true.
     */
    public static ConcurrentObjectMap preloadedChecksums;
    /**
     * Bundle keys ordered oldest to most recently accessed, stored under access_buffer.
     */
    public static ArrayList<String> accessedBundles;
    /**
     * Bundle names stored under delete_buffer; startOfflinePreload skips them when picking
     * recently accessed bundles to fetch again.
     */
    public static ArrayList<String> deleteQueue;
    /**
     * Bundles already preloaded once in the background; shouldPreloadOffline skips them, and the
     * list is stored under historyKey.
     */
    public static ArrayList backgroundPreloaded;
    /**
     * Keys of bundles with a preload in flight; preload returns early for them, and the entry is
     * cleared on failure or after extraction.
     */
    public static DictionaryKeyValue preloadingBundles;
    //to keep track of bundles which are being preloaded with foreground priority
    public static DictionaryKeyValue foregroundBundles;
    public static DictionaryKeyValue getDownloaders() {
        return downloaders;
    }

    /**
     * Bundle key to the FileDownloader fetching it, used to raise priority, stop it or drop it
     * once done.
     */
    public static DictionaryKeyValue downloaders;

    /**
     * Maps "name.zip" to the "name.zip" entries that follow it in buildChainMap order, which
     * preloadChainedBundles fetches after the bundle itself is requested.
     */
    public static DictionaryKeyValue chainMap;
    public static DictionaryKeyValue getDefaultChecksums() {
        return defaultChecksums;
    }
    /**
     * Checksums of the zips shipped with the app, read from default_assets_bundles_list.txt; a
     * preloaded bundle whose checksum still matches is read from internal storage, not from the
     * extracted copy.
     */
    public static DictionaryKeyValue defaultChecksums;

    /**
     * Preference key holding preloaded checksums as "key,checksum|key,checksum".
     */
    public static String preloadedBundlesKey="preloaded_assets_bundles";
    public static String historyKey="background_preloaded_bundles_history";

    public static ArrayList pendingTasks=new ArrayList<>();

    public static String pendingMessage="";

    /**
     * Set false by initialize and set true by verifyChecksums; startOfflinePreload waits for it.
     */
    public static boolean ready=true;

    public static boolean started=false;

    /**
     * Cleared while a failure dialog is pending so that concurrent failures show at most one
     * dialog; showDownloadFailedDialog sets it again.
     */
    public static boolean dialogAllowed=true;

    /**
     * Last bundle given to recordAccess; a repeat access of the same bundle does not rewrite the
     * stored access buffer.
     */
    public static String lastAccessed;

    public static boolean busy;

    /**
     * Third tier of prefixes for getBundleName, checked after assetPaths and assetFolders.
     */
    public static ArrayList extraBundlePaths=new ArrayList<>();

    public static void setPreloadBatchSize(int batchSize){
        preloadBatchSize=batchSize;
    }


    /**
     * Returns at once when not initialized; the chain map is built on the calling thread and all
     * downloads run on a new thread, so this does not block the caller.
     */
    public static void startOfflinePreload() {
        if(!isInitialized())return;
        buildChainMap(null);


        // Every preload on this thread is blocking: preloadBlocking makes up to three attempts 3 s
        // apart per bundle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> toPreloadOffline=new ArrayList<>();

                try {
                    // Waiting for ready means verifyChecksums has already dropped stale checksums,
                    // so isPreloaded below reflects the server state.
                    while(!ready || !isInitialized() || !RemoteConfigManager.isReady()){
                        PlatformService.sleep(100);
                    }

                    String[] bundles=getBundleNames();

                    ArrayList notPreloaded=new ArrayList();
                    for (int i = 0; i < bundles.length; i++) {
                        String bundleToPreload=bundles[i].replace(".zip","");
                        // Bundles never recorded in background history are fetched now in
                        // bundleNames order; those that fail are kept for the retry loop below.
                        if(shouldPreloadOffline(bundleToPreload)){
                            if(!preloadBlocking(bundleToPreload,true)){
                                toPreloadOffline.add(bundleToPreload);
                            }


                        }else if(!getDeleteQueue().contains(bundleToPreload) && getAccessedBundles().contains(bundleToPreload)
                                && !isPreloaded(bundleToPreload)){
                            // Bundles already in history are fetched again only if recently
                            // accessed, not queued for deletion and not currently preloaded,
                            // typically after verifyChecksums removed a changed checksum.
                            notPreloaded.add(bundleToPreload);
                        }
                    }


                    if(notPreloaded.count()!=0){
                        int preloadCount=3;
                        try {
                            // preloadCount limits how many access-buffer entries are checked, not
                            // how many are fetched; it stays 3 when the stored value does not
                            // parse.
                            preloadCount=Integer.parseInt(Storage.get("checksum_changed_preload_count", "3"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // walk the access buffer from the most recently accessed bundle
                        int index=getAccessedBundles().size()-1;
                        // For an access buffer [a, b, c, d] and preloadCount 3, the entries
                        // checked are d, c and b in that order, and only those also in
                        // notPreloaded are fetched.
                        for (int checked = 0; index >=0 && checked < preloadCount; checked++, index--) {
                            String bundleToPreload=(String) getAccessedBundles().get(index);

                            if(notPreloaded.contains((String) getAccessedBundles().get(index)) && !preloadBlocking(bundleToPreload,true)){
                                toPreloadOffline.add(bundleToPreload);
                            }
                        }
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Bundles that failed are retried one at a time, always the head of the list, each
                // time timer.hasElapsed() returns true; a head that keeps failing holds back the
                // others until max runs out.
                if(toPreloadOffline.size()>0){
                    Timer timer=new Timer(1);
                    timer.start();

                    // Caps the total number of retry attempts; it stays 9999 when the remote
                    // config value is missing or not an integer.
                    int max=9999;
                    try {
                        max=Integer.parseInt(RemoteConfigManager.getString("max_offline_preload_tries"));
                    } catch (Exception e) {

                    }
                    while(toPreloadOffline.size()>0 && max>0){
                        if(timer.hasElapsed()){
                            max--;
                            String bundleToPreload=toPreloadOffline.get(0);
                            // Only a success removes the bundle, so the loop ends when the list is
                            // empty or max reaches zero.
                            if(preloadBlocking(bundleToPreload,true)){
                                toPreloadOffline.remove(bundleToPreload);
                            }
                        }
                    }

                }
            }
        }).start();
    }

    public static boolean isNotBackgroundPreloaded(String bundle) {
        return !backgroundPreloaded.contains(bundle);
    }

    /**
     * True for any bundle not yet in backgroundPreloaded.
     */
    public static boolean shouldPreloadOffline(String bundle) {
        return isNotBackgroundPreloaded(bundle);
    }

    /**
     * Keys carry a ".zip" suffix, so bundleName must include it; returns null before initialize
     * creates chainMap.
     */
    public static String[] getChainedBundles(String bundleName){
        DictionaryKeyValue chains=chainMap;
        if(chains==null)return null;
        return (String[])chains.get(bundleName);
    }
    /**
     * Does nothing before initialize has created chainMap.
     */
    public static void setChainedBundles(String bundleName, String[] chainedBundles){
        DictionaryKeyValue chains=chainMap;
        if(chains==null)return;
        chains.put(bundleName,chainedBundles);
    }

    /**
     * Only names listed in bundleNames are accepted, each once; any exception is printed and the
     * name is not added.
     */
    public static void addToBackgroundHistory(String key){
        try {
            boolean  name=PlatformService.contains(bundleNames,key);
            if(!backgroundPreloaded.contains(key) && name){
                backgroundPreloaded.add(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the checksum, then rewrites the whole preference from the map. Example: {a: x, b: y}
     * gives "a,x|b,y" after the trailing pipe is dropped, and an empty map stores an empty value.
     */
    public static void removeChecksumAndSave(String bundleName){
        removeChecksum(bundleName);

        Object[] keys=preloadedChecksums.keys();
        Object[] values=preloadedChecksums.values();


        StringBuilder toSave= new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            // Keys and values are paired by array index, so the output assumes both arrays come
            // back in the same order; a missing value is written as empty.
            toSave.append(keys[i]).append(",").append(i < values.length ? values[i].toString() : "").append("|");
        }

        if(toSave.length()==0){
            savePreference(preloadedBundlesKey,""); //no bundle preloaded
        }else{
            savePreference(preloadedBundlesKey,toSave.substring(0,toSave.length()-1));
        }
    }

    /**
     * Same serialization as removeChecksumAndSave without removing anything; initialize calls it
     * to store the merged default and saved checksums.
     */
    public static void saveChecksums() {
        Object[] keys=preloadedChecksums.keys();
        Object[] values=preloadedChecksums.values();


        StringBuilder toSave= new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            toSave.append(keys[i]).append(",").append(i < values.length ? values[i].toString() : "").append("|");
        }

        if(toSave.length()==0){
            savePreference(preloadedBundlesKey,""); //no bundle preloaded
        }else{
            savePreference(preloadedBundlesKey,toSave.substring(0,toSave.length()-1));
        }
    }
    /**
     * Writes the same format but looks up each value by its key, so pairs cannot drift apart even
     * if keys() and values() differ in order.
     */
    public static void saveChecksumPairs(){
        Object[] keys=preloadedChecksums.keys();

        StringBuilder toSave= new StringBuilder();

        for (int i = 0; i < keys.length; i++) {
            toSave.append((String) keys[i]).append(",").append((String) preloadedChecksums.get((String) keys[i]));
            if(i!=keys.length-1){
                toSave.append("|");
            }
        }
        savePreference(preloadedBundlesKey,toSave.toString());
    }
    /**
     * Every preloaded bundle is added to background history first (names outside bundleNames are
     * filtered by addToBackgroundHistory).
     */
    public static void saveBackgroundHistory(){
        Object[] keys=preloadedChecksums.keys();
        for (int i = 0; i < keys.length; i++) {
            addToBackgroundHistory((String) keys[i]);
        }

        // Brackets and spaces are stripped from toString() so the stored value is a plain comma
        // list that loadBackgroundHistory splits on commas.
        savePreference(historyKey,backgroundPreloaded.toString().replace("[","").replace("]","").replace(" ",""));
    }
    /**
     * The host app stores through ExtensionGDX; otherwise values go to the non-cloud preference
     * file, which migratePreference fills from the old store.
     */
    public static void savePreference(String key, String value){
        if(PlatformService.isHostApp()){
            ExtensionGDX.saveString(key, value);
        }else{
            PlatformService.saveString("com.taltavik.non_cloud_prefs",key, value);
        }
    }

    /**
     * Maps a file path to its bundle key, or null when no prefix matches. The path is normalized
     * to forward slashes without an outer slash, and files under assets_bundles_extracted return
     * null so extracted copies are never taken for bundle sources.
     */
    public static String getBundleName(String fileName) {
        String path=fileName.replace('\\','/');
        if(path.startsWith("/")){
            path=path.substring(1);
        }
        if(path.endsWith("/")){
            path=path.substring(0,path.length()-1);
        }
        if(path.contains("assets_bundles_extracted")){
            return null;
        }

        // First match wins across the three tiers. A prefix may occur anywhere in the path but
        // must end at the path's end, a space or a slash: prefix "Scene/Intro" maps
        // "assets/Scene/Intro/bg.png" to "Scene_Intro" but does not match "Scene/Intro2/bg.png".
        for (int i = 0; i < assetPaths.length; i++) {
            if(path.contains(assetPaths[i])){
                int end=path.indexOf(assetPaths[i])+assetPaths[i].length();
                // Only the first occurrence of the prefix is tested against the boundary rule.
                if(end==path.length() || path.charAt(end)==' ' || path.charAt(end)=='/' || assetPaths[i].endsWith("/")){
                    if(assetPaths[i].endsWith("/")){
                        // A prefix ending in a slash makes one bundle per file: "levels/" and
                        // "x/levels/w1/a.png" give "levels/a.png", then "levels_a.png".
                        return (assetPaths[i]+path.substring(path.lastIndexOf("/")+1)).replace("/","_");
                    }
                    return assetPaths[i].replace("/","_");
                }
            }
        }

        // Same boundary rule as above, applied to assetFolders.
        for (int i = 0; i < assetFolders.length; i++) {
            if(path.contains(assetFolders[i])){
                int end=path.indexOf(assetFolders[i])+assetFolders[i].length();
                if(end==path.length() || path.charAt(end)==' ' || path.charAt(end)=='/'){
                    if(assetFolders[i].endsWith("/")){
                        return (assetFolders[i]+path.substring(path.lastIndexOf("/")+1)).replace("/","_");
                    }
                    return assetFolders[i].replace("/","_");
                }
            }
        }

        // Extra paths added at runtime, checked last with the same rule.
        for (int i = 0; i < extraBundlePaths.size(); i++) {
            String extraPath=(String) extraBundlePaths.get(i);
            if(path.contains(extraPath)){
                int end=path.indexOf(extraPath)+extraPath.length();
                if(end==path.length() || path.charAt(end)==' ' || path.charAt(end)=='/'){
                    if(extraPath.endsWith("/")){
                        return (extraPath+path.substring(path.lastIndexOf("/")+1)).replace("/","_");
                    }
                    return extraPath.replace("/","_");
                }
            }
        }

        return null;
    }

    /**
     * Returns true when the path contains an assetFolders entry ending at a boundary, and false
     * when assetFolders is null.
     */
    public static boolean isAssetFolder(String path) {
        if(assetFolders==null){
            return false;
        }
        for (int i = 0; i < assetFolders.length; i++) {
            if(path.contains(assetFolders[i])){
                int end=path.indexOf(assetFolders[i])+assetFolders[i].length();
                if(end==path.length() || path.charAt(end)==' ' || path.charAt(end)=='/'){
                    assetFolders[i].endsWith("/");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Serves the extracted copy only for a preloaded bundle whose checksum differs from the
     * shipped default, that is, a downloaded replacement. Bundles at their default checksum are
     * read from the plain path. When neither handle passes exists(), the extraction path is still
     * returned.
     */
    public static FileHandle resolveFile(String fileName) {
        // Lazy initialization; the checks below need preloadedChecksums and defaultChecksums.
        if(!isInitialized()){
            initialize();
        }
        String bundle=getBundleName(fileName);
        if(bundle!=null && isPreloaded(bundle)){
            try {
                // A preloaded bundle whose checksum differs from the shipped default is a
                // downloaded replacement, so the extracted file takes priority over the internal
                // one.
                if(!((String) preloadedChecksums.get(bundle)).equals((String) defaultChecksums.get(bundle))){
                    FileHandle extracted=Gdx.files.local("assets_bundles_extracted/"+fileName);
                    if(extracted.exists()){
                        return extracted;
                    }
                }
            } catch (Exception e) {
                // Any failure comparing checksums still prefers the extracted file when it exists.
                FileHandle extracted=Gdx.files.local("assets_bundles_extracted/"+fileName);
                if(extracted.exists()){
                    return extracted;
                }
            }
        }
        FileHandle internal=Gdx.files.internal(fileName);
        if(internal.exists()){
            return internal;
        }
        return Gdx.files.local("assets_bundles_extracted/"+fileName);
    }


    /**
     * Build-time entry point that ends the JVM both when a prefix is rejected and after the
     * bundles are written.
     */
    public static void createBundles(String folderName,String defaultUrlPrefix) throws IOException {
        assetPaths=ExtensionGDX.gameInterface.getAssetBundlePaths();
        boolean underScore=false;
        for (int i = 0; i < assetPaths.length; i++) {
            // Bundle keys join path parts with underscores, and preloadWithStatus and
            // deleteExtractedBundle rebuild directories by turning underscores back into slashes,
            // so an underscore inside a prefix would break that mapping.
            if(assetPaths[i].contains("_")){
                if (!underScore) {
                    if(Debug.enabled)System.out.println("[ABM-E] OPS!!! BUNDLE NAME CANNOT HAVE UNDERSCORE ( _ ) ");
                    underScore=true;
                }
                if(Debug.enabled)System.out.println("[ABM-E] Check:  "+assetPaths[i]);
            }
        }

        if (underScore) {
            System.exit(0);
            return;
        }


        // These arrays must be set before collectBundleFiles, which calls getBundleName and
        // isAssetFolder.
        bundleNames=ExtensionGDX.gameInterface.getInitialAssetPaths();
        assetFolders=ExtensionGDX.gameInterface.getAdditionalAssetPaths();
        bundleFileNames=ExtensionGDX.gameInterface.getExcludedAssetPaths();

        if(Debug.enabled) System.out.println("[ABM-E] ********************** Creating assetsBundles ***");
        if(Debug.enabled) System.out.println("[ABM-E] **********************************************************************");

        //Collect files
        DictionaryKeyValue collectedFiles=new DictionaryKeyValue<>();

        // Order matters: files are collected, empty bundles noted, files moved into zips (emptying
        // the source tree), leftover empty folders removed, and only then is the server listing
        // built from the zips.
        collectBundleFiles(folderName,collectedFiles);

        //find empty bundles
        java.util.ArrayList<String> emptyBundles= collectEmptyBundles(collectedFiles);

        //Create and Zip bundles
        buildBundleZips(folderName,collectedFiles);

        //delete all empty directories

        deleteEmptyDirs(folderName);

        // Reads the zips in assets_bundles, so buildBundleZips must already have written them.
        writeServerJson(folderName,emptyBundles,defaultUrlPrefix);
        printChainedBundles(folderName);
        System.exit(0);

    }

    /**
     * Bundles with an empty file list (asset-folder bundles) are returned as "name.zip", which
     * writeServerJson points at the shared empty zip.
     */
    public static java.util.ArrayList<String> collectEmptyBundles(DictionaryKeyValue collectedFiles) {
        java.util.ArrayList<String> emptyBundles=new java.util.ArrayList<>();
        Object[] keys=collectedFiles.keyArray();

        for (int i = 0; i < keys.length; i++) {
            if(((ArrayList) collectedFiles.get((String) keys[i])).size()==0){
                emptyBundles.add(((String) keys[i])+".zip");
            }
        }
        return emptyBundles;
    }

    /**
     * Rebuilds folderName/assets_bundles from scratch, writing one zip per bundle key and a
     * "name;md5" line per bundle to default_assets_bundles_list.txt, which initialize later reads
     * as defaultChecksums.
     */
    public static void buildBundleZips(String folderName, DictionaryKeyValue collectedFiles) throws IOException {

        String fileChecksums="";
        File destDir=new File(folderName+"/assets_bundles");

        // Output from an earlier run is removed so stale bundles do not stay in the listing.
        if(destDir.exists()){
            deleteRecursively(destDir);
        }


        Object[] keys=collectedFiles.keyArray();

        for (int i = 0; i < keys.length; i++) {
            String currentBundleName= (String) keys[i];

            if(Debug.enabled) System.out.println("[ABM-E] *** Creating asset bundle: "+currentBundleName+".zip");


            ArrayList bundleFiles=(ArrayList)collectedFiles.get((String) keys[i]);

            destDir=new File(folderName+"/assets_bundles/"+currentBundleName);
            destDir.mkdirs();
            // Each file keeps its path relative to folderName inside the bundle folder; renameTo
            // moves rather than copies, so the file leaves the source tree.
            for (int j = 0; j < bundleFiles.size(); j++) {
                File fileToCopy=new File((String) bundleFiles.get(j));
                // The relative part comes from deleting folderName from the path text: with
                // folderName "assets", "assets/Scene/a.png" becomes destDir + "/Scene/a.png".
                File copyName=new File(destDir.getPath()+fileToCopy.getPath().replace(folderName,""));

                // Excluded paths stay in place and are not packed.
                if(!ZipUtils.isExcludedPath(fileToCopy.getPath())){
                    copyName.getParentFile().mkdirs();
                    fileToCopy.renameTo(copyName);
                }
            }


            // Counts the collected list, including excluded files that were not moved.
            boolean isEmpty=bundleFiles.size()==0;

            if(isEmpty){
                String destPath=destDir.getPath();
                destPath=destPath.replace(folderName,"");

                // A placeholder file gives the zip of an empty bundle at least one entry.
                LoadResources.writeFile(destPath+"/entry.txt","");
            }

            zipFolder(destDir.getPath(),folderName+"/assets_bundles/"+currentBundleName+".zip");

            if(isEmpty){
                // Every empty bundle rewrites the same shared empty zip, which writeServerJson
                // uses as the URL target for empty bundles.
                zipFolder(destDir.getPath(),folderName+"/assets_bundles/empty_for_offline_bundle.zip");
            }
            FileHandle savedBundle=Gdx.files.internal(folderName+"/assets_bundles/"+currentBundleName+".zip");

            // The checksum is taken from the finished zip, the same MD5 that downloadBundle and
            // verifyChecksums compare against.
            String bundleChecksum=md5Checksum(savedBundle);
            fileChecksums+=currentBundleName+";"+bundleChecksum+"\n";

            deleteRecursively(destDir);
        }

        // Written as UTF-8, one "name;checksum" line per bundle, overwriting any earlier list.
        FileHandle fileHandle=new FileHandle(folderName+"/default_assets_bundles_list.txt");

        Writer writer=fileHandle.writer(false,"UTF-8");
        writer.write(fileChecksums);
        writer.close();
    }

    /**
     * Chains each bundle to the next preloadBatchSize bundles, taking assetFolders first and then
     * assetPaths. Example: bundles [A, B, C, D] with batch size 2 give A to [B.zip, C.zip], C to
     * [D.zip] and D to an empty array.
     */
    public static void buildChainMap(String excludePath){
        // Sized to the combined length so toArray fills this array rather than creating a new one.
        String[] allBundles=new String[assetPaths.length+ assetFolders.length];
        java.util.ArrayList list=new java.util.ArrayList();
        list.addAll(Arrays.asList(assetFolders));
        list.addAll(Arrays.asList(assetPaths));


        String[] prefixes=(String[]) list.toArray(allBundles);

        for (int i = 0; i < prefixes.length; i++) {
            String currentBundle=prefixes[i].replace("/","_");

            // The array length is the smaller of the batch size and the number of bundles left
            // after i, so every slot is filled by the loop below.
            String[] chainedBundles=new String[preloadBatchSize>prefixes.length-i-1?prefixes.length-i-1:preloadBatchSize];

            for (int j = 1; j <= preloadBatchSize; j++) {
                if((i+j)>=prefixes.length){
                    break;
                }
                try {
                    // Names use the bundle-key form, slashes as underscores plus ".zip", matching
                    // the chainMap keys; interning lets equal names share one String.
                    chainedBundles[j-1]=(prefixes[i+j].replace("/","_")+".zip").intern();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Bundles whose key contains excludePath get no chain entry, though they can still
            // appear in other bundles' chains.
            if(excludePath==null || !currentBundle.contains(excludePath)){

                chainMap.put((currentBundle+".zip").intern(),chainedBundles);
            }
        }

    }

    /**
     * Prints each zip in assets_bundles paired with the one after it in listFiles order, one pair
     * per line; a folder with one or no files prints nothing.
     */
    public static void printChainedBundles(String folderName){
        System.out.println("[ABM-E] ********************** Chained Bundles ***");
        System.out.println("[ABM-E] **********************************************************************");

        File destDir=new File(folderName+"/assets_bundles");
        File[] bundles=destDir.listFiles();
        String jsonString="";
        if(bundles!=null){
            for (int i = 0; i < bundles.length; i++) {
                // The last file has no successor, so pairing stops one entry early.
                if((i+1)>=bundles.length)break;
                jsonString+="\""+bundles[i].getName()+"\", /* ----> */ ";
                jsonString+="\""+bundles[i+1].getName()+"\",\n";
            }
        }
        System.out.println(jsonString);
        System.out.println("[ABM-E] **********************************************************************");
    }

    /**
     * Prints and saves the JSON the server returns per bundle: "url", "checksum" and "filesize"
     * keyed by zip name, the same fields downloadBundle and verifyChecksums read.
     */
    public static void writeServerJson(String folderName,java.util.ArrayList ignoredBundles, String defaultUrlPrefix) {
        System.out.println("[ABM-E] ********************** php Code ***");
        System.out.println("[ABM-E] **********************************************************************");



        File destDir=new File(folderName+"/assets_bundles");
        File[] bundles=destDir.listFiles();

        ArrayList<String> urls=new ArrayList<>();

        String server="";

        // A non-empty prefix loses its spaces and gets a trailing slash, so "v2" becomes "v2/"
        // inside the URL.
        if(defaultUrlPrefix==null || defaultUrlPrefix.equals("")){
            defaultUrlPrefix="";
        }else{
            defaultUrlPrefix=defaultUrlPrefix.replace(" ","");

            if(!defaultUrlPrefix.endsWith("/")){
                defaultUrlPrefix+="/";
            }
        }

        if(bundles!=null){
            server="{\n";

            for (int i = 0; i < bundles.length; i++) {
                // The shared empty zip is a URL target only and gets no entry of its own.
                if(bundles[i].getName().contains("empty_for_offline_bundle")){
                    continue;
                }
                urls.add(DesktopStub.serverUrl+"/RemoteAssets/"+getPackageName()+"/"+defaultUrlPrefix+bundles[i].getName());

                String url="\t\t\t\"url\": \""+DesktopStub.serverUrl+"/RemoteAssets/"+getPackageName()+"/"+defaultUrlPrefix+bundles[i].getName()+"\",\n";

                // Empty bundles are served from the shared empty zip, while their own checksum and
                // size entries still describe their own zip.
                if(ignoredBundles.contains(bundles[i].getName())){
                    url="\t\t\t\"url\": "+"\""+DesktopStub.serverUrl+"/RemoteAssets/"+getPackageName()+"/empty_for_offline_bundle.zip"+"\",\n";
                }

                String checkSum="\t\t\t\"checksum\": \""+md5Checksum(new FileHandle(bundles[i].getPath()))+"\",\n";
                String fileSize="\t\t\t\"filesize\": "+new FileHandle(bundles[i].getPath()).length()+"\n";

                // A comma is written only before the second and later entries, so the object has
                // no trailing comma.
                if(!server.equals("{\n")){
                    server+=",\n";
                }
                server+="\t\""+bundles[i].getName()+"\":{\n\t\n"+url+checkSum+fileSize+"\t\n\t}";

                // An empty bundle's own zip is deleted after its entry has been written.
                if (ignoredBundles.contains(bundles[i].getName())) {
                    deleteRecursively(bundles[i]);
                }
            }
        }
        server+="\n}";

        System.out.println("[ABM-E] "+server);
        System.out.println("[ABM-E] **********************************************************************");

        String urlString="*************************************** URLS ***********************************\n";

        for (int i = 0; i < urls.size(); i++) {
            urlString+=urls.get(i)+"\n";
        }

        String urlAndSev= urlString+"*************************************** URLS ***********************************\n";
        System.out.println("[ABM-E] "+ urlAndSev);
        System.out.println("[ABM-E] **********************************************************************");


        try {
            // The JSON and URL list are also saved to JsonAndPurgeUrl.txt inside assets_bundles.
            String fileName=destDir.getPath()+"/JsonAndPurgeUrl.txt";
            File myObj = new File(fileName);

            FileWriter myWriter = new FileWriter(myObj);
            myWriter.write("*************************************** Json ***********************************\n");
            myWriter.write(server);
            myWriter.write("*************************************** Json ***********************************\n\n");
            myWriter.write(urlAndSev);
            myWriter.close();
        } catch (Exception e) {
            System.out.println("[ABM-E] An error occurred.");
            e.printStackTrace();
        }

    }

    /**
     * Walks rootFolder recursively, grouping files by bundle key into collectedFiles; files with
     * no bundle key are ignored.
     */
    public static void collectBundleFiles(String rootFolder, DictionaryKeyValue collectedFiles){
        File fFolderName=new File(rootFolder);

        File[] files=fFolderName.listFiles();


        for (int i = 0; i <files.length ; i++) {
            if(files[i].isFile()){
                String fileName=files[i].getPath();
                String bundleName=getBundleName(fileName);

                if(bundleName!=null){
                    // isAssetFolder tests the folder path, not the file path, so every file under
                    // an asset folder takes the empty-list branch.
                    if(collectedFiles.containsKey(bundleName) && !isAssetFolder(rootFolder)){
                        ArrayList fileNames;

                        fileNames=(ArrayList) collectedFiles.get(bundleName);
                        fileNames.add(fileName);


                    }else if(isAssetFolder(rootFolder)){
                        // Files in an asset folder register their bundle with an empty list
                        // (replacing any earlier list), so their files are not moved into the zip.
                        collectedFiles.put(bundleName,new ArrayList<String>());
                    }else{
                        ArrayList fileNames=new ArrayList();
                        fileNames.add(fileName);
                        collectedFiles.put(bundleName,fileNames);
                    }
                }


            }else if(files[i].isDirectory()){
                // Child paths are built with a forward slash on every platform.
                collectBundleFiles(rootFolder+"/"+files[i].getName(),collectedFiles);
            }

        }
    }



    public static void zipFolder(String srcFolder, String destZipFile) {
        ZipUtils appZip = new ZipUtils(srcFolder, destZipFile);
        appZip.zipFolder();
    }

    /**
     * Deactivates every registered downloader, not only the named one, but removes only
     * bundleName's entry from the map.
     */
    public static void stopDownloaders(String bundleName) {
        DictionaryKeyValue allDownloaders=downloaders;
        if(allDownloaders != null){
            Object []allKeys=allDownloaders.keyArray();
            for (Object key:allKeys) {
                // Reads through the downloaders field while iterating keys taken from the local
                // copy.
                FileDownloader downloader=(FileDownloader) downloaders.get((String) key);
                if(downloader!=null){
                    downloader.setActive(false);
                }
            }
            downloaders.remove(bundleName);
        }

    }

    /**
     * Called with "" after a view switch, which stops all downloaders without removing any entry.
     */
    public static void cancelDownloads(String bundleName){
        stopDownloaders(bundleName);
    }

    public static String getPackageName(){
        return PlatformService.getPackageName();
    }

    /**
     * Returns true only when the bundle was already preloaded or was extracted from a shipped or
     * cached zip during this call; a started download, an in-flight preload or an exception
     * returns false.
     */
    public static boolean preload(String bundleName, final boolean onBackground, boolean isAsync){
        if(!isInitialized()){
            initialize();
        }
        // The ".zip" suffix is dropped for file paths, and slashes become underscores for the key
        // used by the checksum and preloading maps.
        final String bundleToPreload=bundleName.replace(".zip","");
        final String bundleKey=bundleToPreload.replace("/","_");

        try {
            if (isPreloaded(bundleKey)) {
                if(Debug.enabled) System.out.println("[ABM-E] Asset Bundle already preloaded:"+bundleKey);

                return true;
            }

            // A second request for an in-flight bundle starts nothing new; a foreground request
            // promotes it so downloadBundle opens its view, or reports a failure, once it ends.
            if(preloadingBundles.containsKey(bundleKey)){
                if(!onBackground){
                    foregroundBundles.put(bundleToPreload,bundleToPreload);
                    FileDownloader downloader=(FileDownloader) downloaders.get(bundleKey);
                    if(downloader!=null)downloader.setOnBackground(bundleKey,false);

                    if(Debug.enabled) System.out.println("[ABM-E] Preloading on foregroud:"+bundleKey);

                }
                if(Debug.enabled) System.out.println("[ABM-E] Asset Bundle already preloading:"+bundleKey);

                return false;
            }

            if(Debug.enabled) System.out.println("[ABM-E] Preloading Asset bundle:"+bundleKey);

            // Marked before any work, so concurrent calls see the bundle as in flight.
            markPreloading(bundleKey,"");

            // The zip shipped in internal storage is tried first, before a cached download.
            FileHandle rawHandle=Gdx.files.internal("assets_bundles/"+ bundleToPreload +".zip");
            if (rawHandle.exists()) {
                if(Debug.enabled) System.out.println("[ABM-E] Asset bundle found in internal storage: "+ bundleToPreload);


                if(!isPreloaded(bundleKey)){

                    // The extracted checksum is recorded on the render thread, so isPreloaded can
                    // stay false for a moment after this returns true.
                    if(unzipTo(rawHandle, Gdx.files.getLocalStoragePath()+ File.separator+"assets_bundles_extracted"+File.separator)) {
                        onBundleExtracted(bundleKey,"");
                        notifyBundlePreloaded(bundleKey);
                        return true;
                    }else{
                        if(Debug.enabled) System.out.println("[ABM-E] Asset bundle unzip failed: "+ bundleToPreload);
                    }
                }
            }

            // A zip left in local storage by an earlier download is extracted and then deleted.
            FileHandle fileHandle=Gdx.files.local("assets_bundles/"+ bundleToPreload +".zip");
            if (fileHandle.exists()) {
                if(Debug.enabled) System.out.println("[ABM-E] Asset bundle found in local storage: "+ bundleToPreload);

                if(!isPreloaded(bundleKey)){
                    if(unzipTo(fileHandle, Gdx.files.getLocalStoragePath()+ File.separator+"assets_bundles_extracted"+File.separator)) {
                        onBundleExtracted(bundleKey,"");
                        notifyBundlePreloaded(bundleKey);
                        fileHandle.delete();
                        return true;
                    }
                }

                if(Debug.enabled) System.out.println("[ABM-E] Asset bundle unzip failed, deleting...: "+ bundleToPreload);
                // A cached zip that failed to extract is deleted, so the code below downloads it
                // again.
                fileHandle.delete();
            }

            // The async path notifies the listener after download returns whether or not it
            // succeeded; the sync path notifies only on success inside downloadBundle.
            if(isAsync){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(bundleToPreload,bundleKey,onBackground);
                        notifyPreloaded(bundleKey);
                    }
                }).start();
            }else{
                downloadBundle(bundleToPreload, bundleKey, onBackground);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void download(String bundleToPreload, String bundleName, boolean onBackground) {
        downloadBundle(bundleToPreload, bundleName, onBackground);
    }

    /**
     * Makes up to three attempts 3 s apart. Each attempt asks the server for the bundle's URL,
     * checksum and size, downloads the zip, checks its MD5 and extracts it. handled records
     * whether the outcome was already reported, and cause names how the loop ended for the final
     * check below.
     */
    public static void downloadBundle(final String bundleToPreload, final String bundleName, final boolean onBackground) {

        int maxTries=3;
        // set once a success or failure has already been handled for this bundle
        boolean handled;
        String cause;
        // Each attempt either breaks with an outcome or falls through to the decrement and sleep
        // at the end of the loop.
        while(true){
            handled=false;
            cause="";
            if(maxTries<=0){
                break;
            }
            try {
                // Outside the host app, a missing network uses up an attempt without contacting
                // the server, and a failure is reported only on the last attempt.
                if(!PlatformService.isHostApp() && !PlatformService.isNetworkAvailable()){
                    if(maxTries<=1){
                        if(Debug.enabled) System.out.println("[ABM-E] Max tries over..no internet"+bundleName+" is On bg "+onBackground+" TID "+Thread.currentThread().getId());
                        if(!onBackground){
                            onDownloadFailed(bundleName,3,"");
                        }
                        clearPreloading(bundleName);
                        cause="noInternet";
                        break;
                    }
                }else{
                    String packageParam="&packageName="+getPackageName();
                    String params;

                    // Outside the host app, the parameters come from the platform device info; the
                    // host app sends package name, app version and any device data the game
                    // supplies.
                    if(!PlatformService.isHostApp()){
                        params=PlatformService.buildRequestParams(PlatformService.getDeviceInfo(true));
                    }else{
                        params=packageParam+"&appVersion="+PlatformService.getAppVersion();
                        HashMap extraParams=ExtensionGDX.gameInterface.getDeviceData();
                        if(extraParams!=null){
                            Set<Map.Entry> entrySet=extraParams.entrySet();
                            for(Map.Entry entry:entrySet){

                                params+="&"+(String) entry.getKey()+"="+(String) entry.getValue();
                            }
                        }
                    }
                    // The server looks the bundle up by its zip name.
                    params+="&bundleName="+bundleToPreload+".zip";

                    // The POST uses the connection timeout from the app config; a null response
                    // falls through to the attempt check below.
                    int connectionTimeOut= AppInitializeConfig.getInstance().getConnectionTimeout();

                    if(Debug.enabled) System.out.println("[ABM-E] "+bundleToPreload+" :: Contacting Server: "+DesktopStub.serverUrl+"/RemoteAssets/getAssetBundle.php");
                    if(Debug.enabled) System.out.println("[ABM-E] Waiting For Server Response.. timeout is "+connectionTimeOut+"ms");
                    long startTime=PlatformService.currentTimeMillis();

                    PlatformService platformService=new PlatformService();

                    String response=platformService.postRequest(DesktopStub.serverUrl+"/RemoteAssets/getAssetBundle.php",params,connectionTimeOut);
                    if(Debug.enabled) System.out.println("[ABM-E] "+bundleToPreload+" server Response timeTaken: "+(PlatformService.currentTimeMillis()-startTime));


                    if(response !=null){
                        if(Debug.enabled) System.out.println("[ABM-E] RESPONSE: "+response);


                        // The response must carry url, checksum and filesize, the fields
                        // writeServerJson produces; a missing field throws and ends the loop
                        // through the catch below.
                        JsonReader jsonReader=new JsonReader();
                        JsonValue jsonValue=jsonReader.parse(response);
                        String url=jsonValue.getString("url");
                        String checksum=jsonValue.getString("checksum");
                        long fileSize=jsonValue.getLong("filesize");


                        // Foreground downloads run at priority 3; the downloader is registered so
                        // preload can promote it and stopDownloaders can stop it.
                        FileDownloader downloader=new FileDownloader(1);
                        if(!onBackground){
                            downloader.priority=3;
                        }
                        downloaders.put(bundleName,downloader);
                        downloader.download(bundleToPreload,url, Gdx.files.local("assets_bundles/"+bundleToPreload+".zip"),fileSize,onBackground);

                        FileHandle bundleHandle=Gdx.files.local("assets_bundles/" + bundleToPreload + ".zip");
                        // The MD5 is read from the file as soon as download returns; md5Checksum
                        // gives "" for an unreadable file, which never matches.
                        boolean checkSumMatched=false;
                        try {
                            checkSumMatched= md5Checksum(bundleHandle).equals(checksum);
                        } catch (GdxRuntimeException e) {
                            e.printStackTrace();
                        }
                        // A mismatch deletes the file later and clears the marker, then falls
                        // through to the attempt check, so a bad download is fetched again until
                        // attempts run out.
                        if(!checkSumMatched){
                            if(Debug.enabled) System.out.println("[ABM-E] Incorrect bundle checksum: "+md5Checksum(bundleHandle)+" :"+bundleToPreload);

                            removeWhenUnlocked(bundleHandle);
                            clearPreloading(bundleName);
                        }else if(bundleHandle.exists()){
                            if(Debug.enabled) System.out.println("[ABM-E] Asset bundle found in remote storage: "+ bundleToPreload);

                            // On success the bookkeeping is posted to the render thread, the
                            // listener is notified and the zip is removed in the background.
                            if(unzipTo(bundleHandle, Gdx.files.getLocalStoragePath()+"assets_bundles_extracted/")) {

                                onBundleExtracted(bundleName,checksum);
                                notifyBundlePreloaded(bundleName);
                                removeWhenUnlocked(bundleHandle);

                                // Without a registered view id nothing is switched; the outcome
                                // counts as handled.
                                if(viewIds.get(bundleName)==null){
                                    cause="noViewToSet";
                                    handled=true;
                                    break;
                                }
                                final int viewId=(Integer)viewIds.get(bundleName);

                                // The view opens only for a foreground request or a background
                                // download that was promoted to foreground.
                                if(viewId!=-1 && (!onBackground || foregroundBundles.containsKey(bundleName))){

                                    if(Debug.enabled)System.out.println("[ABM-E] Setting gameView:"+viewId);
                                    // The game is paused here and the switch happens on the render
                                    // thread, which first releases the pending view and stops all
                                    // downloaders.
                                    ExtensionGDX.gameInterface.onPause();

                                    Gdx.app.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            GameViewInterface gameViewInterface=(GameViewInterface) getPendingViews().get(bundleName);
                                            try {
                                                if(gameViewInterface!=null){
                                                    gameViewInterface.deallocate();
                                                }
                                                getPendingViews().remove(bundleName);
                                                cancelDownloads("");

                                                getDownloaders().remove(bundleName);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ExtensionGDX.gameInterface.setCurrentLevelId(viewId);
                                        }
                                    });
                                }

                                // Promotion and view registration end once the bundle is
                                // extracted, whether or not a view was opened.
                                foregroundBundles.remove(bundleName);
                                viewIds.remove(bundleName);
                                cause="unzipSuccess";

                            }else{
                                // A zip that downloaded and matched its checksum but failed to
                                // extract is not retried; a foreground request reports reason 1.
                                removeWhenUnlocked(bundleHandle);
                                clearPreloading(bundleName);
                                if(Debug.enabled) System.out.println("[ABM-E] unzip failed.."+bundleName+" is On bg "+onBackground);
                                if(!onBackground){
                                    onDownloadFailed(bundleName,1,"");
                                }
                                downloaders.remove(bundleName);
                                cause="unzipFailed";
                            }
                            handled=true;
                            break;
                        }



                    }

                    // Reached after a null response or a checksum mismatch; on the last attempt a
                    // foreground request reports reason 2 with the server response as details.
                    if(maxTries<=1){
                        if(Debug.enabled) System.out.println("[ABM-E] Max tries over..but internet is connected"+bundleName+" is On bg "+onBackground);

                        if(!onBackground){
                            onDownloadFailed(bundleName,2,"serverResponse_"+response);
                        }
                        clearPreloading(bundleName);
                        cause="triesOver";
                        break;
                    }
                }

                if(Debug.enabled) System.out.println("[ABM-E] Current Try "+maxTries+" over.."+bundleName+" is On bg "+onBackground+" TID "+Thread.currentThread().getId());

                // An offline or failed attempt waits 3 s before the next one.
                maxTries--;
                PlatformService.sleep(3000);
                continue;
            }
            catch (Exception e) {
                // Any exception ends all attempts; only a foreground request reports it (reason 4)
                // and marks it handled.
                clearPreloading(bundleName);
                if(!onBackground){
                    onDownloadFailed(bundleName,4,"");
                    handled=true;
                }
                e.printStackTrace();
                cause="exception";
            }
            break;
        }

        // A background download promoted to foreground with no outcome reported yet still shows a
        // failure. Example: promoted, then three offline attempts give cause "noInternet" with
        // handled false, so reason 4 is reported with that cause.
        if(foregroundBundles.containsKey(bundleName) && !handled){
            downloaders.remove(bundleName);
            foregroundBundles.remove(bundleName);
            onDownloadFailed(bundleName,4,cause);
        }
    }


    /**
     * The first view id and pending view registered for a bundle are kept, and later ones are
     * ignored; -1 or null register nothing.
     */
    public static void queuePreload(String bundleWithFolder, int gameViewId, GameViewInterface pendingView, boolean isAsync){
        if(gameViewId!=-1 && !viewIds.containsKey(bundleWithFolder)){
            viewIds.put(bundleWithFolder,gameViewId);
        }

        if(pendingView!=null && !pendingViews.containsKey(bundleWithFolder)){
            pendingViews.put(bundleWithFolder, pendingView);
        }

        // Always preloads in the foreground on a new thread, so a failure can show the
        // download-failed dialog.
        preloadIfNeeded(bundleWithFolder,false,true);
    }

    public static boolean preloadBlocking(String bundleName, boolean onBackground){
        return preloadWithRetries(bundleName,onBackground);
    }

    /**
     * Returns true only when one of up to three synchronous preload calls reports success; a
     * bundle already preloaded at entry yields false. After a download, preload itself returns
     * false, so success shows up on a later attempt once the posted bookkeeping has recorded the
     * checksum.
     */
    public static boolean preloadWithRetries(String bundleName, final boolean onBackground){
        if(!isPreloaded(bundleName)){
            int retries=3;
            while(retries>0){
                if(preload(bundleName, onBackground, false)){
                    return true;
                }
                retries--;
                // No sleep follows the last attempt.
                if(retries>0){
                    PlatformService.sleep(3000);
                }

            }

            if(Debug.enabled && Debug.enabled) System.out.println("[ABM-E] Assets bundle preloading failed: "+bundleName+" TID "+Thread.currentThread().getId());
        }
        return false;
    }

    /**
     * Skips the call when the bundle key is already preloaded.
     */
    public static void preloadIfNeeded(String bundleName, boolean onBackground, boolean isAsync){
        if(!isPreloaded(bundleName)){
            preload(bundleName,onBackground,isAsync);
        }
    }

    /**
     * Returns the total byte size of the files under directoryPath, and deletes each directory
     * along the way whose total is zero, children before parents. Example: a folder holding only
     * an empty subfolder gets 0 from that subfolder, which is deleted, so the folder is deleted
     * too.
     */
    public static long pruneDirectory(String directoryPath) {
        long directorySize = 0;
        File directory = new File(directoryPath);

        // Iterate over subdirectories and files, delete the directory if it is empty
        for (String fileName : directory.list()) {
            File file = new File(directoryPath + "/" + fileName);

            if (file.isDirectory()) {
                directorySize += pruneDirectory(file.getAbsolutePath());
            } else {
                directorySize += file.length();
            }
        }

        // File.delete removes only an empty directory, so a zero-byte directory that still holds
        // zero-length files remains.
        if (directorySize == 0) {
            directory.delete();
        }


        return directorySize;
    }




    /**
     * Prunes every subdirectory of srcFolder, deepest first, but never srcFolder itself.
     */
    public static void deleteEmptyDirs(String srcFolder){
        File fFolderName=new File(srcFolder);


        File[] files=fFolderName.listFiles();
        for (int i = 0; i <files.length ; i++) {
            if(files[i].isDirectory()){
                deleteEmptyDirs(srcFolder+"/"+files[i].getName());
                pruneDirectory(files[i].getPath());
            }
        }
    }

    /**
     * Reads the file in 16 KB blocks and returns the MD5 as 32 lowercase hex digits, or "" when
     * anything fails.
     */
    public static String md5Checksum(FileHandle path) {
        InputStream fis = null;
        try {
            byte[] b = new byte[16384];
            MessageDigest md = MessageDigest.getInstance("MD5");

            fis = path.read();
            int n = 0;
            while ((n = fis.read(b)) > 0) {
                md.update(b, 0, n);
            }

            byte[] md5sum = md.digest();

            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);

            // BigInteger drops leading zero digits, so the hex text is left-padded to 32
            // characters to match the stored checksums.
            while (output.length() < 32) {
                output = "0" + output;
            }


            fis.close();
            return output;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fis);
        }
        return "";

    }


    /**
     * Extracts every entry under extractionPath and returns true only if at least one file was
     * written. Entries that resolve outside the extraction folder are skipped. A failed directory
     * creation returns false at once, and an IOException stops extraction, leaving any files
     * already written.
     */
    public static boolean unzipTo(FileHandle zip, String extractionPath) {

        File destDir = new File(extractionPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        byte[] buffer = new byte[1024];

        boolean atleast1extracted=false;
        ZipInputStream zis = null;
        FileOutputStream fos = null;

        try {
            // The trailing separator keeps a sibling folder with the same name prefix from passing
            // the startsWith test.
            String destDirPath = destDir.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(zip.read());
            ZipEntry zipEntry = zis.getNextEntry();
            while (zipEntry != null) {
                String entryName = zipEntry.getName().replace("\\","/");
                File newFile = new File(extractionPath, entryName);

                // Entries whose canonical path leaves the extraction folder, such as "../x", are
                // skipped, so nothing is written outside it.
                if (!newFile.getCanonicalPath().startsWith(destDirPath)) {
                    zis.closeEntry();
                    zipEntry = zis.getNextEntry();
                    continue;
                }

                File element;
                if(zipEntry.isDirectory()){
                    element=newFile;
                }else{
                    element=newFile.getParentFile();
                }

                // Directory entries create themselves and file entries create their parent folder.
                if (!element.isDirectory()) {
                    if(!element.mkdirs()){
                        return false;
                    }
                }
                if (!zipEntry.isDirectory()) {
                    fos = new FileOutputStream(newFile);
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                    // Directory entries never count toward the result.
                    atleast1extracted=true;
                    zis.closeEntry();
                } else {
                    zis.closeEntry();
                }

                zipEntry = zis.getNextEntry();
            }
            zis.closeEntry();
            zis.close();
            zip.read().close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(fos);
            StreamUtils.closeQuietly(zis);
        }

        return atleast1extracted;
    }

    /**
     * Moves the bundle to the end of the access buffer and saves it. Example: [a, b, c] with an
     * access of a becomes [b, c, a].
     */
    public static void recordAccess(String bundleName) {

        if(!bundleName.equals(lastAccessed)){
            accessedBundles.remove(bundleName);
            accessedBundles.add(bundleName);
            savePreference("access_buffer",accessedBundles.toString().replace("[","").replace("]","").replace(" ",""));
        }
        lastAccessed=bundleName;
    }




    public static boolean preloadBundle(String bundleName) {
        return preloadWithStatus(bundleName,null);
    }


    /**
     * Takes a file path and returns true when the caller must wait, because the bundle is being
     * fetched or the file is missing, and false when the file can be read now. Chained bundles are
     * queued on preloadExecutor in both cases.
     */
    public static boolean preloadWithStatus(String bundleName, final HashMap callBackData){

        if(!isInitialized()){
            initialize();
        }

        FileHandle rawFile=Gdx.files.internal(bundleName);
        final String bundle=getBundleName(bundleName);
        // Files outside every bundle, or excluded from them, are read straight from internal
        // storage; a missing one sets fileNotFound in callBackData.
        if (bundle==null || ZipUtils.isExcludedPath(bundleName)) {
            if (!rawFile.exists()) {
                if (Debug.enabled) System.out.println("[ABM-E] This file is missing from bundles please add it: "+bundleName);
                if (callBackData != null) {
                    callBackData.put("fileNotFound", "true");
                }

                return true;
            } else {
                return false;
            }
        }

        // Every request for a bundled file updates the access order used by startOfflinePreload.
        recordAccess(bundle);

        // Rebuilds the extraction folder from the key: "Scene_Level_One" becomes "Scene/Level/One"
        // and then "Scene_Level/One".
        String extractionPath=bundle.replace("_","/").replace("Scene/","Scene_");
        FileHandle file=Gdx.files.local("assets_bundles_extracted/"+extractionPath);

        // A bundle marked preloaded but with no extracted folder loses its checksum unless that
        // checksum equals the shipped default, whose files come from internal storage, so the
        // bundle is fetched again.
        if(!file.exists() && isPreloaded(bundle)){
            if(defaultChecksums.containsKey(bundle)){
                try {
                    if(!((String) preloadedChecksums.get(bundle)).equals((String) defaultChecksums.get(bundle))){
                        removeChecksumAndSave(bundle);
                    }
                } catch (Exception e) {
                    removeChecksumAndSave(bundle);
                }
            }else{
                removeChecksumAndSave(bundle);
            }
        }

        // A pending view id goes with the request so downloadBundle can open that view once the
        // bundle is extracted; it is then cleared and the game resumed.
        if(!isPreloaded(bundle)){
            int viewId=pendingViewId;
            if (viewId!=-1) {
                queuePreload(bundle,viewId,ExtensionGDX.gameInterface.getCurrentGameView(),true);

                pendingViewId=-1;
                ExtensionGDX.gameInterface.onResume();
            } else {
                queuePreload(bundle,-1,null,true);
            }

            preloadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    preloadChained(bundle);
                }
            });
            return true;
        }else {
            preloadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    preloadChained(bundle);
                }
            });
            return false;
        }

    }

    public static void preloadChained(String bundleToPreload) {
        preloadChainedBundles(bundleToPreload);
    }


    /**
     * Preloads the bundles chained after bundleToPreload one by one, in the background and
     * synchronously, on the calling thread.
     */
    public static void preloadChainedBundles(String bundleToPreload) {
        // chainMap keys carry ".zip", so it is appended to the plain key here.
        String[] chainedBundles=(String[]) chainMap.get(bundleToPreload+".zip");


        if(chainedBundles!=null){
            for (String chainedBundle : chainedBundles) {
                // The isPreloading test is on the requested bundle, not the chained one, so
                // chained preloads start only when the requested bundle is no longer marked in
                // flight.
                if(!isPreloaded(chainedBundle) && !isPreloading(bundleToPreload)){
                    Debug.log("[ABM-E]  Is Preloaded "+isPreloaded(bundleToPreload)+" Is Preloading"+isPreloading(bundleToPreload));
                    preloadIfNeeded(chainedBundle,true,false);
                }
            }
        }
    }

    /**
     * Resets all runtime state and loads it again. preloadedChecksums must be assigned before any
     * isPreloaded call, because isInitialized tests it and would otherwise call initialize again.
     */
    public static void initialize(){
        createNetClient();
        // Stays false until verifyChecksums runs, which holds back startOfflinePreload.
        ready=false;

        defaultChecksums=new DictionaryKeyValue<>();

        assetPaths= ExtensionGDX.gameInterface.getAssetBundlePaths();
        assetFolders= ExtensionGDX.gameInterface.getAdditionalAssetPaths();
        bundleNames= ExtensionGDX.gameInterface.getInitialAssetPaths();
        bundleFileNames= ExtensionGDX.gameInterface.getExcludedAssetPaths();

        // Outside the host app, values saved in the ExtensionGDX store are moved to the non-cloud
        // preference file before they are read.
        if (!PlatformService.isHostApp()) {
            migratePreference("CACHE_COUNTER","0");
            migratePreference(preloadedBundlesKey,null);
            migratePreference("delete_buffer","");
            migratePreference("access_buffer","");
            migratePreference("bundle_cache_counter","");
            migratePreference(historyKey,"");
        }


        // The stored counter must be an integer; text that does not parse makes Integer.parseInt
        // throw here.
        cacheCounter=Integer.parseInt(loadPreference("CACHE_COUNTER","0"));


        FileDownloader.cancelRequested=false;
        dialogAllowed=true;
        pendingTasks=new ArrayList<>();
        foregroundBundles=new DictionaryKeyValue<>();

        preloadedChecksums=new ConcurrentObjectMap<>();
        preloadingBundles=new DictionaryKeyValue<>();

        downloaders=new DictionaryKeyValue<>();
        chainMap=new DictionaryKeyValue<>();
        backgroundPreloaded=new ArrayList<>();

        // Old executors are shut down before new ones are created, so tasks queued before a
        // re-initialize do not keep running beside new ones.
        try {
            if(executor !=null && !executor.isShutdown()){
                executor.shutdownNow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        executor= Executors.newSingleThreadExecutor();
        if(preloadExecutor !=null){
            try {
                preloadExecutor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        preloadExecutor=Executors.newSingleThreadExecutor();



        if(deleteExecutor !=null){
            deleteExecutor.shutdownNow();
        }
        deleteExecutor=Executors.newSingleThreadExecutor();


        // Shipped bundles count as preloaded from the start, with their default checksums, because
        // their files can be read from internal storage.
        if(assetFolders!=null && assetFolders.length>0){
            DictionaryKeyValue bundles=LoadResources.loadKeyValuePairs("default_assets_bundles_list.txt");

            Object[] keys=bundles.keyArray();
            for (int i = 0; i < keys.length; i++) {
                String key=(String) keys[i];

                // The map was created empty just above, so every listed bundle is seeded.
                if(!isPreloaded(key)){
                    defaultChecksums.put(key,(String) bundles.get(key));
                    putChecksum(key,(String)bundles.get(key));
                }

            }
        }



        // Saved checksums are applied only if the extracted folder still exists, and they override
        // the defaults, so a downloaded replacement keeps its own checksum.
        String preloadedBundlesString=loadPreference(preloadedBundlesKey,null);

        if(preloadedBundlesString!=null && Gdx.files.local("assets_bundles_extracted").exists()){

            String[] preloadedBundles= PlatformService.split(preloadedBundlesString,"\\|");
            if(preloadedBundles.length>0){
                for (int i = 0; i < preloadedBundles.length; i++) {
                    String[] keyValue= PlatformService.split(preloadedBundles[i],",");
                    // Entries without a comma are skipped.
                    if(1 < keyValue.length){
                        String value=keyValue[1];

                        putChecksum(keyValue[0],value);
                    }
                }
            }
        }



        // The delete queue, access buffer and background history must be loaded before
        // startOfflinePreload reads them.
        loadDeleteBuffer();
        loadAccessBuffer();
        loadBackgroundHistory();


        // Stores the merged default and saved checksums back to the preference.
        saveChecksums();

        started=true;
    }


    public static void createNetClient(){
        if(netClient ==null){
            netClient=new NetJavaImpl(6);
        }
    }

    /**
     * Clearing preloadedChecksums and started makes isInitialized false, so the next isPreloaded
     * or preload call re-initializes.
     */
    public static void reset(){
        serverJson=null;
        preloadedChecksums=null;
        ready=false;
        started=false;
    }

    /**
     * Either flag counts, which lets isPreloaded run inside initialize before started is set.
     */
    public static boolean isInitialized(){
        return started || preloadedChecksums!=null;
    }

    public static boolean setDialogAllowed(boolean allowed){
        dialogAllowed=allowed;
        return allowed;
    }




    /**
     * Removes the local checksum of each listed bundle that differs from the server, so the bundle
     * is downloaded again, then saves checksums and history and sets ready. Bundles not currently
     * preloaded are skipped. A null JSON object or an empty name list sets ready at once.
     */
    public static void verifyChecksums(final String[] bundleNames, final JSONObject checksumObject, boolean onMainThread){
        try {
            if(checksumObject!=null){

                serverJson=checksumObject.toString();

                if(bundleNames.length>0){
                    // Lets the waiting caller see when the render-thread runnable has finished.
                    final boolean[] status={false};


                    Runnable runnable=new Runnable() {
                        @Override
                        public void run() {
                            try {
                                for (int i = 0; i < bundleNames.length; i++) {
                                    if(!AssetsBundleManager.preloadedChecksums.containsKey(bundleNames[i])){
                                        continue;
                                    }
                                    String local=(String)AssetsBundleManager.preloadedChecksums.get(bundleNames[i]);
                                    String remote;

                                    // Each server entry may be an object holding "checksum" or a
                                    // plain string; an entry that is neither is skipped.
                                    try {
                                        remote =checksumObject.getJSONObject(bundleNames[i] + ".zip").getString("checksum");
                                    } catch (Exception e) {
                                        try {
                                            remote =checksumObject.getString(bundleNames[i] + ".zip");
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            continue;
                                        }
                                    }

                                    // keep default bundles that the server does not know about
                                    boolean missingOnServer=false;
                                    try {
                                        missingOnServer=AssetsBundleManager.getDefaultChecksums().containsKey(bundleNames[i]) && remote.toLowerCase().contains("bundle not found");
                                    } catch (Exception e) {
                                    }
                                    // Shipped bundles the server reports as "bundle not found"
                                    // keep their local checksum.
                                    if(missingOnServer){
                                        continue;
                                    }

                                    String checksum=(String)AssetsBundleManager.preloadedChecksums.get(bundleNames[i]);
                                    if(!checksum.equals(remote)){
                                        AssetsBundleManager.invalidateChecksum(bundleNames[i]);
                                    }
                                }
                                // An exception before this point leaves ready false, but status is
                                // still set so a waiting caller is released.
                                saveChecksumPairs();
                                saveHistory();
                                ready=true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            status[0]=true;
                        }
                    };

                    Gdx.app.postRunnable(runnable);
                    // When onMainThread is true, the caller sleeps in 16 ms steps until the posted
                    // runnable finishes, which needs the render thread to be free to run it.
                    if(onMainThread){
                        while(!status[0]){
                            PlatformService.sleep(16);
                        }
                    }
                }else{
                    ready=true;
                }
            }else{
                ready=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Drops the bundle from preloadedChecksums so isPreloaded reports false; the preference is
     * rewritten only by a later save.
     */
    public static void invalidateChecksum(String bundleName) {
        removeChecksum(bundleName);
    }
    public static void removeChecksum(String bundleName) {
        AssetsBundleManager.preloadedChecksums.remove(bundleName);
    }

    /**
     * dirName is stored as the value; every call in this class passes "".
     */
    public static void markPreloading(String bundleName, String dirName) {
        AssetsBundleManager.preloadingBundles.put(bundleName,dirName);
    }
    public static void clearPreloading(String bundleName) {
        AssetsBundleManager.preloadingBundles.remove(bundleName);
    }



    /**
     * The bookkeeping after extraction runs on the render thread, so the checksum map and
     * preferences are written from that thread rather than the download thread.
     */
    public static void onBundleExtracted(final String bundleName, final String checksum){
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                dequeueDelete(bundleName);
                saveHistory();
                storeChecksum(bundleName, checksum);
                finishPreloading(bundleName);

                try {
                    // A bundle extracted with its shipped default checksum has its extracted
                    // folder deleted on the executor, since resolveFile reads such bundles from
                    // internal storage.
                    if(getDefaultChecksums().containsKey(bundleName) && checksum.equals(getDefaultChecksums().get(bundleName))){
                        getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                deleteExtractedBundle(bundleName);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Persists the checksum recorded above so the bundle stays preloaded after a
                // restart.
                persistChecksums();
            }
        });

    }

    /**
     * Reads the listener once so a concurrent change cannot null it between the check and the
     * call.
     */
    public static void notifyBundlePreloaded(String bundleName){
        AssetBundleManagerListner listner=listener;
        if(listner !=null){
            listner.onBundlePreloaded(bundleName);
        }
    }

    public static void notifyPreloaded(String bundleName){
        notifyBundlePreloaded(bundleName);
    }


    public static long getCacheCounter(){
        return cacheCounter;
    }

    /**
     * Saved at once so the counter keeps rising across restarts.
     */
    public static void incrementCacheCounter(){
        cacheCounter+=1L;
        savePreference("CACHE_COUNTER",""+cacheCounter);
    }

    /**
     * Reads from the same store savePreference writes to.
     */
    public static String loadPreference(String key, String defaultValue){

        if(PlatformService.isHostApp()){
            return ExtensionGDX.loadString(key, defaultValue);

        }else{
            return PlatformService.loadString("com.taltavik.non_cloud_prefs", key, defaultValue);
        }

    }

    /**
     * Takes a file path; returns "bundle not found" both for a path outside every bundle and for a
     * bundle that is not preloaded.
     */
    public static String getChecksum(String bundleName){
        String bundle=getBundleName(bundleName);
        String checksum;
        if(bundle==null){
            checksum="bundle not found";
        }else{
            checksum=(String)AssetsBundleManager.preloadedChecksums.get(bundle);
        }
        return checksum!=null?checksum:"bundle not found";
    }

    /**
     * Lists every preloaded bundle key and a pipe-joined zip list. Example: keys [a, b] give
     * "a.zip|b.zip".
     */
    public static BundlesMetaData getBundlesMetaData(){
        Object[] keys=preloadedChecksums.keys();
        String[] names=new String[keys.length];
        String bundleList="";
        for (int i = 0; i < keys.length; i++) {
            if(i!=keys.length-1){
                bundleList+=keys[i]+".zip|";
            }else{
                bundleList+=keys[i]+".zip";
            }
            names[i]=(String) keys[i];
        }
        return new BundlesMetaData(names,bundleList);
    }




    /**
     * Reverses createBundles: every zip in assets_bundles is extracted back into the folder and
     * then deleted, and empty directories are pruned.
     */
    public static void restoreBundlesFrom(String defaultPathForBundles) {
        if(Debug.enabled)System.out.println("[ABM-E] ********************** Restoring files from assetsBundles ***");
        if(Debug.enabled)System.out.println("[ABM-E] **********************************************************************");

        File bundles=new File(defaultPathForBundles+"/assets_bundles");
        File[] files=bundles.listFiles();
        if(files!=null){
            for (int i = 0; i < files.length; i++) {
                if(Debug.enabled)System.out.println("[ABM-E] *** Extracting "+files[i].getName());
                unzipTo(new FileHandle(files[i].getPath()),defaultPathForBundles);
                // The zip is deleted whether or not extraction succeeded.
                files[i].delete();
            }
        }
        deleteEmptyDirs(defaultPathForBundles);
    }

    public static boolean isBusy(){
        return busy;
    }

    /**
     * Moves a value from the ExtensionGDX store to the non-cloud preference file and removes the
     * old key; a missing value or one equal to defaultValue stays where it is.
     */
    public static void migratePreference(String key,String defaultValue){
        String value=ExtensionGDX.loadString(key, defaultValue);
        if(value!=null && !value.equals(defaultValue)){
            PlatformService.saveString("com.taltavik.non_cloud_prefs", key, value);
            ExtensionGDX.removeKey(key);
        }
    }

    /**
     * Reason codes used in this class: 1 extraction failed, 2 attempts ran out with a network, 3
     * no internet, 4 an exception or a promoted bundle that ended with no reported outcome. All
     * downloaders are stopped even when no dialog is shown.
     */
    public static void onDownloadFailed(String bundleName, int reason, String details){
        stopDownloaders(bundleName);
        // The flag is cleared before showing, so failures during the same dialog are dropped until
        // showDownloadFailedDialog sets it again.
        if(dialogAllowed){
            dialogAllowed=false;
            showDownloadFailedDialog(bundleName,reason,details);
        }
    }

    /**
     * Pauses the game and, unless the downloader view is already current, closes the current view
     * on the render thread, shows a dialog and logs a downloadFailed event with reason, bundle and
     * details.
     */
    public static void showDownloadFailedDialog(final String bundleName, final int reason, final String details){
        if(Debug.enabled)System.out.println("[ABM-E] Setting gameView:Menu View");
        ExtensionGDX.gameInterface.onPause();
        GameViewInterface currentView=ExtensionGDX.gameInterface.getCurrentGameView();
        int menuViewId=ExtensionGDX.gameInterface.getDownloaderViewId();
        // When the downloader view is already showing, no dialog appears and dialogs are allowed
        // again.
        if(currentView==null || currentView.getViewType()!=menuViewId){
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    ExtensionGDX.gameInterface.closeCurrentView();
                    AssetsBundleManager.setDialogAllowed(true);
                    // Only the details value "exception" selects the error dialog; every other
                    // value shows the connection dialog.
                    if(details.equals("exception")){
                        ExtensionGDX.gameInterface.showDialog("Error",
                                "You seem to have encountered an error, please contact us at support@studio.example",
                                true, new DialogBoxButtonInfo("Ok"));
                    }else{
                        ExtensionGDX.gameInterface.showDialog("No Internet Connection",
                                "Please check your internet connection and try again later. ", true,
                                new DialogBoxButtonInfo("Ok"));
                    }
                    DictionaryKeyValue eventData=new DictionaryKeyValue<>();
                    eventData.put("reason",reason);
                    eventData.put("bundle",bundleName);
                    eventData.put("details",details);
                    AnalyticsManager.logEvent("downloadFailed",eventData,false);
                }
            });
        }else{
            setDialogAllowed(true);
        }
    }

    /**
     * On deleteExecutor, waits 3 s before each delete attempt and retries while the file still
     * exists, up to 10 attempts, so the caller never blocks.
     */
    public static void removeWhenUnlocked(final FileHandle handle){
        deleteExecutor.submit(new Runnable() {
            @Override
            public void run() {
                int tries=0;
                while(handle.exists() && tries<10){
                    tries++;
                    PlatformService.sleep(3000);
                    handle.delete();
                }
                if(Debug.enabled)System.out.println("[ABM-E] MAX TRIES = "+tries+" "+handle.file().getPath());
            }
        });
    }

    /**
     * Deletes the extracted folder of a bundle, drops its checksum unless it equals the shipped
     * default, and on the render thread saves checksums and queues the name for deletion. Runs on
     * the calling thread.
     */
    public static void deleteExtractedBundle(final String bundleName){
        try {
            long startTime=System.currentTimeMillis();
            // The folder name is rebuilt from the key the same way as in preloadWithStatus.
            FileHandle extracted=Gdx.files.local("assets_bundles_extracted/"+bundleName.replace("_","/").replace("Scene/","Scene_"));
            int tries=0;
            // Up to three deleteDirectory attempts, 5 ms apart.
            while(extracted.exists() && tries<3){
                tries++;
                PlatformService.sleep(5);
                if(Debug.enabled)System.out.println("[ABM-E] Deleting: "+bundleName);
                extracted.deleteDirectory();
            }
            long endTime=System.currentTimeMillis();
            if(Debug.enabled)System.out.println("[ABM-E] Deletion: Took "+(endTime-startTime)+" For Bundle "+bundleName);
            try {
                // A bundle at its default checksum stays preloaded because its files are served
                // from internal storage.
                if(!((String) preloadedChecksums.get(bundleName)).equals((String) defaultChecksums.get(bundleName))){
                    removeChecksum(bundleName);
                }
            } catch (Exception e) {
                removeChecksum(bundleName);
            }
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    AssetsBundleManager.saveChecksumPairs();
                    AssetsBundleManager.queueDelete(bundleName);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps a bundle in the "name|counter,name|counter" list and returns the updated text without
     * saving it. With a referenceBundle, the bundle takes that bundle's stamp, so bundles loaded
     * together age together. Without one, it takes the current counter, which then advances.
     */
    public static String updateBundleCacheCounter(String bundleName, String referenceBundle){
        String counters=loadPreference("bundle_cache_counter","");
        // An empty preference gives one empty entry, which matches no bundle.
        String[] entries=counters.split(",");
        long counterValue=getCacheCounter();
        // With a referenceBundle that is absent from the list, the current counter is used.
        if(referenceBundle!=null){
            for (int i = 0; i < entries.length; i++) {
                if(referenceBundle.equals(entries[i].split("\\|")[0])){
                    counterValue=Integer.parseInt(entries[i].split("\\|")[1]);
                    break;
                }
            }
        }
        boolean found=false;
        boolean increment;
        int index=0;
        while(true){
            if(index>=entries.length){
                increment=true;
                break;
            }
            if(entries[index].split("\\|")[0].equals(bundleName)){
                // Example with counter 5 and list "a|4,b|2": accessing a finds 4, equal to 5 minus
                // 1, and changes nothing; accessing b restamps it "b|5" and the counter becomes 6.
                if(referenceBundle==null){
                    if(Integer.parseInt(entries[index].split("\\|")[1])!=getCacheCounter()-1L){
                        entries[index]=bundleName+"|"+getCacheCounter();
                        increment=true;
                        found=true;
                        break;
                    }
                    increment=false;
                    found=true;
                    break;
                }
                // With a referenceBundle every matching entry is restamped and the loop runs to
                // the end, which never advances the counter.
                entries[index]=bundleName+"|"+counterValue;
                found=true;
            }
            index++;
        }
        String result="";
        for (int i = 0; i < entries.length; i++) {
            result+=entries[i];
            if(i!=entries.length-1){
                result+=",";
            }
        }
        // A bundle not in the list is appended, with a comma only when the list was not empty.
        if(!found){
            if(!counters.equals("")){
                result+=",";
            }
            if(referenceBundle!=null){
                result+=bundleName+"|"+counterValue;
            }else{
                result+=bundleName+"|"+getCacheCounter();
            }
        }
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Only a stamp taken without a reference advances the global counter.
        if(increment && referenceBundle==null){
            incrementCacheCounter();
        }
        return result;
    }

    /**
     * Paths outside every bundle are ignored.
     */
    public static void updateCache(String fileName, String referenceBundle){
        String bundle=getBundleName(fileName);
        if(bundle==null){
            return;
        }
        String counters=updateBundleCacheCounter(bundle,referenceBundle);
        purgeOldBundles(cacheSize,bundle,counters);
    }

    /**
     * Deletes the extracted copy of every entry whose stamp is below cacheCounter minus maxAge,
     * unless it is chained after bundleName, and saves the rest. Example: counter 20, maxAge 10:
     * stamp 9 is deleted and stamp 10 kept. A malformed entry throws and nothing is saved.
     */
    public static void purgeOldBundles(int maxAge, String bundleName, String counters){
        String kept="";
        try {
            if(!counters.equals("")){
                String[] entries=counters.split(",");
                for (int i = 0; i < entries.length; i++) {
                    // Bundles chained after the current one are kept, since preloadChainedBundles
                    // may fetch them next.
                    if(Integer.parseInt(entries[i].split("\\|")[1])<getCacheCounter()-maxAge && !isChainedWith(bundleName,entries[i].split("\\|")[0])){
                        deleteExtractedBundle(entries[i].split("\\|")[0]);
                        entries[i]=null;
                    }
                }
                // Commas follow original positions, so removing the last entry can leave a
                // trailing comma, which String.split drops when the list is read again.
                for (int i = 0; i < entries.length; i++) {
                    if(entries[i]!=null){
                        kept+=entries[i];
                        if(entries.length-1!=i){
                            kept+=",";
                        }
                    }
                }
                if(Debug.enabled)System.out.println("[ABM-E] Savimg1:: "+kept);
                savePreference("bundle_cache_counter",kept);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds ".zip" to both names to match chainMap keys, then returns true when otherBundle is one
     * of the bundles chained after bundleName; any exception gives false.
     */
    public static boolean isChainedWith(String bundleName, String otherBundle){
        try {
            if(!bundleName.endsWith(".zip")){
                bundleName=bundleName+".zip";
            }
            if(!otherBundle.endsWith(".zip")){
                otherBundle=otherBundle+".zip";
            }
            String[] chained=(String[]) chainMap.get(bundleName);
            if(chained==null){
                return false;
            }
            for (int i = 0; i < chained.length; i++) {
                if(chained[i].equals(otherBundle)){
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void mergeBundleList(String paths) { addAssetPaths(paths); }

    /**
     * Appends new comma-separated prefixes to assetPaths, skipping any already present or repeated
     * in the input; the array is replaced only when something was added. getBundleName sees them
     * at once, but chainMap includes them only after buildChainMap runs again.
     */
    public static void addAssetPaths(String paths){
        String[] newPaths=paths.split(",");
        ArrayList toAdd=new ArrayList<>();
        DictionaryKeyValue existing=new DictionaryKeyValue<>();
        for (int i = 0; i < assetPaths.length; i++) {
            String path=assetPaths[i];
            existing.put(path,path);
        }
        DictionaryKeyValue added=new DictionaryKeyValue<>();
        for (int i = 0; i < newPaths.length; i++) {
            String path=newPaths[i];
            if(existing.get(path)==null && !added.containsKey(path)){
                added.put(path,1);
                toAdd.add(path);
            }
        }
        ArrayList allPaths=new ArrayList<>();
        allPaths.addArray(assetPaths);
        // With nothing new, assetPaths keeps the same array object.
        if(toAdd.count()>0){
            allPaths.addAll(toAdd);
            assetPaths=(String[]) allPaths.toArray();
        }
    }

    /**
     * Rebuilds the access order from the stored comma list, keeping the first occurrence of each
     * name.
     */
    public static void loadAccessBuffer(){
        try{
            accessedBundles=new ArrayList<>();

            String buffer=loadPreference("access_buffer","");
            if(buffer!=null){
                String[] av=buffer.replace(" ","").split(",");
                for (int i = 0; i < av.length; i++) {
                    if(!accessedBundles.contains(av[i])){
                        accessedBundles.add(av[i]);
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Deletes children before the parent because File.delete removes only empty directories.
     */
    public static void deleteRecursively(File parent){
        if(!parent.exists())return;

        if(parent.isDirectory()){
            File[] list=parent.listFiles();

            for (File file:list) {
                deleteRecursively(file);
            }
        }
        parent.delete();

    }

    /**
     * Rebuilds the delete queue from its stored comma list without duplicates.
     */
    public static void loadDeleteBuffer(){
        try {
            deleteQueue=new ArrayList<String>();
            String deletes=loadPreference("delete_buffer","");
            if(deletes!=null){
                String[] deleteNames=deletes.replace(" ","").split(",");
                for (int i = 0; i < deleteNames.length; i++) {
                    if(!deleteQueue.contains(deleteNames[i])){
                        deleteQueue.add(deleteNames[i]);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Goes through addToBackgroundHistory, so stored names no longer in bundleNames are dropped.
     */
    public static void loadBackgroundHistory(){
        try {

            String history=loadPreference(historyKey,"");
            if(history!=null){
                String[] split=history.replace(" ","").split(",");
                for (int i = 0; i < split.length; i++) {
                    addToBackgroundHistory(split[i]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void removeFromDeleteQueue(String bundleName){
        try {
            deleteQueue.remove(bundleName);
            savePreference("delete_buffer",deleteQueue.toString().replace("[","").replace("]","").replace(" ",""));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Only names in bundleNames are queued, each once, and the queue is saved at once.
     */
    public static void addToDeleteQueue(String bundleName){
        try {
            if(PlatformService.contains(bundleNames,bundleName) && !deleteQueue.contains(bundleName)){
                deleteQueue.add(bundleName);
                savePreference("delete_buffer",deleteQueue.toString().replace("[","").replace("]","").replace(" ",""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void queueDelete(String bundleName){
        addToDeleteQueue(bundleName);
    }


    public static void dequeueDelete(String bundleName){
        removeFromDeleteQueue(bundleName);
    }

    /**
     * Also folds every preloaded bundle into the history before saving it.
     */
    public static void saveHistory(){
        saveBackgroundHistory();
    }
    public static void finishPreloading(String key) {
        clearPreloading(key);

    }
    public static void storeChecksum(String key, String value) {
        putChecksum(key,value);

    }

    public static void putChecksum(String key, String value) {

        preloadedChecksums.put(key,value);


    }

    public static void persistChecksums(){
        saveChecksums();
    }
    public static DictionaryKeyValue getPendingViews(){
        return pendingViews;
    }
    public static boolean isPreloading(String key) {
        if(!isInitialized()){
            initialize();
        }
        return AssetsBundleManager.preloadingBundles.containsKey(key);

    }
    /**
     * Triggers initialization on first use; keys are bundle keys without ".zip".
     */
    public static boolean isPreloaded(String key) {
        if(!isInitialized()){
            initialize();
        }
        return preloadedChecksums.containsKey(key);

    }

    public static String[] getBundleNames() {
        return bundleNames;
    }

    public static ArrayList getDeleteQueue() {
        return deleteQueue;
    }

    public static ArrayList getAccessedBundles() {
        return accessedBundles;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Result of getBundlesMetaData: the preloaded bundle keys and the same names as a pipe-joined
     * zip list.
     */
    public static class BundlesMetaData {
        public String[] bundleNames;
        public String bundleList;

        public BundlesMetaData(String[] bundleNames, String bundleList) {
            this.bundleNames = bundleNames;
            this.bundleList = bundleList;
        }
    }

}
