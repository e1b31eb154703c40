/*
 * Holds shop-wide static data. A label table maps keys made of an item name, an underscore and a
 * zero-based attribute index to the display name of that upgradable attribute. loadUpgradeLabels
 * fills it, and clearCaches drops it together with cachedValues. The nested classes group per-item
 * constants: gadget type ids computed from names through PlatformService.stringToId when each
 * class is first loaded, and keys and amounts for social rewards and ad-return rewards.
 * upgradeLabels is null until loadUpgradeLabels runs and again after clearCaches, so any lookup
 * needs a load first.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

public class StoreConstants {

    /**
     * Null until loadUpgradeLabels runs. For example, "GUN_2" gives "RANGE" and "CHARACTER_2"
     * gives "MONEY REWARD".
     */
    public static DictionaryKeyValue<String, String> upgradeLabels;

    /**
     * This class only clears it in clearCaches. Nothing shown here fills it.
     */
    public static DictionaryKeyValue<String, String> cachedValues;

    // Labels of the upgradable attributes, keyed by item and attribute index
    public static void loadUpgradeLabels(){

        // Each call builds a fresh map, so calling again replaces the earlier table rather than
        // adding to it.
        upgradeLabels = new DictionaryKeyValue<>();
        upgradeLabels.put("GUN_0","DAMAGE");
        upgradeLabels.put("GUN_1","CLIP SIZE");
        upgradeLabels.put("GUN_2","RANGE");
        upgradeLabels.put("GUN_3","CRIT CHANCE");
        upgradeLabels.put("GUN_4","CRIT DAMAGE");
        upgradeLabels.put("CHARACTER_0","DAMAGE");
        upgradeLabels.put("CHARACTER_1","CRIT CHANCE");
        upgradeLabels.put("CHARACTER_2","MONEY REWARD");
        upgradeLabels.put("MELEE_0","DAMAGE");
        upgradeLabels.put("MELEE_1","CRIT CHANCE");
        upgradeLabels.put("MELEE_2","CRIT DAMAGE");
        // Gadget keys use the same lowercase names that Gadgets passes to stringToId, unlike the
        // uppercase group keys above.
        upgradeLabels.put("airstrike_0","DAMAGE");
        upgradeLabels.put("airstrike_1","CRIT CHANCE");
        upgradeLabels.put("airstrike_2","CRIT DAMAGE");
        upgradeLabels.put("adrenaline_0","DAMAGE");
        upgradeLabels.put("adrenaline_1","DURATION");
        upgradeLabels.put("machineGunDrone_0","DAMAGE");
        upgradeLabels.put("machineGunDrone_1","BULLETS");
        upgradeLabels.put("chaserDrone_0","DAMAGE");
        upgradeLabels.put("chaserDrone_1","BULLETS");
        upgradeLabels.put("heavyDrone_0","HEALTH");
        upgradeLabels.put("heavyDrone_1","BULLETS");

    }
    /**
     * Afterwards both tables are null until reloaded, so loadUpgradeLabels must run again before
     * any label lookup.
     */
    public static void clearCaches(){
        upgradeLabels=null;
        cachedValues=null;
    }

    public static class Gadgets{

        /**
         * Property key strings shared by every gadget type below.
         */
        public static String lifeKey = "life";
        public static String bulletsKey = "bullets";

        public static class AirStrike {
            /**
             * Computed once, when the class is first loaded. The name matches the "airstrike_"
             * prefix of the label keys.
             */
            public static final int typeId = PlatformService.stringToId("airstrike");

            public static class Attribute {
            }
        }

        public static class Adrenaline {
            public static final int typeId = PlatformService.stringToId("adrenaline");

            public static class Attribute {
            }
        }

        public static class MachineGunDrone {
            public static final int typeId = PlatformService.stringToId("machineGunDrone");

            public static class Attribute {
            }
        }

        public static class ChaserDrone {
            public static final int typeId = PlatformService.stringToId("chaserDrone");

            public static class Attribute {
            }
        }

        public static class HeavyDrone {
            public static final int typeId = PlatformService.stringToId("heavyDrone");

            public static class Attribute {
            }
        }


    }

    public static class Consumables{

    }



    public static class Gun{

        public static class PISTOL_GUN_ID {

        }

        public static class RIFFLE_GUN_ID {

        }

        public static class Attribute {

        }

    }

    public static class Melee{
        public static class ID {

        }

        public static class Attribute {

        }
    }

    public static class ComboPacks{

    }

    public static class PremiumCreditsPack{

    }

    /**
     * Keys for the three social actions. They share the single reward amount likeReward.
     */
    public static class FreePremiumCurrency {
        public static String facebookLikeKey = "facebookLike";
        public static String twitterLikeKey = "twitterLike";
        public static String youtubeLikeKey = "youtubeLike";

        public static int likeReward = 15;
    }

    public static class RegularCreditsPack{

        }

    public static class DailyPacks{

        }

    public static class NonConsumablesID{


    }

    public static class RewardsOnAdReturn{
        /**
         * Each key pairs with the amount below it: premiumCurrencyKey with 2 and staminaKey with
         * 3.
         */
        public static String premiumCurrencyKey = "premiumCurrency";
        public static String staminaKey = "stamina";

        public static int premiumCurrencyAmount = 2;
        public static int staminaAmount = 3;
    }


    public static class ItemTypes{


    }

}
