/*
 * Supplies shared event ids, each resolved once by name through PlatformService.idOf when the
 * class loads, and two static settings, slotCount and limit, that all subclasses share. Subclasses
 * are GameScreens that also receive AdEventListener and ShopListener callbacks, and each is built
 * with screen id 0 and a null canvas; prepare does nothing.
 */
package app.screens;

import com.taltavik.gamemanager.GameScreen;

import com.taltavik.newgameproject.menu.AdEventListener;
import app.shop.ShopListener;
import com.taltavik.platform.PlatformService;

public abstract class BaseScreen extends GameScreen implements AdEventListener, ShopListener {

    public static final int IDLE = PlatformService.idOf("idle");
    public static final int IDLE01 = PlatformService.idOf("idle01");
    public static final int FRUITS = PlatformService.idOf("fruits");
    public static final int VIDEO = PlatformService.idOf("video");
    public static final int SAVE_ME_IDLE = PlatformService.idOf("saveMeIdle");
    public static final int BACK_PRESS = PlatformService.idOf("backPress");
    public static final int UNDERSCORE_BACK_PRESS = PlatformService.idOf("_backPress");
    public static final int UNDERSCORE_FRUITS = PlatformService.idOf("_fruits");
    public static final int UNDERSCORE_IDLE = PlatformService.idOf("_idle");
    public static final int UNDERSCORE_IDLE01 = PlatformService.idOf("_idle01");

    public static int slotCount = 8;
    public static int limit = 100;


    public static void prepare(){
    }

    protected BaseScreen() {
        super(0, null);
    }

    /**
     * Because limit is static, this replaces the value for every screen at once.
     */
    public static void setLimit(int limit) {
        BaseScreen.limit = limit;
    }

}
