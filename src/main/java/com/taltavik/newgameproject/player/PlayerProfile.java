/*
 * Keeps the player's settings and progress (volumes, skins, stamina, loot crates, wins, avatar) in
 * static fields shared by the whole game, and mirrors them to Storage as strings. loadProfile
 * parses the stored strings back, using the static defaults when a key is missing, so it should
 * run before the getters are trusted. Each setter updates its field and then saves it at once.
 * claimReward and applyReward turn reward identifiers into grants that are carried out by
 * PlayerWallet, ScoreManager, InformationCenter or PowerUp. The music setters drive MusicManager
 * and can defer playback until the platform grants audio focus.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.interfaces.AudioFocusListener;

public class PlayerProfile
{
    /**
     * Passed through Utility.clamp with bounds 0 and 1 by setSfxVolume. isSfxEnabled reads zero as
     * off, and loadProfile forces zero in silent mode.
     */
    public static float sfxVolume;
    public static float musicVolume;

    public static int controllerType;
    public static int stamina;
    public static int maxStamina;
    public static boolean vibrationEnabled;

    /**
     * Stays 0 from the static block until updateCashMultiplier runs. After that it is 2 when
     * "doubleCash" has been purchased and 1 otherwise.
     */
    public static int cashMultiplier;
    public static int tutorialState;
    public static int cash;
    public static String waitressSkin;
    public static int controlScheme;
    public static String chefSkin;
    public static String defaultPlayerName;
    public static String defaultChefSkin;

    /**
     * Kept in memory only. No Storage key is read or written for it.
     */
    public static int sessionCount;
    public static boolean profileLoaded;
    public static int commonLootCrates;
    public static int rareLootCrates;
    public static int legendaryLootCrates;
    public static int totalWins;
    public static String avatar;
    public static boolean audioFocus;

    /**
     * These values hold until loadProfile runs. Stamina 1 and vibration true also act as that
     * method's fallbacks when their keys are missing.
     */
    static
    {
        defaultPlayerName = "player1";
        defaultChefSkin = "chef0";
        chefSkin = defaultChefSkin;
        sfxVolume = 1.0f;
        musicVolume = 1.0f;
        audioFocus = true;
        stamina = 1;
        maxStamina = 10;
        vibrationEnabled = true;
        cash = 0;
        cashMultiplier = 0;
        controllerType = 0;
        tutorialState = 1;
        waitressSkin = defaultPlayerName;
    }

    public static void updateCashMultiplier()
    {
        cashMultiplier = InformationCenter.isPurchased("doubleCash") ? 2 : 1;
    }

    public static void resetSessionCount()
    {
        sessionCount = 0;
    }

    public static String getControllerType()
    {
        // The default "3" is used when no preference is stored. loadProfile feeds this string to
        // Integer.parseInt, so a non-numeric stored value throws there.
        return Storage.getString("controllerPreference", "3");
    }

    /**
     * The branches are tested in order and only the first match pays out. The three social keys
     * need an exact case-insensitive match and leave a "done" marker in Storage. The next two need
     * only a substring match, so a placement containing both keys gets premium currency only. A
     * placement that matches nothing grants nothing.
     */
    public static void claimReward(String adPlacement)
    {
        if (adPlacement.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.facebookLikeKey))
        {
            // Purchase type 0 is premium currency in PlayerWallet.addCurrency; in kiosk mode that
            // method converts it to real currency.
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.likeReward, 0);
            Storage.saveString(StoreConstants.FreePremiumCurrency.facebookLikeKey, "done");
        }
        else if (adPlacement.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.twitterLikeKey))
        {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.likeReward, 0);
            Storage.saveString(StoreConstants.FreePremiumCurrency.twitterLikeKey, "done");
        }
        else if (adPlacement.equalsIgnoreCase(StoreConstants.FreePremiumCurrency.youtubeLikeKey))
        {
            PlayerWallet.addCurrency(StoreConstants.FreePremiumCurrency.likeReward, 0);
            Storage.saveString(StoreConstants.FreePremiumCurrency.youtubeLikeKey, "done");
        }
        else if (adPlacement.contains(StoreConstants.RewardsOnAdReturn.premiumCurrencyKey))
        {
            PlayerWallet.addCurrency(StoreConstants.RewardsOnAdReturn.premiumCurrencyAmount, 0);
            PlatformService.showMessage("Thank You", "You received " + GameFont.separator + " " + StoreConstants.RewardsOnAdReturn.premiumCurrencyAmount);
        }
        else if (adPlacement.contains(StoreConstants.RewardsOnAdReturn.staminaKey))
        {
            addStamina(StoreConstants.RewardsOnAdReturn.staminaAmount);
            PlatformService.showMessage("Thank You", "You received # # #");
        }
        else if (InformationCenter.isProduct(adPlacement))
        {
            // InformationCenter does the granting. The message is chosen only by a "Gold" or
            // "Cash" substring, so any other product gets no message.
            InformationCenter.giveProduct(adPlacement);
            if (adPlacement.contains("Gold"))
            {
                PlatformService.showMessage("Thank You", "You received " + GameFont.separator + " " + StoreConstants.RewardsOnAdReturn.premiumCurrencyAmount);
            }
            else if (adPlacement.contains("Cash"))
            {
                PlatformService.showMessage("Thank You", "You received  " + InformationCenter.getRewardAmount(0, adPlacement));
            }
        }
    }

    public static void saveCommonLootCrates()
    {
        // Saved as a decimal string, for example 3 becomes "3", so Integer.parseInt can read it
        // back.
        Storage.saveString("commonLootCrate", "" + commonLootCrates);
    }

    public static void saveLegendaryLootCrates()
    {
        Storage.saveString("legendaryLootCrate", "" + legendaryLootCrates);
    }

    public static void saveRareLootCrates()
    {
        Storage.saveString("rareLootCrate", "" + rareLootCrates);
    }

    public static void setAvatar(String avatarName)
    {
        avatar = avatarName;
        Storage.saveString("playerProfileAvatar", avatarName);
    }

    public static void setAudioFocus(boolean focused)
    {
        audioFocus = focused;
    }

    public static void setSfxVolume(float volume)
    {
        sfxVolume = Utility.clamp(0.0f, 1.0f, volume);
        // At zero, sounds already playing are stopped at once, not just future ones.
        if (sfxVolume == 0.0f)
        {
            SoundManager.stopAll();
        }
        // Two keys are written: a true/false on-off flag and the numeric multiplier that
        // loadProfile reads back.
        Storage.saveString("storageSFX", "" + (volume > 0.0f));
        Storage.saveString("storageSFXMultiplier", "" + volume);
    }

    public static void addCommonLootCrates(int amount)
    {
        // No bounds are checked. The new total is saved after every change.
        commonLootCrates += amount;
        saveCommonLootCrates();
    }

    public static void addLegendaryLootCrates(int amount)
    {
        legendaryLootCrates += amount;
        saveLegendaryLootCrates();
    }

    public static void addCash(int amount)
    {
        // Only the in-memory value changes; nothing is written to Storage here.
        cash += amount;
    }

    public static void addRareLootCrates(int amount)
    {
        rareLootCrates += amount;
        saveRareLootCrates();
    }

    public static void addStamina(int amount)
    {
        // Only the upper bound is enforced. For example, stamina 9 plus 3 gives 12, which is
        // capped to 10. A negative amount lowers stamina with no floor.
        stamina += amount;
        if (stamina > maxStamina)
        {
            stamina = maxStamina;
        }
        Storage.saveString("storageStamina", "" + stamina);
    }

    public static void logTutorialStage(String stage)
    {

    }

    public static void checkFirstRun()
    {
        // State 1 is the initial value from the static block, so the stage is logged only while
        // the tutorial has not advanced.
        if (tutorialState == 1)
        {
            logTutorialStage("" + tutorialState);
        }
    }

    /**
     * store decides whether the change is persisted and whether music waits for audio focus. See
     * setMusicVolume.
     */
    public static void setMusicEnabled(boolean enabled, boolean store, Runnable onFocusGained)
    {
        // Enabled maps to full volume 1 and disabled to 0. Everything else, including focus
        // handling, happens in setMusicVolume.
        if (enabled)
        {
            setMusicVolume(1.0f, store, onFocusGained);
        }
        else
        {
            setMusicVolume(0.0f, store, onFocusGained);
        }
    }

    public static void setSfxEnabled(boolean enabled)
    {
        if (enabled)
        {
            setSfxVolume(1.0f);
        }
        else
        {
            setSfxVolume(0.0f);
        }
    }

    public static void setVibrationEnabled(boolean enabled)
    {
        vibrationEnabled = enabled;
        Storage.saveString("storageVibration", "" + enabled);
    }

    public static DictionaryKeyValue addPowerUpCounts(DictionaryKeyValue dictionaryKeyValue)
    {
        // When carry-forward is off, the argument is returned unchanged and may still be null.
        if (!Game.carryForwardPowerUpToNextSession)
        {
            return dictionaryKeyValue;
        }
        if (dictionaryKeyValue == null)
        {
            dictionaryKeyValue = new DictionaryKeyValue();
        }
        // These keys are the ones PowerUp.addPowerUpCount writes as "powerUp_" plus the type. Zero
        // or missing counts are left out of the dictionary, and a non-integer stored value makes
        // Integer.parseInt throw.
        int count = Integer.parseInt(Storage.getString("powerUp_doubleMoney", "0"));
        if (count > 0)
        {
            dictionaryKeyValue.put("doubleMoney", Integer.valueOf(count));
        }
        count = Integer.parseInt(Storage.getString("powerUp_fastSpeed", "0"));
        if (count > 0)
        {
            dictionaryKeyValue.put("fastSpeed", Integer.valueOf(count));
        }
        count = Integer.parseInt(Storage.getString("powerUp_instantCook", "0"));
        if (count > 0)
        {
            dictionaryKeyValue.put("instantCook", Integer.valueOf(count));
        }
        count = Integer.parseInt(Storage.getString("powerUp_assistant", "0"));
        if (count > 0)
        {
            dictionaryKeyValue.put("assistant", Integer.valueOf(count));
        }
        return dictionaryKeyValue;
    }

    public static String getAvatar()
    {
        return avatar;
    }

    public static String getChefSkin()
    {
        return chefSkin;
    }

    public static String getWaitressSkin()
    {
        return waitressSkin;
    }

    /** The player's skin is the waitress skin; it is saved at once. */
    public static void setPlayerSkin(String skin)
    {
        waitressSkin = skin;
        Storage.saveString("currentWaitressSkin2", skin);
    }

    public static int getCash()
    {
        return cash;
    }

    public static float getMusicVolume()
    {
        return musicVolume;
    }

    public static String getPlayerName()
    {
        return "Player1";
    }

    public static float getSfxVolume()
    {
        return sfxVolume;
    }

    public static void applyRewardEntry(String entry, String placeId)
    {
        // An entry has the form "type-amount". For example, "coins-50" becomes
        // applyReward("coins", "50", placeId). Segments after the second are ignored, and an entry
        // without "-" throws.
        String[] split = entry.split("-");
        applyReward(split[0], split[1], placeId);
    }

    public static void applyReward(String type, String amount, String placeId)
    {
        // Types match case-insensitively and any unknown type is ignored. A non-numeric amount
        // throws NumberFormatException before anything is granted.
        if (type.equalsIgnoreCase("coins"))
        {
            int coins = Integer.parseInt(amount);
            ScoreManager.addTotalCoins(coins);
            // The analytics source event needs a current level whenever placeId is non-null.
            if (placeId != null)
            {
                ScoreManager.sendCurrencySourceEvent(placeId, coins, "" + LevelInfo.getCurrentLevel().getLevelNumber());
            }
        }
        else if (type.equalsIgnoreCase("assistant"))
        {
            // PowerUp.addPowerUpCount both updates the in-memory count and saves the new total.
            PowerUp.addPowerUpCount("assistant", Integer.parseInt(amount));
        }
        else if (type.equalsIgnoreCase("doubleMoney"))
        {
            PowerUp.addPowerUpCount("doubleMoney", Integer.parseInt(amount));
        }
        else if (type.equalsIgnoreCase("fastSpeed"))
        {
            PowerUp.addPowerUpCount("fastSpeed", Integer.parseInt(amount));
        }
        else if (type.equalsIgnoreCase("instantCook"))
        {
            PowerUp.addPowerUpCount("instantCook", Integer.parseInt(amount));
        }
    }

    public static boolean isAudioFocused()
    {
        return audioFocus;
    }

    public static void recordWin()
    {
        // Saved on every win, so the count survives a restart. loadProfile reads it back.
        totalWins++;
        Storage.saveString("totalWins", "" + totalWins);
    }

    public static void incrementSessionCount()
    {
        sessionCount++;
    }

    public static boolean isMusicEnabled()
    {
        // This is an exact comparison with zero, so any positive volume counts as on.
        return musicVolume != 0.0f;
    }

    public static boolean isSfxEnabled()
    {
        return sfxVolume != 0.0f;
    }

    public static void loadProfile()
    {
        // If the stored controller preference is not an integer, loading stops here with an
        // exception.
        controllerType = Integer.parseInt(getControllerType());
        sfxVolume = Float.parseFloat(Storage.getString("storageSFXMultiplier", "1"));
        musicVolume = Float.parseFloat(Storage.getString("storageMusicMultiplier", "1"));

        waitressSkin = Storage.getString("currentWaitressSkin2", defaultPlayerName);
        chefSkin = Storage.getString("currentChefSkin2", defaultChefSkin);


        // This check follows the reads so that silent mode overrides them. It changes memory only,
        // so the stored multipliers return on a later load outside silent mode.
        if (PlatformService.isSilentMode())
        {
            sfxVolume = 0.0f;
            musicVolume = 0.0f;
        }

        profileLoaded = false;
        totalWins = Integer.parseInt(Storage.getString("totalWins", "0"));
        legendaryLootCrates = Integer.parseInt(Storage.getString("legendaryLootCrate", "0"));
        // The fallback is the field's current value, so on a first run the static defaults,
        // vibration true and stamina 1, are kept.
        vibrationEnabled = Boolean.parseBoolean(Storage.getString("storageVibration", vibrationEnabled + ""));
        stamina = Integer.parseInt(Storage.getString("storageStamina", stamina + ""));
        avatar = Storage.getString("playerProfileAvatar", "avatar1");
    }

    /**
     * A positive volume restarts music with a fade request; zero pauses it. When store is true the
     * new value is saved, and music may first wait for audio focus. When store is false, focus is
     * not checked and nothing is saved.
     */
    public static void setMusicVolume(float multiplier, boolean store, Runnable onFocusGained)
    {

        musicVolume = Utility.clamp(0f, 1f, multiplier);
        if (musicVolume > 0)
        {
            if (store)
            {
                if (audioFocus)
                {
                    MusicManager.requestFadeOut();
                    if (onFocusGained != null)
                    {
                        onFocusGained.run();
                    }
                }
                else
                {
                    // Wait for audio focus before starting the music
                    ExtensionManager.requestAudioFocus(new AudioFocusListener()
                    {
                        @Override
                        public void onAudioFocusChange(int focusChange)
                        {
                            // The listener does not inspect focusChange. Gdx.app.postRunnable
                            // moves the music restart and the audioFocus update onto the libGDX
                            // render thread instead of the thread that delivered the callback.
                            Gdx.app.postRunnable(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    MusicManager.requestFadeOut();
                                    setAudioFocus(true);
                                    if (onFocusGained != null)
                                    {
                                        onFocusGained.run();
                                    }
                                }
                            });
                        }
                    });
                }
            }
            else
            {
                MusicManager.requestFadeOut();
            }
        }
        else
        {
            MusicManager.requestPause();
        }
        // Saving happens right away even when playback is still waiting for focus, so the
        // preference is stored before music actually starts.
        if (store)
        {
            Storage.saveString("storageMusic", "" + (musicVolume > 0));
            Storage.saveString("storageMusicMultiplier", "" + multiplier);
        }
    }
}
