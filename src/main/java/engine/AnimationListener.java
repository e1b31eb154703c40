package engine;

import com.taltavik.gamemanager.LevelNode;

/**
 * Told by a skeleton-driven button (LevelNode) when its select animation has completed and
 * when its exit animation has ended.
 */
public interface AnimationListener {
    void onAnimationCompleted(LevelNode node);

    void onAnimationEnded(LevelNode node);
}
