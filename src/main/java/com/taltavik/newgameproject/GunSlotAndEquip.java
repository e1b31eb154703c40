/*
 * Keeps the player's equipped weapons in three static slot lists and mirrors slot changes into
 * InformationCenter's equip state and, when asked, into Storage. Primary and pistol lists hold Gun
 * objects at fixed slot positions, with null marking an empty slot, while the melee list holds a
 * single gun name. equipGunByType routes a name to a list by item type, and equipGun swaps the
 * occupant of a slot by unequipping the old gun and equipping the new one. loadArmoryForLevel
 * rebuilds the lists from a per-mode JSON armory and also applies that mode's price multipliers
 * and starting lives. initLists or resetGunLists must run first, since most methods read the lists
 * directly.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.GunAndMeleeItems;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;

/**
 * Coordinates gun slot and equipment logic.
 */
public class GunSlotAndEquip {
    /**
     * Slots for the main weapon, holding Gun objects or null for an empty slot; resetGunLists
     * leaves exactly one null slot.
     */
    public static ArrayList primaryGuns;
    public static ArrayList pistolGuns;
    /**
     * Unlike the other two lists, this one holds gun names as Strings, and setMeleeGun keeps it to
     * one entry at index 0.
     */
    public static ArrayList meleeGuns;

    /**
     * Unlike resetGunLists, this leaves the lists without any slot entries.
     */
    public static void initLists() {
        primaryGuns = new ArrayList();
        pistolGuns = new ArrayList();
        meleeGuns = new ArrayList();
    }

    public static void setMeleeGun(String gunName, boolean save) {
        // Clearing first keeps the melee list at a single name, so getMeleeGunName and
        // applyMeleeGun read the current choice.
        meleeGuns.clear();

        meleeGuns.add(gunName);
        InformationCenter.equipItem(gunName);
        if (save) {
            // Only the name is stored; resetGunLists reads this key back, falling back to knife
            // when nothing was saved.
            Storage.save("savedMeleeGunList1", gunName);
        }
    }

    /**
     * The index is ignored, so the gun always goes to slot 0. As for primary guns, the flag decides
     * whether it is written to storage.
     */
    public static void equipPistolGun(String gunName, int index, boolean updateRandomAssets) {
        equipGun(gunName, 0, pistolGuns, updateRandomAssets);
    }

    public static void equipPrimaryGun(String gunName, int index, boolean updateRandomAssets) {
        equipGun(gunName, index, primaryGuns, updateRandomAssets);
    }

    /**
     * Puts the named gun in slot index of the given list, first unequipping any gun already there;
     * the index must be an existing position in the list, which is why loadArmoryForLevel pads the
     * primary list.
     */
    public static void equipGun(String gunName, int index, ArrayList types, boolean updateRandomAssets) {
        Gun gunToEquip = GunAndMeleeItems.getGun(gunName);

        // we shouldn't try to equip the same gun that we already have equipped
        if (!types.contains(gunToEquip)) {
            // A displaced gun is cleared from its slot and unequipped before the new one goes in,
            // so the old gun stops being marked as equipped.
            if (types.get(index) != null) {
                Gun replacedGun = (Gun) types.get(index);
                clearSlot(types, index);
                grantGun(replacedGun.name);
            }
            clearSlot(types, index);
            placeGunInSlot(index, types, gunToEquip, updateRandomAssets);
            // unlockGun marks the new gun equipped in InformationCenter; if the gun is already in
            // this list, none of these steps run and nothing changes.
            unlockGun(gunName);
        }
    }

    public static void equipGunByType(String gunName, int index, boolean updateRandomAssets) {
        int gunType = InformationCenter.getItemType(gunName);

        // type 1 goes to the primary slots, type 7 to the pistol slot, anything else is melee
        if (gunType == 1) {
            equipPrimaryGun(gunName, index, updateRandomAssets);
        } else if (gunType == 7) {
            equipPistolGun(gunName, index, updateRandomAssets);
        } else {
            // Melee swaps unequip both the player's inventory melee and the name held in slot 0
            // before storing the new one; updateRandomAssets doubles as the save flag.
            InformationCenter.unequipItem(PlayerInventory.getMeleeGun(ViewGameplay.player.getIndex()));
            if (meleeGuns != null && meleeGuns.get(0) != null) {
                InformationCenter.unequipItem((String) meleeGuns.get(0));
            }
            setMeleeGun(gunName, updateRandomAssets);
        }
    }

    public static void applyMeleeGun() {
        // Copies the name in melee slot 0 into the current player's inventory; it reads index 0
        // directly, so the melee list must not be empty.
        PlayerInventory.setMeleeGun((String) meleeGuns.get(0), ViewGameplay.player.getIndex());
    }

    public static void placeGunInSlot(int index, ArrayList types, Gun gunToEquip, boolean updateRandomAssets) {
        String savedStringType;

        // Item type picks the storage key: type 1 writes the primary list, any other type the
        // pistol entry.
        if (InformationCenter.getItemType(gunToEquip.name) == 1) {
            savedStringType = "savedPrimaryGunList1";
        } else {
            savedStringType = "savedPistolGun1";
        }
        clearSlot(types, index);

        // Removing and inserting at the same index keeps the list length and the other slots'
        // positions unchanged.
        types.remove(index);
        types.insert(index, gunToEquip);

        // Without the flag the slot changes only in memory; loadArmoryForLevel passes false, so a
        // mode armory does not overwrite the saved loadout.
        if (!updateRandomAssets) {
            return;
        }

        // The saved value is a comma-separated list; the entry at index is replaced and the loop
        // rejoins with commas, e.g. split entries a and b with index 1 and gun c give a,c. The
        // index must fall within the split array.
        String[] gunArray = Utility.splitString(Storage.get(savedStringType, " , "), ",");
        gunArray[index] = gunToEquip.name;

        String gunListStr = "";
        for (int i = 0; i < gunArray.length; i++) {
            gunListStr += gunArray[i];
            if (i != gunArray.length - 1) {
                gunListStr += ",";
            }
        }

        Storage.save(savedStringType, gunListStr);
    }

    public static String validateGun(String gunName) {
        return "ok";
    }

    public static void unlockGun(String gunName) {
        InformationCenter.equipItem(gunName);
    }

    public static Gun getGunAt(ArrayList types, int index) {
        // Out-of-range indexes return null, as does an empty slot, so callers must null-check
        // either way.
        if (types.size() <= index) {
            return null;
        } else {
            return (Gun) types.get(index);
        }
    }

    public static Gun getPistolAt(int i) {
        if (pistolGuns.size() <= i) {
            return null;
        } else {
            return (Gun) pistolGuns.get(i);
        }
    }

    public static Gun getPrimaryGunAt(int i) {
        if (primaryGuns.size() <= i) {
            return null;
        } else {
            return (Gun) primaryGuns.get(i);
        }
    }

    public static Bitmap getPistolIcon(int i) {
        // Returns null both past the list end and for an empty slot; only an occupied slot yields
        // a GUIData icon.
        if (pistolGuns.size() <= i) {
            return null;
        } else {
            Gun gun = getGunAt(pistolGuns, i);
            if (gun != null) {
                return GUIData.getGunIcon(gun.name);
            }
            return null;
        }
    }

    public static Bitmap getPrimaryIcon(int i) {
        if (primaryGuns.size() <= i) {
            return null;
        } else {
            Gun gun = getGunAt(primaryGuns, i);
            if (gun != null) {
                return GUIData.getGunIcon(gun.name);
            }
            return null;
        }
    }

    public static String getMeleeGunName() {
        return (String) meleeGuns.get(0);
    }

    public static void resetGunLists() {
        // Unequips everything in the old lists before replacing them, so guns from the previous
        // loadout are not left marked equipped.
        revokeAllGuns();
        primaryGuns = new ArrayList();
        pistolGuns = new ArrayList();
        meleeGuns = new ArrayList();

        // Each weapon list gets one empty slot, while melee starts from the saved name or knife.
        primaryGuns.add(null);
        pistolGuns.add(null);
        meleeGuns.add(Storage.get("savedMeleeGunList1", "knife"));
    }

    public static void onGunsChanged() {
    }

    public static void removeGun(String gunName) {
        int gunType = InformationCenter.getItemType(gunName);

        if (gunType == 1) {
            removeGunFromList(primaryGuns, gunName);
        } else if (gunType == 7) {
            removeGunFromList(pistolGuns, gunName);
        } else {
            // For melee items the name passed in is not used; the player's current inventory melee
            // is unequipped instead.
            InformationCenter.unequipItem(PlayerInventory.getMeleeGun(ViewGameplay.player.getIndex()));
        }
    }

    public static void removeGunFromList(ArrayList types, String gunName) {
        // find and remove it from the ArrayList
        Gun gunToRemove = GunAndMeleeItems.getGun(gunName);
        // An unknown name does nothing; a known gun absent from the list is still unequipped.
        if (gunToRemove != null) {
            int index = types.indexOf(gunToRemove);
            if (index >= 0) {
                clearSlot(types, index);
            }
            InformationCenter.unequipItem(gunName);
        }
    }

    public static void clearSlot(ArrayList types, int i) {
        // Replaces the entry with null in place rather than shrinking the list, so slot indexes
        // stay stable.
        types.remove(i);
        types.insert(i, null);
    }

    public static void loadArmoryForLevel(int levelId) {
        // Level 1001 and area-based modes use the default armory and return before the melee,
        // price and lives setup below.
        if (levelId == 1001 || LevelInfo.getGameMode(levelId).areaBased) {
            LevelInfo.loadDefaultArmory();
            return;
        }

        JsonReader reader = new JsonReader();
        // The file maps each game mode name to its armory object; guns are read from each child's
        // key via JsonValue.name, not from its value.
        JsonValue levelsArmory = reader.parse(Gdx.files.internal("jsonFiles/armoriesInDifferentModes.json"));

        JsonValue currentArmory = levelsArmory.get(LevelInfo.getGameModeName(levelId));

        // These levels take their guns from LevelInfo and skip resetGunLists, but still get the
        // melee, prices and lives set below.
        if (levelId == 1004 || levelId == 1008 || levelId == 1009) {
            LevelInfo.loadSpecialModeGuns();
        } else {
            JsonValue primaryGunsValue = currentArmory.get("primaryGun");
            JsonValue pistolValue = currentArmory.get("pistolGun");

            resetGunLists();

            for (int i = 0; i < primaryGunsValue.size; i++) {
                // Pads the primary list so equipGun finds slot i, since resetGunLists leaves only
                // one slot.
                if (primaryGuns.size() <= i) {
                    primaryGuns.add(null);
                }
                equipGunByType(primaryGunsValue.get(i).name, i, false);
            }

            // Names are routed by item type; pistols all go to slot 0, so with several entries the
            // last pistol listed ends up in the slot.
            for (int i = 0; i < pistolValue.size; i++) {
                equipGunByType(pistolValue.get(i).name, i, false);
            }
        }

        JsonValue meleeGun = currentArmory.get("melee");
        // Only the first key of the melee object is used.
        setMeleeGun(meleeGun.get(0).name, false);

        PlayerInventory.refreshGuns(ViewGameplay.player.getIndex());

        // Multipliers are stored as strings and parsed; a missing or non-numeric entry throws
        // before lives are set.
        InformationCenter.setPriceMultiplier("airstrike", Float.parseFloat(currentArmory.get("priceMultipliers").getString("airstrike")));
        InformationCenter.setPriceMultiplier("adrenaline", Float.parseFloat(currentArmory.get("priceMultipliers").getString("adrenaline")));
        InformationCenter.setPriceMultiplier(StoreConstants.Gadgets.PRIMARY_GADGET, Float.parseFloat(currentArmory.get("priceMultipliers").getString(StoreConstants.Gadgets.PRIMARY_GADGET)));
        InformationCenter.setPriceMultiplier(StoreConstants.Gadgets.SECONDARY_GADGET, Float.parseFloat(currentArmory.get("priceMultipliers").getString(StoreConstants.Gadgets.SECONDARY_GADGET)));
        InformationCenter.setPriceMultiplier("machineGunDrone", Float.parseFloat(currentArmory.get("priceMultipliers").getString("machineGunDrone")));
        InformationCenter.setPriceMultiplier("chaserDrone", Float.parseFloat(currentArmory.get("priceMultipliers").getString("chaserDrone")));
        InformationCenter.setPriceMultiplier("heavyDrone", Float.parseFloat(currentArmory.get("priceMultipliers").getString("heavyDrone")));
        PlayerProfile.setLives(Integer.parseInt(currentArmory.getString("defaultLives")));
        // The mode's lives are copied back from the profile after setting, keeping both in step.
        LevelInfo.currentGameMode.lives = PlayerProfile.getLives();
    }

    public static void revokeAllGuns() {

        // Before initLists or resetGunLists has run there is nothing to unequip.
        if (primaryGuns == null) {
            return;
        }
        for (int i = 0; i < primaryGuns.size(); i++) {
            if (primaryGuns.get(i) != null) {
                grantGun(((Gun) primaryGuns.get(i)).name);
            }
        }
        for (int i = 0; i < pistolGuns.size(); i++) {
            if (pistolGuns.get(i) != null) {
                grantGun(((Gun) pistolGuns.get(i)).name);
            }
        }
        // Melee entries are names, so they are passed straight through rather than read from a
        // Gun.
        for (int i = 0; i < meleeGuns.size(); i++) {
            if (meleeGuns.get(i) != null) {
                grantGun((String) meleeGuns.get(i));
            }
        }
    }

    /**
     * Releases a gun by unequipping it in InformationCenter; equipGun and revokeAllGuns use it for
     * displaced guns.
     */
    public static void grantGun(String gunString) {
        InformationCenter.unequipItem(gunString);
    }

}
