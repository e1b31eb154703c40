package com.taltavik.debug;

import com.taltavik.platform.PlatformService;

import java.io.File;

/**
 * Polls every 500 ms until skeleton.png appears, then copies it to "<refCount - 1>_ref.png" and
 * opens it one second later. If the file never appears, the loop never ends.
 */
class DebugEntityEditor$5 implements Runnable {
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
