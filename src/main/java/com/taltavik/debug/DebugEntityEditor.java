package com.taltavik.debug;

import com.badlogic.gdx.Gdx;
import com.taltavik.platform.PlatformService;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The desktop-only debug panel for editing entities. While it is enabled the map leaves
 * entity painting and touches to it; refCount numbers the reference images it copies out
 * (see ReferenceImageCopier).
 */
public class DebugEntityEditor extends DebugView {

    /** Told when the debug key skips the current level (Debug.onKeyPressed). */
    public interface LevelSkipListener {
        void onLevelSkipped();
    }

    public static boolean enabled;
    public static boolean isActive;
    public static boolean editorOpen;
    public static LevelSkipListener levelSkipListener = new LevelSkipListener() {
        @Override
        public void onLevelSkipped() {
            Debug.logInfo("Level skipped");
        }
    };
    public static DebugEntityEditor instance;
    public int refCount;

    public static DebugEntityEditor getInstance() {
        if (instance == null) {
            instance = new DebugEntityEditor();
        }
        return instance;
    }

    @Override
    public void onShow(String text) {
        enabled = true;
        isActive = true;
    }

    @Override
    public void onHide(String text) {
        enabled = false;
        isActive = false;
        editorOpen = false;
    }

    public static void copyFile(File from, File to) {
        try {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Debug.logException("DebugEntityEditor.copyFile", e);
        }
    }

    /** Opens each file in the program the desktop uses for it. */
    public static void openFiles(String[] paths) {
        for (int i = 0; i < paths.length; i++) {
            try {
                Desktop.getDesktop().open(new File(paths[i]));
            } catch (Exception e) {
                Gdx.app.error("DebugEntityEditor", "Cannot open " + paths[i], e);
            }
        }
    }

    /**
     * Polls every 500 ms until skeleton.png appears, then copies it to "<refCount - 1>_ref.png" and
     * opens it one second later. If the file never appears, the loop never ends.
     */
    static class ReferenceImageCopier implements Runnable {
        public String folderPath;
        public DebugEntityEditor editor;

        @Override
        public void run() {
            // Wait until the skeleton image has been written
            while (!(new File(folderPath + "/skeleton.png")).exists()) {
                PlatformService.sleep(500);
            }
            DebugEntityEditor.copyFile(new File(folderPath + "/skeleton.png"), new File(folderPath + "/" + (editor.refCount - 1) + "_ref.png"));
            PlatformService.sleep(1000);
            DebugEntityEditor.openFiles(new String[]{folderPath + "/" + (editor.refCount - 1) + "_ref.png"});
        }

    }
}
