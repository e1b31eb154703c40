/*
 * A quick shop item whose picture and name are separate image files drawn on skeleton bones
 * instead of Spine attachments. It reuses the parent's price, booster, touch and animation logic
 * and changes only how the slot looks.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Point;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeleton;

public class QuickShopItemBitmap extends QuickShopItem {

    public Bitmap itemBitmap;
    public Bitmap nameBitmap;
    public Bitmap x2Bitmap = new Bitmap("Images/GUI/GamePlayView/Shop/x2.png");

    public Bone itemBone, textBone, doubleBone;

    /**
     * The itemPath folder must hold item.png and name.png. The bones are looked up after super has
     * built the skeleton.
     */
    public QuickShopItemBitmap(int itemType, Bone bone, String itemPath) {
        super(itemType, bone);
        itemBitmap = new Bitmap(itemPath + "/item.png");
        nameBitmap = new Bitmap(itemPath + "/name.png");
        textBone = skeleton.skeleton.findBone("text");
        itemBone = skeleton.skeleton.findBone("item");
        doubleBone = skeleton.skeleton.findBone("2x");
    }

    @Override
    public void render(PolygonSpriteBatch p) {
        // The skeleton is drawn first so the item, the x2 badge at 70% scale and the name image
        // appear on top of it, followed by the price or count label.
        SpineSkeleton.drawAtOrigin(p, skeleton.skeleton);
        Bitmap.drawBoneBitmap(p, itemBitmap, itemBone);
        Bitmap.drawBoneBitmapScaled(p, x2Bitmap, doubleBone, 0.7f);
        Bitmap.drawBoneBitmap(p, nameBitmap, textBone);

        collision.render(p, Point.ZERO);
        renderCount(p);
    }

    @Override
    public void setItemNames() {

    }
}
