/*
 * Holds one parsed Spine event command: play or stop sounds, spawn or stop a visual effect, or
 * start slow motion. Static parsers build it from text fields already split out of the event
 * string. Each parser fills only the fields its command uses and leaves the rest at Java defaults,
 * and most catch their own exceptions, returning null or a partly filled object. Renderer looks
 * these objects up by event value and acts on the sound and slow-motion commands. The sound
 * parsers turn file paths into ids with PlatformService.stringToId, so matching paths give
 * matching ids across play and stop events.
 */
package com.taltavik.platform;
import com.taltavik.debug.Debug;

import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;

import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFXSpec;

import com.taltavik.platform.PlatformService;

public class SpineEventData {
    public Type type;
    public Command command;

    /**
     * For sounds, 1 plays once and -1 loops in Renderer; for effects it comes from field 4 and
     * defaults to 1.
     */
    public int loopMode;

    public boolean randomOnce;
    public int[] soundIds;
    /**
     * Renderer uses this as a play chance between 0 and 1, not as loudness.
     */
    public float volume;
    public float pitch;

    public String effectPath;
    public int zOrder;
    public int vfxId;

    /**
     * A signed offset parsed from a "drawOrder+N" or "drawOrder-N" field; it defaults to 1.
     */
    public int drawOrder;
    public boolean boneRotation;
    public boolean flipBoneRotation;
    public boolean followBone;
    public String drawOrderSlot;
    public String boneName;

    public float slowMotionScale;
    public float slowMotionDuration;
    public float slowMotionFadeTime;

    public VFXSpec vfxData;

    public enum Type {
        SOUND,
        VFX,
        SLOW_MOTION;

        /**
         * Builds a new array on each call, in declaration order.
         */
        public static Type[] all() {
            return new Type[]{
                    Type.SOUND, Type.VFX, Type.SLOW_MOTION
            };
        }
    }

    public enum Command {
        PLAY_SOUND,
        STOP_SOUND,
        SPAWN_VFX,
        STOP_VFX,
        START_SLOW_MOTION;

        public static Command[] all() {
            return new Command[]{
                    Command.PLAY_SOUND, Command.STOP_SOUND,
                    Command.SPAWN_VFX, Command.STOP_VFX,
                    Command.START_SLOW_MOTION
            };
        }
    }

    /**
     * Only acts when the first field contains "timelineFX"; field 1 must read group/name. For
     * example "fire/small" is tried as "Images/GameObjects/particleEffects/fire/small/". It
     * returns true when loadEffect throws, and any failure while logging is ignored. A found
     * effect stays loaded.
     */
    public static boolean isEffectMissing(String[] effectData, String ownerName, Animation animation, String skeletonName) {
        if (effectData[0].contains("timelineFX")) {
            String[] effectInfo = effectData[1].split("/");
            String effectName = effectInfo[1];
            String effectGroup = effectInfo[0];
            String effectPath = "Images/GameObjects/particleEffects/" + effectGroup + "/" + effectName + "/";
            try {
                ParticleEffectManager.getInstance().loadEffect(effectPath);
            } catch (RuntimeException e) {
                try {
                    Debug.log("Effect Missing: " + effectGroup + "/" + effectName + " From  " + (ownerName != null ? ownerName : skeletonName) + ", anim: " + animation, (short) 4);
                } catch (Exception ignored) {
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Fields are scale, duration and an optional fade that defaults to 0.2. A parse failure still
     * returns the object with its command set: ["0.5"] gives scale 0.5 and duration 0.
     */
    public static SpineEventData parseSlowMotion(String[] eventData) {
        SpineEventData spineEventData = null;
        try {
            spineEventData = new SpineEventData();
            spineEventData.command = Command.START_SLOW_MOTION;
            spineEventData.type = Type.SLOW_MOTION;
            spineEventData.slowMotionScale = Float.parseFloat(eventData[0]);
            spineEventData.slowMotionDuration = Float.parseFloat(eventData[1]);
            spineEventData.slowMotionFadeTime = eventData.length > 2 ? Float.parseFloat(eventData[2]) : .2f;
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
        }
        return spineEventData;
    }

    public static SpineEventData parseSound(String[] eventData, String ownerName, Animation animation) {
        SpineEventData spineEventData = null;
        try {
            // Trims, turns spaces into underscores and backslashes into slashes, then adds ".ogg"
            // if missing. For example "sfx\hit 1" becomes "sfx/hit_1.ogg".
            String soundsPath = eventData[0].trim().replace(" ", "_").replace('\\', '/');
            if (!soundsPath.endsWith(".ogg")) soundsPath = soundsPath + ".ogg";

            int startPosition = soundsPath.lastIndexOf("/");
            int endPosition = soundsPath.indexOf(".");

            if (!soundsPath.equals("")) {
                int loopMode = 1;
                boolean randomOnce = false;
                float volume = 1f;
                float pitch = 1f;

                //Check for folder path and multiple sound ranges
                String soundName = soundsPath.substring(startPosition + 1, endPosition);
                String folder = soundsPath.substring(0, startPosition + 1);
                String[] soundNames = Utility.expandRange(soundName);
                int[] soundIDs = new int[soundNames.length];

                for (int i = 0; i < soundNames.length; i++) {
                    String soundPath = folder + soundNames[i] + ".ogg";
                    int sound = PlatformService.stringToId(soundPath);
                    // Each id is computed from the rebuilt folder, name and ".ogg" path, and its
                    // sound is loaded now rather than when the event fires.
                    SoundManager.loadSound(sound, soundPath);
                    soundIDs[i] = sound;
                }

                // Optional fields by position: 1 loop mode, 3 pitch, 4 the word "randomOnce", 5
                // volume; the defaults are 1, 1, false and 1.
                if (eventData.length > 1) loopMode = Integer.parseInt(eventData[1].trim());
                if (eventData.length > 3) pitch = Float.parseFloat(eventData[3]);
                if (eventData.length > 4)
                    randomOnce = eventData[4].equals("randomOnce");
                if (eventData.length > 5) volume = Float.parseFloat(eventData[5]);

                spineEventData = new SpineEventData();
                spineEventData.type = Type.SOUND;
                spineEventData.command = Command.PLAY_SOUND;
                spineEventData.randomOnce = randomOnce;
                spineEventData.volume = volume;
                spineEventData.pitch = pitch;
                spineEventData.loopMode = loopMode;
                spineEventData.soundIds = soundIDs;
            }
        } catch (Exception e) {
            if (!Game.isReleaseBuild && Game.isVerboseLogging)
                e.printStackTrace();
        }
        return spineEventData;
    }

    /**
     * Uses the same path normalisation and name extraction as parseSound, without trimming or
     * adding ".ogg", and loads nothing. The path must contain a dot; this extraction runs before
     * the try block, so its exceptions reach the caller.
     */
    public static SpineEventData parseStopSound(String soundsPath) {
        SpineEventData spineEventData = null;
        soundsPath = soundsPath.replace(" ", "_").replace('\\', '/');
        int startPosition = soundsPath.lastIndexOf("/");
        int endPosition = soundsPath.indexOf(".");

        //Check for folder path and multiple sound ranges
        String soundName = soundsPath.substring(startPosition + 1, endPosition);
        String folder = soundsPath.substring(0, startPosition + 1);
        String[] soundNames = Utility.expandRange(soundName);
        int[] soundIDs = new int[soundNames.length];

        try {
            spineEventData = new SpineEventData();
            spineEventData.type = Type.SOUND;
            spineEventData.command = Command.STOP_SOUND;
            for (int i = 0; i < soundNames.length; i++) {
                // Ids are built from the same folder, name and ".ogg" form as in parseSound, so a
                // stop event finds the handles a play event stored.
                soundIDs[i] = PlatformService.stringToId(folder + soundNames[i] + ".ogg");
            }
            spineEventData.soundIds = soundIDs;
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
        }
        return spineEventData;
    }

    /**
     * Field layout: type, effect path, bone name, optional draw-order spec, loop mode, bone option
     * or z order, and effect id name. Unlike the other parsers, any exception here returns null.
     */
    public static SpineEventData parseVfx(String[] eventData, String ownerName, Animation animation, String skeletonName) {
        SpineEventData spineEventData = null;
        try {
            spineEventData = new SpineEventData();
            spineEventData.type = Type.VFX;
            spineEventData.command = Command.SPAWN_VFX;

            String vfxType = eventData[0];
            String effectPath = eventData[1];
            String stringValue = eventData[2];
            String extraParameters;
            int drawOrder = 1;
            int loopMode = eventData.length > 4 ? Integer.parseInt(eventData[4]) : 1;
            String drawOrderSlot = null;
            int zOrder = 0;
            boolean boneRotation = false;
            boolean flipBoneRotation = false;
            boolean followBone = false;
            int vfxId = -1;

            if (eventData.length > 3) {
                extraParameters = eventData[3];
                // "drawOrderSlot+X" names slot X. Otherwise the "drawOrder" prefix is removed and
                // the rest is read as a signed number, so "drawOrder-3" gives -3 and
                // "drawOrder+12" gives 12. Any first character other than '+' counts as negative.
                if (extraParameters.contains("drawOrderSlot+")) {
                    drawOrderSlot = extraParameters.substring("drawOrderSlot+".length());
                } else {
                    extraParameters = extraParameters.substring("drawOrder".length());
                    if (extraParameters.equals("+1")) {
                        drawOrder = 1;
                    } else if (extraParameters.equals("-1")) {
                        drawOrder = -1;
                    } else {
                        int sign = extraParameters.charAt(0) == '+' ? 1 : -1;
                        drawOrder = Integer.parseInt(extraParameters.substring(1, extraParameters.length())) * sign;
                    }
                }
            }

            if (eventData.length > 5) {
                // Both rotation words turn on boneRotation, and the Flip form also sets
                // flipBoneRotation. Any other value must be an integer z order. Every branch sets
                // followBone.
                if (eventData[5].equals("boneRotation")) {
                    boneRotation = true;
                    followBone = true;
                } else if (eventData[5].equals("boneRotationFlip")) {
                    boneRotation = true;
                    flipBoneRotation = true;
                    followBone = true;
                } else {
                    zOrder = Integer.parseInt(eventData[5]);
                    followBone = true;
                }
            }

            if (eventData.length > 6) {
                vfxId = PlatformService.stringToId(eventData[6]);
            }

            int vfxType_Id = 0;
            VFXSpec vfxData;
            // The type is chosen by the first substring that matches, tested in this order; the
            // number picked is passed with the path to VFXSpec.fromString.
            if (vfxType.contains("timelineFX")) {
                // A timelineFX effect that fails to load drops the whole event by returning null.
                if (isEffectMissing(eventData, ownerName, animation, skeletonName)) return null;
                vfxType_Id = 3;
                vfxData = VFXSpec.fromString(effectPath, vfxType_Id);
            } else if (vfxType.contains("trailSprite")) {
                vfxType_Id = 5;
                vfxData = VFXSpec.fromString(effectPath, vfxType_Id);
            } else if (vfxType.contains("additiveSpine")) {
                vfxType_Id = 2;
                vfxData = VFXSpec.fromString(effectPath, vfxType_Id);
            } else if (vfxType.contains("sprite")) {
                vfxType_Id = 4;
                // The sprite frame loads from the raw path, while the stored effectPath is the
                // normalised one.
                SpriteVFX.loadSpriteFrame(effectPath);
                effectPath = Utility.normalizePath(effectPath);
                vfxData = VFXSpec.fromString(effectPath, vfxType_Id);
            } else {
                vfxType_Id = 1;
                vfxData = VFXSpec.fromString(effectPath, vfxType_Id);
            }

            spineEventData.boneName = stringValue;
            spineEventData.loopMode = loopMode;
            spineEventData.drawOrder = drawOrder;
            spineEventData.drawOrderSlot = drawOrderSlot;
            spineEventData.vfxData = vfxData;
            spineEventData.effectPath = effectPath;
            spineEventData.zOrder = zOrder;
            spineEventData.boneRotation = boneRotation;
            spineEventData.flipBoneRotation = flipBoneRotation;
            spineEventData.followBone = followBone;
            spineEventData.vfxId = vfxId;
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
            return null;
        }
        return spineEventData;
    }

    /**
     * Reads effect path and bone name from fields 1 and 2; field 0 is not read. If a field is
     * missing, the partly filled object is returned.
     */
    public static SpineEventData parseStopVfx(String[] eventData) {
        SpineEventData spineEventData = null;
        try {
            spineEventData = new SpineEventData();
            spineEventData.command = Command.STOP_VFX;
            spineEventData.type = Type.VFX;
            spineEventData.effectPath = eventData[1];
            spineEventData.boneName = eventData[2];
        } catch (Exception e) {
            if (Game.isVerboseLogging) e.printStackTrace();
        }
        return spineEventData;
    }
}
