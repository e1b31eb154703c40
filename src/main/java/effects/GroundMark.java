package effects;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.InvalidEntity;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.PlatformService;

/**
 * Mark left on the ground under an enemy that is knocked down, drawn below the enemy.
 */
public class GroundMark {
    public static final int MARK = PlatformService.getId("groundMark");

    public static GameEntity spawn(float x, float y, float drawOrder) {
        GameEntity mark = VFX.createVFX(MARK, x, y, false, 1, 0, 1, InvalidEntity.getInstance());
        if (mark != null) {
            mark.drawOrder = drawOrder;
        }
        return mark;
    }
}
