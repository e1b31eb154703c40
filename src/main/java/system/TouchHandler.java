package system;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameGDX;

/**
 * Follows the first pointer between fixed steps and reports a quick stroke as a swipe to
 * GameManager.onSwipe: the direction (0 right, 1 down, 2 left, 3 up, in UI coordinates) and the
 * angle in degrees. A stroke counts when it covers SWIPE_DISTANCE design pixels within
 * SWIPE_MILLIS.
 */
public class TouchHandler {
    public static final int SWIPE_DISTANCE = 100;
    public static final long SWIPE_MILLIS = 500;

    public boolean down;
    public long downTime;
    public Vector2 start = new Vector2();
    public Vector2 current = new Vector2();

    public void update() {
        GameGDX game = GameGDX.instance;
        if (Gdx.input.isTouched(0)) {
            GameManager.screen.uiViewport.unproject(current.set(Gdx.input.getX(0), Gdx.input.getY(0)));
            if (!down) {
                down = true;
                downTime = System.currentTimeMillis();
                start.set(current);
            }
        } else if (down) {
            down = false;
            float dx = current.x - start.x;
            float dy = current.y - start.y;
            if (System.currentTimeMillis() - downTime <= SWIPE_MILLIS && Math.hypot(dx, dy) >= SWIPE_DISTANCE) {
                int angle = (int) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
                game.gameManager.onSwipe(((angle + 45) % 360) / 90, angle);
            }
        }
    }

    /**
     * A swipe leaves no mark on screen.
     */
    public void draw(PolygonSpriteBatch batch) {
    }
}
