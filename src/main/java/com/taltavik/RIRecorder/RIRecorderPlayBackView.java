/*
 * Plays back recorded sessions: it lists a folder of recording files, sorts them by their
 * dash-separated name parts, turns each text line of a file into an RIRecordPlayer clip and plays
 * the clips in list order, stepping to the next when one ends. The folder comes from the path
 * saved in Storage, or from a Swing folder chooser that saves its pick there. The first three
 * files load on the calling thread; when at most two clips remain ahead, up to five more load on a
 * background thread that posts each clip to the application thread. batchBusy and reloadPending
 * keep a goto request, which clears the list and reloads from the chosen file, from running while
 * a batch is loading. Input and drawing go to the clip at currentIndex, and render adds a sliding
 * info panel.
 */
package com.taltavik.RIRecorder;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Button;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JFileChooser;

public class RIRecorderPlayBackView extends GameView {
    /**
     * Clips in play order, each an RIRecordPlayer cast from the raw list; currentIndex is the one
     * being played and drawn.
     */
    public ArrayList players;
    public int currentIndex;
    /**
     * Set by loadFile once any line parses into a clip; while false, onFrameUpdate retries the
     * saved folder and then the chooser.
     */
    public boolean isLoaded;
    /**
     * Maps loaded by getOrLoadMap, keyed by art path; a new empty cache is made whenever a folder
     * is loaded.
     */
    public DictionaryKeyValue<String, PolygonMap> mapCache;

    public Button folderButton;
    public Button gotoButton;
    /**
     * Path strings of every file in the folder, filled before any file loads; its size is the file
     * total shown in the panel and the count loadFile waits for.
     */
    public ArrayList<String> fileNames;
    public String rootName;

    /**
     * Files passed through loadFile since initFileList reset it, counted in its finally block so
     * unreadable files count too.
     */
    public int filesDone;
    /**
     * Sum over clips of frame span divided by fps, plus one per clip whose line index is below the
     * file total; for example frames 100 to 700 at 30 fps add 600 / 30 = 20.
     */
    public int loadWeight;

    /**
     * Sorted folder listing; fileCount is its length and nextFileIndex points at the next entry to
     * load.
     */
    public FileHandle[] files;
    public int fileCount;
    /**
     * True while a batch loads; it blocks a new background batch, hides and disables the folder
     * button, and makes a goto wait via reloadPending.
     */
    public boolean batchBusy;
    /**
     * Set by a goto that targets an unloaded file while a batch is busy; whatever ends the batch
     * then runs reloadFirstFiles, and key and touch handlers ignore input until it clears.
     */
    public boolean reloadPending;
    public int nextFileIndex;
    /**
     * Background batch thread; onFrameUpdate starts another only after this one has ended.
     */
    public Thread loaderThread;
    /**
     * Checked before each file of a background batch; a set flag skips the rest, but the batch
     * still posts its batchBusy reset.
     */
    public boolean stopLoading;

    /**
     * Only ticked, paused, resumed and stopped here; when tickFrame reports true, stopAutoTimer
     * ends it and returns focus to the current clip.
     */
    public Timer autoTimer;
    /** Camera scale recorded for the frame being played, applied to the view bounds. */
    public float camScale = 1;
    /** Marks the time line text with " **". */
    public boolean markerEnabled;

    /**
     * Vertical offset of the info panel, eased toward its target on every render.
     */
    public float scrollPos;
    public float scrollSpeed;

    protected RIRecorderPlayBackView() {
        super("");
    }

    /**
     * Loads on the first frames and then advances playback. A cancelled chooser leaves isLoaded
     * false, so the next frame reads the saved folder again and reopens the chooser.
     */
    @Override
    public void onFrameUpdate() {
        if (!isLoaded) {
            loadRecordedFiles();
            if (!isLoaded)
                chooseFolder();
        }
        if (isLoaded) {
            // The timer ticks even while the clip has lost focus, which is what lets it end that
            // state through stopAutoTimer.
            if (autoTimer != null && autoTimer.tickFrame()) {
                stopAutoTimer();
            }
            // While the clip has lost focus, no clip advance, batch start or frame update happens.
            if (!((RIRecordPlayer) players.get(currentIndex)).focusLost) {


                // Moves on when the clip has reached its next-to-last frame, has played past frame
                // 0 and another clip follows; with lastFrameNumber 500 the switch comes once
                // currentFrame reaches 499. The finished clip is rewound to its first frame so
                // stepping back to it replays from the start.
                if (players.size() > 0 && ((RIRecordPlayer) players.get(currentIndex)).currentFrame >= ((RIRecordPlayer) players.get(currentIndex)).lastFrameNumber - 1 &&
                        ((RIRecordPlayer) players.get(currentIndex)).currentFrame > 0 && currentIndex < players.size() - 1) {
                    boolean wasFFing = ((RIRecordPlayer) players.get(currentIndex)).fastForward;
                    String prevActivity = ((RIRecordPlayer) players.get(currentIndex)).launchCount.split("-")[0];
                    ((RIRecordPlayer) players.get(currentIndex)).currentFrame = ((RIRecordPlayer) players.get(currentIndex)).firstFrameNumber;
                    currentIndex++;
                    // Fast-forward carries over only when both launchCount values share their
                    // first dash part, which loadFile takes from the third part of the file name.
                    if (prevActivity.equals(((RIRecordPlayer) players.get(currentIndex)).launchCount.split("-")[0]))
                        ((RIRecordPlayer) players.get(currentIndex)).fastForward = wasFFing;
                }

                // When at most two clips remain from currentIndex onward, the next batch is
                // started, but only if no loader thread is running and the last batch has ended.
                if (players.size() - currentIndex <= 2 && (loaderThread == null || !loaderThread.isAlive()) && !batchBusy) {
                    // Set before the call so the next frame cannot start a second batch;
                    // loadRemainingFiles clears it at once when no files remain, otherwise the
                    // thread's posted runnable does.
                    batchBusy = true;
                    loadRemainingFiles();
                }
                ((RIRecordPlayer) players.get(currentIndex)).onFrameUpdate();
            }
        }
    }

    /**
     * Type 1 is the answer to the goto dialog opened from onTouchDown; objectName is matched
     * against launchCount, the third and fourth file-name parts joined by a dash. A loaded clip is
     * jumped to directly, taking the first match in the list; otherwise the first file with those
     * name parts becomes nextFileIndex and the clip list is rebuilt from it, now or when the
     * current batch ends.
     */
    @Override
    public void onNotification(int type, String objectName) {
        if (type == 1) {
            for (int i = 0; i < players.size(); i++) {
                if (((RIRecordPlayer) players.get(i)).launchCount.equals(objectName)) {
                    currentIndex=i;
                    return;
                }
            }
            for (int i = 0; i < fileCount; i++) {
                if ((files[i].name().split("-")[2] + "-" + files[i].name().split("-")[3]).equals(objectName)){
                    nextFileIndex = i;
                    if (batchBusy) {
                        reloadPending = true;
                    } else {
                        reloadFirstFiles();
                    }
                    return;
                }
            }
            // Reached when neither a loaded clip nor any file name matches.
            PlatformService.showMessageDialog("Error", "File not found");
        }
    }

    @Override
    public void onExternalCommand(int type, int option, String[] values) {

    }

    /**
     * Tries the folder path saved in Storage, defaulting to "recorderData", as an absolute path. A
     * name that sortFiles cannot parse throws and leaves isLoaded false; a folder with no parsable
     * lines also leaves it false, and onFrameUpdate then opens the chooser.
     */
    public final void loadRecordedFiles() {
        String folderPath = Storage.getString("recordedFilesPath", "recorderData");
        FileHandle handle;
        try {
            handle = Gdx.files.getFileHandle(folderPath, Files.FileType.Absolute);
            files = handle.list();
            rootName = handle.name();
            sortFiles(files);

            // The lists start empty here, as chooseFolder makes them, since at start nothing has
            // made them yet.
            mapCache = new DictionaryKeyValue<>();
            players = new ArrayList<>();
            fileNames = new ArrayList<>();
            initFileList(files);


        } catch (Exception e) {
            isLoaded = false;
            e.printStackTrace();
        }
    }

    /**
     * Scans LevelInfo.levels in order for the level whose art path equals artPath and returns that
     * level's own index, or 1 when none matches.
     */
    public final int levelIndexFor(String artPath) {
        for (int k = 0; k < LevelInfo.levels.size(); k++) {
            if (((Level) LevelInfo.levels.get(k)).getArtPath().equals(artPath)) {
                return LevelInfo.getLevel(k).getIndex();
            }
        }

        return 1;
    }

    /**
     * Returns the cached map for artPath, or builds one for a path ending in ".map"; any other
     * uncached path gives null. The level is selected before PolygonMap.create, a copy under
     * assets_bundles_extracted (as the .map or its .bin twin) is preferred, and the map is cached
     * under the path it was loaded from.
     */
    public PolygonMap getOrLoadMap(String artPath, float x, float y) {
        PolygonMap map = null;
        if (mapCache.get(artPath) == null) {
            if (artPath.endsWith(".map")) {
                int currentLevelIndex = levelIndexFor(artPath);

                LevelInfo.selectLevel(currentLevelIndex);
                map = PolygonMap.create(true);

                if (Gdx.files.local("assets_bundles_extracted/" + artPath).exists() || Gdx.files.local("assets_bundles_extracted/" + artPath.replace(".map", ".bin")).exists()) {
                    artPath = "assets_bundles_extracted/" + artPath;
                }

                map.load(101, new String[]{artPath}, null, ".tex", "gameData", new EntityCreatorAlphaGuns2());
                mapCache.put(artPath, map);
            }
        } else {
            map = mapCache.get(artPath);
        }
        return map;
    }

    /**
     * Records all file names first, since loadFile compares filesDone with their count, then loads
     * up to three files on the calling thread with batchBusy held.
     */
    public final void initFileList(FileHandle[] files) {
        filesDone = 0;
        batchBusy = true;
        for (int i = 0; i < files.length; i++) {
            fileNames.add(files[i].toString());
        }
        fileCount = files.length;

        // first batch — synchronous load (3 files)
        for (int i = 0; i < Math.min(3, fileCount); i++) {
            loadFile(files[i], i);
        }
        batchBusy = false;
        // A goto that arrived during the first batch is served here.
        if (reloadPending) {
            reloadFirstFiles();
        }
        // the rest is loaded later on a background thread, starting from here
        nextFileIndex = 3;
    }

    /**
     * Parses each line of the file into one clip; a line whose parse throws is printed and skipped
     * while the rest go on. unusedCounter and pendingSeek hold the 1-based line position and the
     * line count, shown as "Current Clip": the third line of a five-line file shows 3/5.
     */
    public final void loadFile(FileHandle file, int index) {

        System.out.println("CURRRENT Thread :-  "   +  Thread.currentThread().getId());

        try {
            // String.split drops trailing empty strings, so a final newline adds no empty clip.
            String[] lines = LoadResources.readText(file.toString()).split("\n");
            for (int i = 0; i < lines.length; i++) {

                System.out.println("CURRRENT Thread :-  "   +  Thread.currentThread().getId());
                try {
                    RIRecordPlayer player = new RIRecordPlayer(this, lines[i]);
                    int wt = Math.abs(player.lastFrameNumber - player.firstFrameNumber);
                    loadWeight += wt / player.fps;
                    if (i < fileNames.size()) {
                        loadWeight++;
                    }
                    String[] nameEntries=file.name().split("-");
                    // A name with fewer than four dash parts throws here, and the inner catch
                    // skips the line.
                    player.launchCount = nameEntries[2]+"-"+nameEntries[3];
                    player.unusedCounter = i + 1;
                    player.pendingSeek = lines.length;
                    // A clip parsed on the loader thread joins the list on the application thread,
                    // which reads the list every frame.
                    if (Thread.currentThread().getId() == GameGDX.mainThreadId) players.add(player);
                    else Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            players.add(player);
                        }
                    });
                    // Set as soon as one line parses, whether the clip was added now or posted.
                    isLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            filesDone++;
            // filesDone is reset only by initFileList, so files loaded again by reloadFirstFiles
            // also count toward this total; the reset is posted and so runs on the application
            // thread on a later frame.
            if (filesDone == fileNames.size()) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        batchBusy = false;
                        if (reloadPending) {
                            reloadFirstFiles();
                        }
                    }
                });
            }
        }
    }

    /**
     * Discards every loaded clip and restarts from nextFileIndex with up to three files. For
     * example, index 7 of 9 files loads 7 and 8, and nextFileIndex becomes 9.
     */
    public final void reloadFirstFiles() {
        // Clearing the list and resetting currentIndex first means the new clips start at index 0.
        players.clear();
        currentIndex = 0;
        loadWeight = 0;


        for (int i = nextFileIndex; i < Math.min(nextFileIndex + 3, fileCount); i++) {
            loadFile(files[i], i);
        }
        nextFileIndex = Math.min(nextFileIndex + 3, fileCount);
        // Clearing both flags lets the frame loop start the next background batch from the new
        // nextFileIndex.
        batchBusy = false;
        reloadPending = false;
    }

    public final void loadRemainingFiles() {
        // Nothing left to load: the batch ends at once and any waiting goto runs.
        if (fileCount <= nextFileIndex) {
            batchBusy = false;
            if (reloadPending) reloadFirstFiles();
            return;
        }

        // Loads at most five files. From index 3 of 10 files it loads 3 to 7, and nextFileIndex
        // becomes 8 here, on the application thread, so a goto during the batch moves neither
        // the batch's bounds nor the index it set.
        final int first = nextFileIndex, last = Math.min(nextFileIndex + 5, fileCount);
        nextFileIndex = last;
        // Each loadFile call on this thread posts its clips instead of adding them, since the
        // thread id differs from GameGDX.mainThreadId.
        loaderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = first; i < last; i++) {
                    if (stopLoading) break;
                    loadFile(files[i], i);
                }
                // The flag reset and any waiting reload run on the application thread, after the
                // clips this batch posted.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        batchBusy = false;
                        if (reloadPending) reloadFirstFiles();
                    }
                });
            }
        });
        loaderThread.start();
    }


    /**
     * Opens a Swing folder chooser at the saved path, defaulting to the internal "." path; picking
     * a file uses its parent folder. showOpenDialog blocks until the dialog closes. Cancel or
     * error returns with all state untouched; otherwise every list and counter is reset, the
     * folder is saved to Storage for the next loadRecordedFiles, and loading starts as there.
     */
    public final void chooseFolder() {

        JFileChooser dirChooser = new JFileChooser();
        String folderpath = Storage.getString("recordedFilesPath", Gdx.files.internal(".").path());

        dirChooser.setCurrentDirectory(Gdx.files.internal(folderpath).file());
        dirChooser.setDialogTitle("Select the desired Folder");
        dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        dirChooser.grabFocus();
        int status = dirChooser.showOpenDialog(null);
        File selectedFolder = null;
        if (status == JFileChooser.APPROVE_OPTION) {
            selectedFolder = dirChooser.getSelectedFile();
            if (!selectedFolder.isDirectory())
                selectedFolder = selectedFolder.getParentFile();
        } else if (status == JFileChooser.CANCEL_OPTION || status == JFileChooser.ERROR_OPTION) {
            return;
        }

        stopLoading=false;
        isLoaded = false;
        mapCache = new DictionaryKeyValue<>();
        players = new ArrayList<>();
        currentIndex = 0;
        fileNames = new ArrayList<>();
        loadWeight = 0;

        FileHandle handle;
        try {
            if (selectedFolder != null)
                handle = new FileHandle(selectedFolder);
            else handle = Gdx.files.absolute("C:\\Users\\sample\\Downloads");

            Storage.saveString("recordedFilesPath", handle.path());
            files = handle.list();
            rootName = handle.name();
            sortFiles(files);
            initFileList(files);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pointer-up x values act as commands. While the clip has lost focus, 168 stops the auto timer
     * and 176 toggles its pause. Otherwise 160 and 159 rewind the current clip and step to the
     * next or previous one, bounded by Utility.clamp to the list's index range; any other x goes
     * to the clip.
     */
    @Override
    public void onPointerUp(int x, int y) {
        if(((RIRecordPlayer) players.get(currentIndex)).focusLost){
            if(x== 168){
                stopAutoTimer();
            }
            if(x== 176){
                    if(!autoTimer.isPaused()){
                        autoTimer.pause();
                    }
                    else{
                        autoTimer.resume();
                    }
            }
        }else{
            if(x==160){
                ((RIRecordPlayer) players.get(currentIndex)).currentFrame = ((RIRecordPlayer) players.get(currentIndex)).firstFrameNumber;
                currentIndex++;
                currentIndex = (int) Utility.clamp(0.0f, players.size() - 1, currentIndex);
            }else if(x==159){
                ((RIRecordPlayer) players.get(currentIndex)).currentFrame = ((RIRecordPlayer) players.get(currentIndex)).firstFrameNumber;
                currentIndex--;
                currentIndex = (int) Utility.clamp(0.0f, players.size() - 1, currentIndex);
            }else{
                ((RIRecordPlayer) players.get(currentIndex)).onPointerUp(x, y);
            }
        }

    }

    @Override
    public void onShow() {

    }

    /**
     * Ignored while a goto reload waits, since the clip list is about to be replaced.
     */
    @Override
    public void onKeyEvent(int deviceId, int keyCode, int action) {
        if (reloadPending) return;
        ((RIRecordPlayer) players.get(currentIndex)).onKeyEvent(deviceId, keyCode, action);
    }

    @Override
    public void onPointerDown(int x, int y) {
    }

    /**
     * The folder button opens the chooser only while the clip has focus and no batch is loading,
     * and the touch still reaches the clip afterwards. The goto button opens input dialog 1,
     * answered in onNotification, and consumes the touch.
     */
    @Override
    public void onTouchDown(int pointer, int x, int y) {
        if (reloadPending) return;
        if (folderButton != null && folderButton.isInside(x,y)) {
            if (!((RIRecordPlayer) players.get(currentIndex)).focusLost) {
                if (!batchBusy) chooseFolder();
            }
        }
        if (gotoButton != null && gotoButton.isInside(x,y) && !((RIRecordPlayer) players.get(currentIndex)).focusLost) {
            PlatformService.showInputDialog(1, "Enter which file you want to go to :");
            return;
        }
        if(players!=null && players.get(currentIndex)!=null)
        ((RIRecordPlayer) players.get(currentIndex)).onTouchDown(pointer, x, y);
    }

    @Override
    public void onPointerDragged(int x, int y) {
        if (!((RIRecordPlayer) players.get(currentIndex)).focusLost)
            ((RIRecordPlayer) players.get(currentIndex)).onPointerDragged(x, y);
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {
        if (reloadPending) return;
        ((RIRecordPlayer) players.get(currentIndex)).onTouchUp(pointer, x, y);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onDispose() {

    }

    /**
     * Draws the current clip, then an info panel that slides up while the clip fast-forwards or
     * rewinds with a hasFocus string containing "true".
     */
    @Override
    public void render(PolygonSpriteBatch polygonSpriteBatch) {
        if (players != null && players.get(currentIndex)!=null) {
            ((RIRecordPlayer) players.get(currentIndex)).render(polygonSpriteBatch);
            // Text starts 5% in from the left, for example 64 on a 1280-wide screen.
            float margin = GameManager.screenWidth * 0.05f;
            float targetPos = GameManager.offsetX + 25;
            if ((((RIRecordPlayer) players.get(currentIndex)).fastForward || ((RIRecordPlayer) players.get(currentIndex)).rewind) && ((RIRecordPlayer) players.get(currentIndex)).hasFocus.contains("true")) {
                targetPos = -120 + GameManager.offsetX;
            }
            // Eases toward the target with factor 0.1 each frame rather than jumping.
            scrollPos = Utility.lerp(scrollPos, targetPos, 0.1f);
            // With offsetX 0 and scrollPos settled at 25, the 120-high panel starts at y 0; the
            // text rows sit 20 apart, from scrollPos - 5 to scrollPos + 75.
            float panelY = scrollPos - 25 + GameManager.offsetX;
            Bitmap.drawPixelRect(polygonSpriteBatch, 0, panelY, GameManager.screenWidth, 120, 0, 0, 0, 160);

            // Counts loaded clips, not files, so it restarts at 1 after a goto reload.
            String fileInfo = "File Num ->"
                    + (currentIndex + 1) + "/"
                    + players.size();

            Bitmap.drawTextTintedScaled(polygonSpriteBatch, fileInfo, margin, scrollPos - 5, ColorRGBA.WHITE, 0.8f);

            Bitmap.drawTextTintedScaled(polygonSpriteBatch, "Sd Rule RC->"
                            + ((RIRecordPlayer) players.get(currentIndex)).deviceMetaDataContainer.sd_rule_remote_config,
                    margin, scrollPos + 15, ColorRGBA.WHITE, 0.8f);
            // Shows the clip's two-part launch name over the number of files in the folder.
            Bitmap.drawTextTintedScaled(polygonSpriteBatch, "Current File ->"
                            + ((RIRecordPlayer) players.get(currentIndex)).launchCount+"/"
                            +fileNames.size(),
                    margin, scrollPos + 35, ColorRGBA.WHITE, 0.8f);
            Bitmap.drawTextTintedScaled(polygonSpriteBatch, "Current Clip  ->"
                            + ((RIRecordPlayer) players.get(currentIndex)).unusedCounter+"/"
                            +((RIRecordPlayer) players.get(currentIndex)).pendingSeek,
                    margin, scrollPos + 55, ColorRGBA.WHITE, 0.8f);

            Bitmap.drawTextScaled(polygonSpriteBatch, "Frame:" + ((RIRecordPlayer) players.get(currentIndex)).currentFrame,
                    GameManager.screenWidth * 0.65f, scrollPos + 35, 0.8f);
            Bitmap.drawTextTintedScaled(polygonSpriteBatch, "Installation ID->"
                            + rootName,
                    margin, scrollPos + 75, ColorRGBA.WHITE, 0.8f);

        }
        // Buttons are drawn only while the clip has focus; the folder button also hides while a
        // batch loads, matching the check in onTouchDown.
        if (folderButton != null && !((RIRecordPlayer) players.get(currentIndex)).focusLost && !batchBusy) {
            folderButton.paint(polygonSpriteBatch);
        }
        if (gotoButton != null && !((RIRecordPlayer) players.get(currentIndex)).focusLost) {
            gotoButton.paint(polygonSpriteBatch);
        }
    }

    /**
     * The overlay is skipped while the clip has lost focus.
     */
    @Override
    public void renderOverlay(PolygonSpriteBatch polygonSpriteBatch, float dt) {
        if (players != null && players.get(currentIndex)!=null && !((RIRecordPlayer) players.get(currentIndex)).focusLost)
            ((RIRecordPlayer) players.get(currentIndex)).renderOverlay(polygonSpriteBatch, dt);
    }

    @Override
    public void render3D(ModelBatch modelBatch) {

    }

    @Override
    public void deallocate() {

    }

    /**
     * Called when the timer's tickFrame reports true or on pointer-up x 168; clearing focusLost
     * and adShown lets the current clip update and take input again.
     */
    public void stopAutoTimer(){
        autoTimer.stop();
        ((RIRecordPlayer) players.get(currentIndex)).focusLost=false;
        ((RIRecordPlayer) players.get(currentIndex)).adShown=false;
    }


    // orders by the third name part, "indexed" before "buffered", then by the fourth name part
    public final void sortFiles(FileHandle[] files) {

        // Names must split on "-" into at least five parts with integer third and fourth parts;
        // otherwise the exception reaches loadRecordedFiles or chooseFolder, which catch it.
        // Example: a-b-2-9-indexed sorts before a-b-2-5-buffered, since with equal third parts the
        // type decides before the fourth part.
        Arrays.sort(files, new Comparator<FileHandle>() {
            @Override
            public int compare(FileHandle f1, FileHandle f2) {
                String name1 = f1.name();
                String name2 = f2.name();
                String[] parts1 = name1.split("-");
                String[] parts2 = name2.split("-");
                int ver1 = Integer.parseInt(parts1[2]);
                int ver2 = Integer.parseInt(parts2[2]);
                if (ver1 != ver2) {
                    return Integer.compare(ver1, ver2);
                }
                String type1 = parts1[4];
                String type2 = parts2[4];
                if (type1.equals("indexed") && type2.equals("buffered")) {
                    return -1;
                }
                if (type1.equals("buffered") && type2.equals("indexed")) {
                    return 1;
                }
                int session1 = Integer.parseInt(parts1[3]);
                int session2 = Integer.parseInt(parts2[3]);
                if (session1 != session2) {
                    return Integer.compare(session1, session2);
                }
                // Last tie-break when the fourth parts match: the fifth parts compare as text.
                return type1.compareTo(type2);
            }
        });
    }

}
