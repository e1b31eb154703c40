/*
 * One card of the matching grid, built from two Spine skeletons. The front card plays hide, show
 * and match animations. The food item is drawn on the front's product bone while the card is face
 * up. Taps are accepted only while the front idles face down. show() starts the flip, and when the
 * show animation completes, the card reports itself to MatchGameView.onCardSelected. The view
 * calls updateCard each frame to place both skeletons, then paintCard to draw them.
 */
package app.minigame.match;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.Renderer;
import app.entities.SkeletonLoader;
import collision.CollisionBoxFactory;
import util.GameUtils;
import util.SkeletonListener;

public class MatchCard implements SkeletonListener {

    public String item;

    public final Point position;
    public final float scale;

    public Renderer backSkeleton;
    public Renderer frontSkeleton;

    public CollisionBoxFactory hitTester;

    /**
     * The bone the item skeleton follows. Read it only after the front skeleton has refreshed.
     */
    public Bone productBone;
    /**
     * These animation ids are compared against frontSkeleton.currentAnim to tell which state the
     * card is in.
     */
    public int blankAnim = GameUtils.getAnimationId("card_blank");
    public int hideAnim = GameUtils.getAnimationId("card_hide");
    public int hideIdleAnim = GameUtils.getAnimationId("card_hideIdle");
    public int showAnim = GameUtils.getAnimationId("card_show");
    public int showIdleAnim = GameUtils.getAnimationId("card_showIdle");
    public int matchAnim = GameUtils.getAnimationId("card_match");
    /**
     * The card's 1-based position in layout order, set by MatchGameView.layoutCards.
     */
    public int cardIndex;

    public MatchCard(float pX, float pY, SkeletonLoader pFoodSkeleton, MatchGameConfig pCardConfig) {
        position = new Point(pX, pY);
        // Matching skeletons are initialised before matchingGridCardSkeleton is read.
        GameAssets.initMatchingSkeletons();
        this.scale = pCardConfig.cardScale;
        backSkeleton = new Renderer(this, pFoodSkeleton);
        // The item skeleton starts on the blank animation and keeps it if setItem later gets null.
        backSkeleton.setAnimation("blank", -1);

        frontSkeleton = new Renderer(this, GameAssets.matchingGridCardSkeleton);
        productBone = frontSkeleton.skeleton.findBone("product");
        hitTester = new CollisionBoxFactory(frontSkeleton.skeleton);

        // Cards start face down and idle, which is the only state isTouched accepts.
        frontSkeleton.playAnimation(hideIdleAnim, true);
        // This places the card at screen center only until the first updateCard moves it to
        // position.
        frontSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        frontSkeleton.skeleton.setY(GameManager.screenHeight / 2);
        frontSkeleton.refresh();
        hitTester.update();
    }


    public String getItem() {
        return item;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int id) {
        // A finished show settles to showIdle and only then reports the card to the view, so a
        // pair is judged only after both flips end. A finished hide settles to the looping
        // hideIdle, which makes the card tappable again.
        if (id == hideAnim) {
            frontSkeleton.playAnimation(hideIdleAnim, true);
        } else if (id == matchAnim) {
            frontSkeleton.playAnimation(showIdleAnim, false);
        } else if (id == showAnim) {
            frontSkeleton.playAnimation(showIdleAnim, false);
            MatchGameView.getInstance().onCardSelected(this);
        }
    }

    @Override
    public void animationEventOfSkeleton(int id, float f, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int id, int variation) {

    }

    public boolean isTouched(float pX, float pY) {
        // Cards that are flipping, face up or matched ignore taps.
        if (frontSkeleton.currentAnim != hideIdleAnim)return false;

        // Only a hit on the attachment named boundingbox counts as a touch.
        return hitTester.hitTest(pX, pY).equals("boundingbox");
    }

    public boolean isFlipping() {
        // checkMatch waits while either card of the pair is in one of these two animations.
        return frontSkeleton.currentAnim == showAnim
                || frontSkeleton.currentAnim == hideAnim;
    }

    public void show() {
        frontSkeleton.playAnimation(showAnim, false);
    }

    public void paintCard(PolygonSpriteBatch pGraphics) {
        // The front is drawn first so the item appears on top of it.
        Renderer.drawSkeleton(pGraphics, frontSkeleton.skeleton);

        hitTester.draw(pGraphics, Point.ZERO);

        // paint back skeleton if not hide
        if (frontSkeleton.currentAnim == showAnim
                || frontSkeleton.currentAnim == showIdleAnim
                || frontSkeleton.currentAnim == matchAnim) {

            Renderer.drawSkeleton(pGraphics, backSkeleton.skeleton);
        }
    }

    public void hide() {
        frontSkeleton.playAnimation(hideAnim, false);
    }

    public void setItem(String pFood) {
        item = pFood;
        if (pFood != null) {
            // The food name is used directly as the item skeleton's animation name.
            backSkeleton.setAnimation(pFood, -1);
        }
    }

    public void match() {
        frontSkeleton.playAnimation(matchAnim, false);
    }

    public void updateCard() {
        // The front skeleton is refreshed before productBone's world values are read, so the item
        // follows this frame's pose.
        this.frontSkeleton.skeleton.setPosition(position.x, position.y);
        this.frontSkeleton.skeleton.getRootBone().setScale(scale);
        this.frontSkeleton.refresh();

        // Item scale is productBone.getWorldScaleX() × 0.1 × card scale; 2 with scale 1.5 gives 0.3.
        backSkeleton.skeleton.getRootBone().setScale(productBone.getWorldScaleX() * .1f * scale);
        backSkeleton.skeleton.setPosition(productBone.getWorldX(),
                productBone.getWorldY());

        this.backSkeleton.refresh();

        // The hit box is rebuilt after the skeleton moves, which keeps taps aligned with the drawn
        // card.
        hitTester.update();

    }

    @Override
    public String toString() {
        return "food " + item;
    }

}
