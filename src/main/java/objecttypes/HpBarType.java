package objecttypes;

import com.taltavik.platform.PlatformService;

/**
 * Layouts of an HpBar, by the name given in the map attribute "showHPBar": the two HUD bars at
 * the screen sides, or the "small" bar on a bone (a customer's patience on its table's "hpBarBone").
 */
public class HpBarType {
    public static final int leftHudId = PlatformService.stringToId("leftHud");
    public static final int rightHudId = PlatformService.stringToId("rightHud");
    public static final int boneBarId = PlatformService.stringToId("small");
    /** A bar drawn over its owner, the layout any other name gets. */
    public static final int defaultId = PlatformService.stringToId("default");
}
