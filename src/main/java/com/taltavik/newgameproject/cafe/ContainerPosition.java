/*
 * Places cafe food and drink containers at five named screen anchors near the bottom and right
 * edge of the screen, sharing them through static fields. initPositions rebuilds the anchors, sets
 * each one's draw-order offset, computes level-specific coordinates from screen-size percentages,
 * and then places every instance of CafeFoodContainer and CafeDrinkContainer. Placement runs in
 * three passes: type-specific rules, a preference-ordered pass for whatever is left, and a final
 * move of right-side anchors that were filled without the fixed flag. attach copies an anchor's
 * coordinates and draw order into its occupant, and an anchor with a null occupant counts as free.
 * resetPositions clears all five, so the next initPositions starts empty.
 */
package com.taltavik.newgameproject.cafe;

import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.views.ViewGameplay2;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class ContainerPosition {
    public final String name;
    /**
     * The five shared anchors are null until initPositions runs and again after resetPositions.
     */
    public static ContainerPosition belowLeft;
    public static ContainerPosition belowMiddle;
    public static ContainerPosition belowRight;
    public static ContainerPosition rightUp;
    public static ContainerPosition rightDown;
    /**
     * The entity placed here, or null while free; every placement pass tests this to decide
     * whether the anchor can still be used.
     */
    public GameEntity occupant;
    /**
     * Base draw order for anything attached here; attach keeps its integer part and adds the
     * occupant's UID fraction.
     */
    public float offset = 0;
    /**
     * Set only through attachFixed; a right-side anchor with fixed true keeps its level
     * coordinates in the final pass of initPositions.
     */
    public boolean fixed;
    /**
     * Game-space coordinates copied into an occupant on attach; initPositions fills them from
     * screen percentages.
     */
    public float positionX;
    public float positionY;

    public ContainerPosition(String name) {
        this.name = name;
    }

    /**
     * Recreates all five anchors with no occupant, so each call places the containers from
     * scratch; it needs a current level from LevelInfo and reads the instance lists of both
     * container classes.
     */
    public static void initPositions() {
        belowLeft = new ContainerPosition("belowLeft");
        belowMiddle = new ContainerPosition("belowMiddle");
        belowRight = new ContainerPosition("belowRight");
        rightUp = new ContainerPosition("rightUp");
        rightDown = new ContainerPosition("rightDown");

        // rightUp and rightDown keep the field default of 0 here, so their occupants get a small
        // positive draw order; for UID 57 that is 0 + 0.00057.
        belowLeft.offset = 8;
        belowMiddle.offset = 8;
        belowRight.offset = 9;

        // Without a PolygonMap instance all five offsets are replaced, lifting the below anchors
        // to 19 and dropping the right anchors to -4.
        if(PolygonMap.getInstance() == null) {
            belowLeft.offset = 19;
            belowMiddle.offset = 19;
            belowRight.offset = 19;
            rightUp.offset = -4;
            rightDown.offset = -4;
        }

        // Level indices are zero-based, so index 0 is level 1 in the checks below; levels 7 to 12
        // and 15 upward take the final else branch.
        int levelNumber = LevelInfo.getCurrentLevel().getLevelIndex() + 1;
        // Coordinates are percentages of GameManager.screenWidth and GameManager.screenHeight. For
        // example, 45 * 800 / 100 = 360 before screenToGameX. The two branches match except for
        // rightUp and rightDown on levels 4 to 6.
        if (ViewGameplay2.getInstance() != null) {
            if (levelNumber == 1 || levelNumber == 2 || levelNumber == 3) {
                belowLeft.positionX = Utility.screenToGameX(45 * GameManager.screenWidth / 100.0f);
                // Every y coordinate has Game.getNoOpFloat() subtracted after conversion, while x
                // coordinates do not.
                belowLeft.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowMiddle.positionX = Utility.screenToGameX(65 * GameManager.screenWidth / 100.0f);
                belowMiddle.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowRight.positionX = Utility.screenToGameX(90 * GameManager.screenWidth / 100.0f);
                belowRight.positionY = Utility.screenToGameY(92.5f * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightUp.positionX = Utility.screenToGameX(96.12f * GameManager.screenWidth / 100.0f);
                rightUp.positionY = Utility.screenToGameY(76.62f * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                // On levels 1 to 3 rightDown uses 100.25 percent, placing it slightly past the
                // full screen width before conversion.
                rightDown.positionX = Utility.screenToGameX(100.25f * GameManager.screenWidth / 100.0f);
                rightDown.positionY = Utility.screenToGameY(84.44f * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
            } else if (levelNumber == 4 || levelNumber == 5 || levelNumber == 6) {
                belowLeft.positionX = Utility.screenToGameX(48 * GameManager.screenWidth / 100.0f);
                belowLeft.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowMiddle.positionX = Utility.screenToGameX(71 * GameManager.screenWidth / 100.0f);
                belowMiddle.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowRight.positionX = Utility.screenToGameX(93 * GameManager.screenWidth / 100.0f);
                belowRight.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightUp.positionX = Utility.screenToGameX(90 * GameManager.screenWidth / 100.0f);
                rightUp.positionY = Utility.screenToGameY(73 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightDown.positionX = Utility.screenToGameX(92 * GameManager.screenWidth / 100.0f);
                rightDown.positionY = Utility.screenToGameY(78 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
            } else if (levelNumber == 13 || levelNumber == 14) {
                // Levels 13 and 14 shift the below anchors further left, to 30, 50 and 80 percent
                // of the width.
                belowLeft.positionX = Utility.screenToGameX(30 * GameManager.screenWidth / 100.0f);
                belowLeft.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowMiddle.positionX = Utility.screenToGameX(50 * GameManager.screenWidth / 100.0f);
                belowMiddle.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowRight.positionX = Utility.screenToGameX(80 * GameManager.screenWidth / 100.0f);
                belowRight.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightUp.positionX = Utility.screenToGameX(90 * GameManager.screenWidth / 100.0f);
                rightUp.positionY = Utility.screenToGameY(76.62f * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightDown.positionX = Utility.screenToGameX(91.5f * GameManager.screenWidth / 100.0f);
                rightDown.positionY = Utility.screenToGameY(83 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
            } else {
                belowLeft.positionX = Utility.screenToGameX(47 * GameManager.screenWidth / 100.0f);
                belowLeft.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowMiddle.positionX = Utility.screenToGameX(70 * GameManager.screenWidth / 100.0f);
                belowMiddle.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowRight.positionX = Utility.screenToGameX(92 * GameManager.screenWidth / 100.0f);
                belowRight.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightUp.positionX = Utility.screenToGameX(90 * GameManager.screenWidth / 100.0f);
                rightUp.positionY = Utility.screenToGameY(73 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightDown.positionX = Utility.screenToGameX(92 * GameManager.screenWidth / 100.0f);
                rightDown.positionY = Utility.screenToGameY(78 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
            }
        } else {
            if (levelNumber == 1 || levelNumber == 2 || levelNumber == 3) {
                belowLeft.positionX = Utility.screenToGameX(45 * GameManager.screenWidth / 100.0f);
                belowLeft.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowMiddle.positionX = Utility.screenToGameX(65 * GameManager.screenWidth / 100.0f);
                belowMiddle.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowRight.positionX = Utility.screenToGameX(90 * GameManager.screenWidth / 100.0f);
                belowRight.positionY = Utility.screenToGameY(92.5f * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightUp.positionX = Utility.screenToGameX(96.12f * GameManager.screenWidth / 100.0f);
                rightUp.positionY = Utility.screenToGameY(76.62f * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightDown.positionX = Utility.screenToGameX(100.25f * GameManager.screenWidth / 100.0f);
                rightDown.positionY = Utility.screenToGameY(84.44f * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
            } else if (levelNumber == 4 || levelNumber == 5 || levelNumber == 6) {
                belowLeft.positionX = Utility.screenToGameX(48 * GameManager.screenWidth / 100.0f);
                belowLeft.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowMiddle.positionX = Utility.screenToGameX(71 * GameManager.screenWidth / 100.0f);
                belowMiddle.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowRight.positionX = Utility.screenToGameX(93 * GameManager.screenWidth / 100.0f);
                belowRight.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightUp.positionX = Utility.screenToGameX(90 * GameManager.screenWidth / 100.0f);
                rightUp.positionY = Utility.screenToGameY(76.62f * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightDown.positionX = Utility.screenToGameX(91.5f * GameManager.screenWidth / 100.0f);
                rightDown.positionY = Utility.screenToGameY(83 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
            } else if (levelNumber == 13 || levelNumber == 14) {
                belowLeft.positionX = Utility.screenToGameX(30 * GameManager.screenWidth / 100.0f);
                belowLeft.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowMiddle.positionX = Utility.screenToGameX(50 * GameManager.screenWidth / 100.0f);
                belowMiddle.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowRight.positionX = Utility.screenToGameX(80 * GameManager.screenWidth / 100.0f);
                belowRight.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightUp.positionX = Utility.screenToGameX(90 * GameManager.screenWidth / 100.0f);
                rightUp.positionY = Utility.screenToGameY(76.62f * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightDown.positionX = Utility.screenToGameX(91.5f * GameManager.screenWidth / 100.0f);
                rightDown.positionY = Utility.screenToGameY(83 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
            } else {
                belowLeft.positionX = Utility.screenToGameX(47 * GameManager.screenWidth / 100.0f);
                belowLeft.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowMiddle.positionX = Utility.screenToGameX(70 * GameManager.screenWidth / 100.0f);
                belowMiddle.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                belowRight.positionX = Utility.screenToGameX(92 * GameManager.screenWidth / 100.0f);
                belowRight.positionY = Utility.screenToGameY(93 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightUp.positionX = Utility.screenToGameX(90 * GameManager.screenWidth / 100.0f);
                rightUp.positionY = Utility.screenToGameY(73 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                rightDown.positionX = Utility.screenToGameX(92 * GameManager.screenWidth / 100.0f);
                rightDown.positionY = Utility.screenToGameY(78 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
            }
        }

        // Any exception during placement is printed and not rethrown, leaving containers already
        // attached where they are and the rest unplaced.
        try {
            ArrayList<GameEntity> containers = new ArrayList<>();

            int totalDrinks = 0;


            // Food containers are added before drinks, so the first pass handles every food
            // container before any drink; a null instance list simply contributes nothing, since
            // the loop condition checks it.
            for (int i = 0; CafeFoodContainer.instances != null && i < CafeFoodContainer.instances.size(); i++) {
                containers.add(CafeFoodContainer.instances.get(i));
            }

            for (int i = 0; CafeDrinkContainer.instances != null && i < CafeDrinkContainer.instances.size(); i++) {
                containers.add(CafeDrinkContainer.instances.get(i));
                // totalDrinks counts every drink container and selects the drink layout below.
                totalDrinks++;
            }
            // Removing through the iterator leaves only the containers this pass could not place,
            // which then go to the preference pass.
            Iterator<GameEntity> iterator = containers.iterator();
            while (iterator.hasNext()) {
                GameEntity entity = iterator.next();
                if (entity instanceof CafeDrinkContainer) {
                    // With ViewGameplay2 present and exactly three drinks, drinks fill left,
                    // middle and right in turn.
                    if (ViewGameplay2.getInstance() != null && totalDrinks == 3) {
                        if (belowLeft.occupant == null) {
                            belowLeft.attach(entity);
                            iterator.remove();
                        } else if (belowMiddle.occupant == null) {
                            belowMiddle.attach(entity);
                            iterator.remove();
                        } else if (belowRight.occupant == null) {
                            belowRight.attach(entity);
                            iterator.remove();
                        }
                    } else if (ViewGameplay2.getInstance() != null && totalDrinks == 2) {
                        if(belowMiddle.occupant == null) {
                            belowMiddle.attach(entity);
                            iterator.remove();
                        } else if(belowRight.occupant == null) {
                            belowRight.attach(entity);
                            iterator.remove();
                        }
                    }
                    else if (belowRight.occupant == null) {
                        belowRight.attach(entity);
                        iterator.remove();
                    } else if(belowMiddle.occupant == null){
                        belowMiddle.attach(entity);
                        iterator.remove();
                    }
                } else if (entity instanceof CafeFoodContainer) {
                    CafeFoodContainer container = ((CafeFoodContainer) entity);
                    // A container with a parent goes to rightUp, and otherwise one with a positive
                    // maxItems goes to rightDown, both through attachFixed so the final pass
                    // leaves them at their level coordinates.
                    if(container.parentContainer != null){
                        rightUp.attachFixed(entity, true);
                        iterator.remove();
                    } else if (container.maxItems > 0) {
                        rightDown.attachFixed(entity, true);
                        iterator.remove();
                    } else if (CafeJsonInfo.foodInfoByName.get(container.foodName) != null && CafeJsonInfo.foodInfoByName.get(container.foodName).unlocked) {
                        if (rightDown.occupant == null) {
                            rightDown.attachFixed(entity, true);
                        } else if (rightUp.occupant == null) {
                            rightUp.attachFixed(entity, true);
                        }
                        iterator.remove();
                    }
                }
            }

            // containerTotal is the number still unplaced, which decides the story-map ordering
            // below.
            int containerTotal = containers.size();
            // Keys 1 to 5 give the order in which free anchors are offered: middle, left, right,
            // then rightDown and rightUp.
            DictionaryKeyValue<Integer, ContainerPosition> preference = new DictionaryKeyValue<>();
            preference.put(1, belowMiddle);
            preference.put(2, belowLeft);
            preference.put(3, belowRight);
            preference.put(4, rightDown);
            preference.put(5, rightUp);

            // When the story map is enabled and more than one container remains, left is offered
            // before middle, so the leftovers fill from the left.
            if (ViewGameplay2.getInstance() != null && ViewGameplay2.getInstance().cafeStoryMap.isEnabled() && containerTotal > 1) {
                preference.put(1, belowLeft);
                preference.put(2, belowMiddle);
                preference.put(3, belowRight);
                preference.put(4, rightDown);
                preference.put(5, rightUp);
            }

            // Remaining containers take the first free position in preference order
            iterator = containers.iterator();
            while (iterator.hasNext()) {
                GameEntity entity = iterator.next();

                // Example with the default order and belowMiddle already taken by a drink: the
                // first leftover skips key 1 as occupied and takes belowLeft, removing key 2; the
                // second finds key 1 occupied and key 2 missing, and takes belowRight at key 3.
                for (int i = 1; i <= 5; i++) {
                    // A key removed after use returns null here and is skipped.
                    ContainerPosition pos = preference.get(i);
                    if (pos != null && pos.occupant == null) {
                        pos.attach(entity);
                        preference.remove(i);
                        break;
                    }
                }
                // Each container leaves the list whether or not a free anchor was found, so one
                // that arrives when all five are taken is not placed.
                iterator.remove();
            }
            // Right anchors filled without attachFixed, which here means by the preference pass,
            // move to other coordinates and are re-attached so the occupant picks up the new
            // position; the two branches differ only in rightDown's y, 81 percent with
            // ViewGameplay2 and 82.5 otherwise.
            if(ViewGameplay2.getInstance() != null){
                if(rightUp.occupant != null && !rightUp.fixed){
                    rightUp.positionX = Utility.screenToGameX(88 * GameManager.screenWidth / 100.0f);
                    rightUp.positionY = Utility.screenToGameY(74 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                    rightUp.attach(rightUp.occupant);
                }
                if(rightDown.occupant != null && !rightDown.fixed){
                    rightDown.positionX = Utility.screenToGameX(90 * GameManager.screenWidth / 100.0f);
                    rightDown.positionY = Utility.screenToGameY(81 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                    rightDown.attach(rightDown.occupant);
                }
            }else{
                if(rightUp.occupant != null && !rightUp.fixed){
                    rightUp.positionX = Utility.screenToGameX(88 * GameManager.screenWidth / 100.0f);
                    rightUp.positionY = Utility.screenToGameY(74 * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                    rightUp.attach(rightUp.occupant);
                }
                if(rightDown.occupant != null && !rightDown.fixed){
                    rightDown.positionX = Utility.screenToGameX(90 * GameManager.screenWidth / 100.0f);
                    rightDown.positionY = Utility.screenToGameY(82.5f * GameManager.screenHeight / 100.0f) - Game.getNoOpFloat();
                    rightDown.attach(rightDown.occupant);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After this, code reading the anchors before the next initPositions gets null; attached
     * entities keep their last position and draw order.
     */
    public static void resetPositions() {
        belowLeft = null;
        belowMiddle = null;
        belowRight = null;
        rightUp = null;
        rightDown = null;
    }

    /**
     * Moves the entity to this anchor's current coordinates, so calling it again after changing
     * positionX or positionY relocates it, as the final pass of initPositions does.
     */
    public void attach(GameEntity occupant) {
        this.occupant = occupant;
        occupant.position.x = positionX;
        occupant.position.y = positionY;
        // Draw order is the truncated offset plus the UID in hundred-thousandths, on the side of
        // offset away from zero. Offset 8 with UID 57 gives 8.00057, and offset -4 gives -4.00057.
        occupant.baseDrawOrder = occupant.drawOrder = (int) offset + Math.copySign(occupant.UID / 100000f, offset);
    }

    /**
     * fixed is set before attach and attach never clears it, so it lasts for the life of the
     * anchor; initPositions only ever passes true.
     */
    public void attachFixed(GameEntity occupant, boolean fixed) {
        this.fixed = fixed;
        attach(occupant);
    }

    @Override
    public String toString() {
        return name;
    }
}
