/*
 * Keeps the player's audio, control, skin, crate, win, stamina and avatar settings as static
 * fields, most of them written to Preferences as strings when they change and read back by
 * loadSettings. The volume setters bound their input to 0..1 and addStamina caps at maxStamina.
 * Re-enabling music can be gated behind a rewarded ad whose callback is posted to the libGDX
 * render thread. redeemReward and grantItem turn reward keys into currency, stamina, shop
 * refreshes or power-ups through Currency, CoinManager, ShopManager and PowerUpEntity.
 */
package app.ability;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameMathUtils;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.AudioManager;
import com.taltavik.newgameproject.CoinManager;
import com.taltavik.newgameproject.GameConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MusicManager;

import ui.RewardedAdListener;
import app.shop.ShopManager;
import app.shop.StatLabels;

import util.ObjectMap;
import util.GameUtils;
import util.Preferences;

public abstract class PlayerProfile {

    public static boolean musicEnabled = true;
    public static int stamina = 1;
    public static int tutorialStep = 1;
    public static int maxStamina = 10;
    public static int controllerType = 0;

    public static boolean vibrationEnabled = true;
    public static int cashMultiplier;
    public static float sfxVolume = 1.0f;
    public static float musicVolume = 1.0f;
    public static int coinBonus = 0;

    public static String defaultWaitressSkin = "player1";
    public static String waitressSkin = "player1";

    public static String defaultChefSkin = "chef0";
    public static String chefSkin = "chef0";

    /**
     * Round wins live only in memory and are changed by resetRoundWins and incrementRoundWins;
     * totalWins is the count that is saved.
     */
    public static int roundWins;
    public static boolean needsRefresh;
    public static int commonCrates;
    public static int rareCrates;
    public static int legendaryCrates;
    public static int totalWins;
    public static String avatar;

    public static void resetRoundWins() {
        roundWins = 0;
    }

    /**
     * Returns the stored string as is; loadSettings parses it as an int, so a non-numeric stored
     * value throws NumberFormatException there.
     */
    public static String getControllerPreference() {
        return Preferences.getString("controllerPreference", "3");
    }

    /**
     * Social keys match exactly and case-insensitively, and each grants likeRewardAmount in normal
     * currency and marks the key done. The later branches match by substring, so when a type
     * contains several keys the branch order decides which one wins. A type that matches nothing
     * does nothing.
     */
    public static void redeemReward(String type) {
        if (type.equalsIgnoreCase(StatLabels.SocialLinks.facebookLikeKey)) {
            Currency.addBalance(StatLabels.SocialLinks.likeRewardAmount, Currency.TYPE_NORMAL);
            Preferences.putString(StatLabels.SocialLinks.facebookLikeKey, "done");
        } else if (type.equalsIgnoreCase(StatLabels.SocialLinks.twitterLikeKey)) {
            Currency.addBalance(StatLabels.SocialLinks.likeRewardAmount, Currency.TYPE_NORMAL);
            Preferences.putString(StatLabels.SocialLinks.twitterLikeKey, "done");
        } else if (type.equalsIgnoreCase(StatLabels.SocialLinks.youtubeLikeKey)) {
            Currency.addBalance(StatLabels.SocialLinks.likeRewardAmount, Currency.TYPE_NORMAL);
            Preferences.putString(StatLabels.SocialLinks.youtubeLikeKey, "done");
        } else if (type.contains(StatLabels.CurrencyKeys.premiumCurrencyKey)) {
            Currency.addBalance(StatLabels.CurrencyKeys.levelCapA, Currency.TYPE_NORMAL);
            GameUtils.showDialog("Thank You", "You received " + SpriteFont.separator + " " + StatLabels.CurrencyKeys.levelCapA);
        } else if (type.contains(StatLabels.CurrencyKeys.staminaKey)) {
            addStamina(StatLabels.CurrencyKeys.levelCapB);
            GameUtils.showDialog("Thank You", "You received # # #");
        } else if (ShopManager.isItemDefined(type)) {
            // Any defined shop item is refreshed, but a dialog appears only when the name contains
            // Gold or Cash, which are checked in that order.
            ShopManager.refreshItem(type);
            if (type.contains("Gold")) {
                GameUtils.showDialog("Thank You", "You received " + SpriteFont.separator + " " + StatLabels.CurrencyKeys.levelCapA);
            } else if (type.contains("Cash")) {
                GameUtils.showDialog("Thank You", "You received  " + ShopManager.getDescription(0, type));
            }
        }
    }

    public static void saveCommonCrates() {
        Preferences.putString("commonLootCrate", commonCrates + "");
    }

    public static void saveLegendaryCrates() {
        Preferences.putString("legendaryLootCrate", legendaryCrates + "");
    }

    public static void saveRareCrates() {
        Preferences.putString("rareLootCrate", rareCrates + "");
    }

    public static void setAvatar(String avatarName) {
        avatar = avatarName;
        Preferences.putString("playerProfileAvatar", avatarName);
    }

    public static void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public static void setMusicVolume(float volume, boolean fade, final Runnable callback) {
        // The volume is bounded by 0 and 1 before use; any positive value leads to a fade-in, and
        // zero pauses the track.
        musicVolume = GameMathUtils.clamp(0, 1, volume);
        if (musicVolume > 0) {
            if (fade) {
                if (musicEnabled) {
                    MusicManager.requestFadeIn();
                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    // With fade set and music disabled, nothing changes until the rewarded ad
                    // reports a reward. Only then do the fade-in, re-enabling and callback run,
                    // posted through Gdx.app.postRunnable so they execute on the render thread.
                    com.taltavik.riextensions.ExtensionManager.showRewardedAd(new RewardedAdListener() {
                        @Override
                        public void onRewarded(int result) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    MusicManager.requestFadeIn();
                                    setMusicEnabled(true);

                                    if (callback != null) {
                                        callback.run();
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                // Without fade the track fades in even when musicEnabled is false, and the
                // callback is not run.
                MusicManager.requestFadeIn();
            }
        } else {
            MusicManager.pauseTrack();
        }

        // Only the fade path saves anything, and the stored multiplier is the volume argument as
        // passed, not the bounded field.
        if (fade) {
            Preferences.putString("storageMusic", "" + (musicVolume > 0));
            Preferences.putString("storageMusicMultiplier", volume + "");
        }
    }

    public static void setSfxVolume(float volume) {
        // Zero stops every playing sound through AudioManager; both the on flag and the raw volume
        // are saved on every call.
        sfxVolume = GameMathUtils.clamp(0, 1, volume);
        if (sfxVolume == 0) {
            AudioManager.stopAll();
        }
        Preferences.putString("storageSFX", "" + (volume > 0));
        Preferences.putString("storageSFXMultiplier", volume + "");
    }

    public static void addCommonCrates(int value) {
        commonCrates += value;
        saveCommonCrates();
    }

    public static void addLegendaryCrates(int value) {
        legendaryCrates += value;
        saveLegendaryCrates();
    }

    public static void addCoinBonus(int bonus) {
        coinBonus += bonus;
    }

    public static void addRareCrates(int value) {
        rareCrates += value;
        saveRareCrates();
    }

    /**
     * Capped at maxStamina, so with stamina 8 and a max of 10, adding 5 stores 10; no lower bound
     * is applied.
     */
    public static void addStamina(int value) {
        stamina += value;
        if (stamina > maxStamina) {
            stamina = maxStamina;
        }
        Preferences.putString("storageStamina", stamina + "");
    }

    public static void trackEvent(String event) {
    }

    public static void logTutorialStart() {
        if (tutorialStep == 1) {
            trackEvent(tutorialStep + "");
        }
    }

    public static void setMusicWithFade(boolean fade, boolean showAd, Runnable callback) {
        // The first flag picks volume 1 or 0; the second becomes setMusicVolume's fade flag, which
        // selects the ad and save path.
        setMusicVolume(fade ? 1.0f : 0f, showAd, callback);
    }

    public static void setSfxEnabled(boolean enable) {
        setSfxVolume(enable ? 1.0f : 0f);
    }

    public static void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
        Preferences.putString("storageVibration", enabled + "");
    }

    /**
     * With carry-forward off, the argument is returned as is, even when it is null. Otherwise each
     * stored count above zero, read from the powerUp_ keys that PowerUpEntity.addPowerUps writes,
     * is put into the map, which is created if needed.
     */
    public static ObjectMap applyPowerUps(ObjectMap hashMap) {
        if (!GameConfig.carryForwardPowerUpToNextSession) {
            return hashMap;
        }

        if (hashMap == null) {
            hashMap = new ObjectMap();
        }

        int doubleMoney = Integer.parseInt(Preferences.getString("powerUp_doubleMoney", "0"));
        if (doubleMoney > 0) {
            hashMap.put("doubleMoney", doubleMoney);
        }

        int fastSpeed = Integer.parseInt(Preferences.getString("powerUp_fastSpeed", "0"));
        if (fastSpeed > 0) {
            hashMap.put("fastSpeed", fastSpeed);
        }

        int instantCook = Integer.parseInt(Preferences.getString("powerUp_instantCook", "0"));
        if (instantCook > 0) {
            hashMap.put("instantCook", instantCook);
        }

        int assistant = Integer.parseInt(Preferences.getString("powerUp_assistant", "0"));
        if (assistant > 0) {
            hashMap.put("assistant", assistant);
        }

        return hashMap;
    }

    public static String getAvatar() {
        return avatar;
    }

    public static String getChefSkin() {
        return chefSkin;
    }

    public static String getWaitressSkin() {
        return waitressSkin;
    }

    public static int getCoinBonus() {
        return coinBonus;
    }

    public static float getMusicVolume() {
        return musicVolume;
    }

    public static String getDefaultPlayerName() {
        return "Player1";
    }

    public static float getSfxVolume() {
        return sfxVolume;
    }

    /**
     * Item names match case-insensitively, and count must parse as an int. Coins also report their
     * source with the current level number, which needs a current level whenever a source is
     * given.
     */
    public static void grantItem(String crates, String count, String currencySource) {
        if (crates.equalsIgnoreCase("coins")) {
            int coins = Integer.parseInt(count);
            CoinManager.addTotalCoins(coins);
            if (currencySource != null) {
                CoinManager.sendCurrencySource(currencySource, coins, LevelManager.getCurrentLevel().getLevelNumber());
            }
        } else if (crates.equalsIgnoreCase("assistant")) {
            PowerUpEntity.addPowerUps("assistant", Integer.parseInt(count));
        } else if (crates.equalsIgnoreCase("doubleMoney")) {
            PowerUpEntity.addPowerUps("doubleMoney", Integer.parseInt(count));
        } else if (crates.equalsIgnoreCase("fastSpeed")) {
            PowerUpEntity.addPowerUps("fastSpeed", Integer.parseInt(count));
        } else if (crates.equalsIgnoreCase("instantCook")) {
            PowerUpEntity.addPowerUps("instantCook", Integer.parseInt(count));
        }
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void recordWin() {
        totalWins += 1;
        Preferences.putString("totalWins", totalWins + "");
    }

    public static void incrementRoundWins() {
        roundWins += 1;
    }

    /**
     * Reflects the volume, not the musicEnabled flag that setMusicVolume consults.
     */
    public static boolean isMusicOn() {
        return musicVolume != 0;
    }

    public static boolean isSfxOn() {
        return sfxVolume != 0;
    }

    public static void loadSettings() {
        // Stored strings are parsed directly, so a non-numeric value throws, and the volumes are
        // read back without bounding.
        controllerType = Integer.parseInt(getControllerPreference());
        sfxVolume = Float.parseFloat(Preferences.getString("storageSFXMultiplier", "1"));
        musicVolume = Float.parseFloat(Preferences.getString("storageMusicMultiplier", "1"));
        waitressSkin = Preferences.getString("currentWaitressSkin2", defaultWaitressSkin);
        chefSkin = Preferences.getString("currentChefSkin2", defaultChefSkin);

        // Low-end devices get both volumes forced to 0 in memory only; the stored multipliers are
        // left untouched.
        if (GameUtils.isLowEndDevice()) {
            sfxVolume = 0f;
            musicVolume = 0f;
        }
        needsRefresh = false;

        totalWins = Integer.parseInt(Preferences.getString("totalWins", "0"));
        commonCrates = Integer.parseInt(Preferences.getString("commonLootCrate", "0"));
        rareCrates = Integer.parseInt(Preferences.getString("rareLootCrate", "0"));
        legendaryCrates = Integer.parseInt(Preferences.getString("legendaryLootCrate", "0"));
        // The current field values serve as defaults, so on a first run vibration stays true and
        // stamina stays 1.
        vibrationEnabled = Boolean.parseBoolean(Preferences.getString("storageVibration", vibrationEnabled + ""));
        stamina = Integer.parseInt(Preferences.getString("storageStamina", stamina + ""));

        avatar = Preferences.getString("playerProfileAvatar", "avatar1");
    }

    public static void loadCashMultiplier() {
        // Gives 2 when the doubleCash shop item is available and 1 otherwise; until this runs the
        // field is 0.
        cashMultiplier = ShopManager.isAvailable("doubleCash") ? 2 : 1;
    }
}
