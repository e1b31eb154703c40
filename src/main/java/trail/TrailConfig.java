/*
 * Carries the settings a TrailRenderer is reset from: TrailRenderer.reset reads type as the point
 * count, offsetX as the half-width and offsetY as the alpha. The owner argument of both the
 * constructor and set is not stored.
 */
package trail;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;

public class TrailConfig {
    public String trailName;
    public int type;
    public int level;
    public Bone bone;
    public int offsetX;
    public int offsetY;



    public TrailConfig(String name, GameEntity owner, int type, int level, Bone bone, int offsetX, int offsetY) {
        this.trailName = name;
        this.type = type;
        this.level = level;
        this.bone = bone;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void set(String name, GameEntity owner, int type, int level, Bone bone, int offsetX, int offsetY) {
        this.trailName = name;
        this.type = type;
        this.level = level;
        this.bone = bone;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Drops only the object references; the numeric fields keep their values.
     */
    public void clear() {
        trailName = null;
        bone = null;
    }
}
