package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.PlatformService;

class DynamicConfigClient$1 implements Runnable {
    public int delayMillis;
    public String title;
    public String message;

    @Override
    public void run() {
        int waitingMs = 3000;
        while (GameManager.currentView != null && GameManager.currentView.viewName.equalsIgnoreCase("SplashView") && waitingMs > 0) {
            waitingMs -= 1000;
            PlatformService.sleep(1000);
        }
        if (waitingMs <= 0) {
            return;
        }
        PlatformService.sleep(this.delayMillis);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                PlatformService.showDialog(101, DynamicConfigClient$1.this.title, DynamicConfigClient$1.this.message, new String[]{"OK"});
            }
        });
    }
}
