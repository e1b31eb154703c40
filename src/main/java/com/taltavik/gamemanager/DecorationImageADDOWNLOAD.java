/*
 * Decoration image whose visibility follows ad-video availability, driven by its status text on
 * every update. In kiosk mode, or with ads skipped, it always hides.
 */
package com.taltavik.gamemanager;

import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.Game;

class DecorationImageADDOWNLOAD extends DecorationImage {
    public boolean releasing;
    public String status;

    @Override
    public void _deallocateClass() {
        // The flag stops re-entry if the parent's deallocation calls back into this method.
        if (!releasing) {
            releasing = true;
            super._deallocateClass();
            releasing = false;
        }
    }

    @Override
    public void update() {
        super.update();
        if (!Game.isKioskMode && !Game.isSkipAdsEnabled) {
            // "adDownloaded" is checked first, so a status containing both markers shows the image
            // only while a video is available. "adDownloading" shows it only while none is
            // available. Any other status leaves visibility unchanged, and status must be non-null
            // here.
            if (status.contains("adDownloaded")) {
                hide = !Game.isAnyVideoAvailable();
                setVisible(!hide);
                return;
            }
            if (status.contains("adDownloading")) {
                hide = Game.isAnyVideoAvailable();
                setVisible(!hide);
                return;
            }
        }else {
            hide = true;
            setVisible(!hide);
        }
    }

    protected DecorationImageADDOWNLOAD() {
        super(null);
    }
}
