package com.taltavik.newgameproject;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.PlatformService;

/**
 * The "congratulations" burst of the vfx skeleton: create plays it once at a point (a table
 * served a special or boss customer), play once at the centre of the view (the final customer
 * woke, a bonus wave began). It is drawn just above the player. instance is the burst last
 * started.
 */
public class CongratulationsVFX {
    public static final int CONGRATULATIONS_ANIM = PlatformService.idFor("congratulations");
    public static AdditiveVFX instance;

    public static AdditiveVFX create(float x, float y) {
        if (GamePlayInfo.getPlayer() == null) return null;
        instance = AdditiveVFX.createAdditiveVFX(CONGRATULATIONS_ANIM, x, y, 1, GamePlayInfo.getPlayer());
        return instance;
    }

    public static AdditiveVFX play() {
        if (!CameraController.isReady()) return null;
        return create(CameraController.getCenterX(), CameraController.getCenterY());
    }
}
