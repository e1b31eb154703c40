/*
 * Acts as a clickable chef table that creates ChefTableSlot objects in onCreatedAllObjects and
 * keeps them pinned to bones of the CafeChef skeleton each frame. placeFood puts a food into the
 * slot already holding it, or else into the first empty slot. The slot list is static, so every
 * ChefTable instance shares it, and each onCreatedAllObjects call rebuilds it.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.ArrayList;

public class ChefTable extends GameObject {

    public static ArrayList chefSlots;

    public ChefTable(SpawnerConfig entityMapInfo) {
        super(368, entityMapInfo);
        isClickable = true;
    }

    public void placeFood(String item) {
        // A slot already holding this food is occupied again instead of a second slot being taken;
        // when there is neither a matching slot nor an empty one, the food is only logged and
        // dropped.
        ChefTableSlot slot = findSlotWithFood(item);
        if (slot == null) {
            slot = findEmptySlot();
            if (slot != null) {
                slot.setFood(item);
            } else {
                Debug.logInfo("EMPTY FOOD SPACE NOT FOUND");
            }
        } else {
            slot.occupy();
        }
    }

    public final ChefTableSlot findEmptySlot() {
        for (int i = 0; i < chefSlots.size(); i++) {
            ChefTableSlot slot = (ChefTableSlot) chefSlots.get(i);
            if (slot.getFoodName() == null) {
                return slot;
            }
        }
        return null;
    }

    public final ChefTableSlot findSlotWithFood(String item) {
        for (int i = 0; i < chefSlots.size(); i++) {
            ChefTableSlot slot = (ChefTableSlot) chefSlots.get(i);
            // Calling equals on item lets empty slots, whose name is null, be skipped without
            // error; item itself must not be null.
            if (item.equals(slot.getFoodName())) {
                return slot;
            }
        }
        return null;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void animationEvent(int trackIndex, float value, String name) {
    }

    @Override
    public void animationStateComplete(int animIndex) {
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        chefSlots = new ArrayList();

        // The slot count comes from CafeChef.foodCount, is replaced by GamePlayInfo.defaultSlots
        // when dish names exist, and falls back to the level's chefTableSlots when the result is
        // -1.
        int count = CafeChef.foodCount;
        if (GamePlayInfo.hasDishNames()) {
            count = GamePlayInfo.defaultSlots;
        }

        if (count == -1) {
            count = LevelInfo.getCurrentLevel().chefTableSlots;
        }
        for (int i = 0; i < count; i++) {
            ChefTableSlot slot = ChefTableSlot.create(baseDrawOrder);
            chefSlots.add(slot);
        }
    }

    @Override
    public void update() {
        // Slots are matched to bones by index, so CafeChef's chefTableBones and playerStandBones
        // need at least as many entries as there are slots.
        if (chefSlots != null) {
            for (int i = 0; i < chefSlots.size(); i++) {
                ChefTableSlot slot = (ChefTableSlot) chefSlots.get(i);
                slot.position.x = CafeChef.getInstance().chefTableBones[i].getWorldX();
                slot.position.y = CafeChef.getInstance().chefTableBones[i].getWorldY();
                slot.setScale(CafeChef.getInstance().chefTableBones[i].getWorldScaleX());
                slot.touchBone = CafeChef.getInstance().playerStandBones[i];
            }
        }
    }

    @Override
    public void updateObjectBounds() {
        // The bounds are a fixed 20 by 20 box centred on the position.
        left = position.x - 10;
        right = position.x + 10;
        top = position.y - 10;
        bottom = position.y + 10;
    }
}
