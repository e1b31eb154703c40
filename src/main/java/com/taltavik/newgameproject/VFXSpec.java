/*
 * Describes one visual effect, with at most one of five kinds marked by a set field, and spawns
 * it. fromInt and fromString fill a single field chosen by a numeric type. parseTyped maps a
 * metadata label's prefix to that type, checking timeline effects and preloading sprites first.
 * The spawn methods hand the spec to the matching factory. Fields left at 0, null or -999 count as
 * unset, and spawnIndexed tests them in a fixed order, so if several are set the first match wins.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.GameError;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class VFXSpec {
   public int vfxId = 0;             // regular spine animation id
   public int additiveVfxId = 0;     // additive spine animation id
   public String timelineFxName = null; // timelineFX particle effect name
   public String spriteName = null;  // sprite animation name
   public int trailSpriteId = -999;  // trail sprite type (TrailFactory); -999 = not set

   /**
    * Passes -1 as the trail index, which skips the trail-map report in spawnIndexed.
    */
   public static GameEntity spawn(VFXSpec spec, float x, float y, boolean abs,
                                   int layer, float scale, float drawOrder, boolean autoRemove,
                                   GameEntity parent, boolean isParentOffsetInVFX, Bone parentBone) {
      return spawnIndexed(spec, x, y, abs, layer, scale, drawOrder, autoRemove, parent, isParentOffsetInVFX, parentBone, -1);
   }

   public static GameEntity spawnIndexed(VFXSpec spec, float x, float y, boolean abs,
                                          int layer, float scale, float drawOrder, boolean autoRemove,
                                          GameEntity parent, boolean isParentOffsetInVFX, Bone parentBone, int trailIndex) {
      // Checks run in this order: additive spine, spine, sprite, timeline effect, trail. The spine
      // and sprite factories get tints of 1f, while the timeline effect gets 255f values and layer
      // 1.
      if (spec.additiveVfxId != 0) {
         return AdditiveVFX.createAdditiveVFX(spec.additiveVfxId, x, y, abs, layer, scale, drawOrder, autoRemove,
                 1f, 1f, 1f, 1f, 1, parent, isParentOffsetInVFX, parentBone);

      } else if (spec.vfxId != 0) {
         return VFX.createVFX(spec.vfxId, x, y, isParentOffsetInVFX, layer, scale, drawOrder, autoRemove,
                 1f, 1f, 1f, 1f, parentBone, parent, true, false);

      } else if (spec.spriteName != null) {
         return SpriteVFX.createVFX(PlatformService.getId(spec.spriteName), x, y, isParentOffsetInVFX, layer, scale, drawOrder, autoRemove,
                 1f, 1f, 1f, 1f, parentBone, parent, -1);

      } else if (spec.timelineFxName != null) {
         VfxInfo vfx = VfxInfo.create(spec.timelineFxName, x, y, isParentOffsetInVFX, 1, scale, drawOrder,
                 false, 255f, 255f, 255f, 255f, parentBone, parent, false, false, true);
         // The effect is started only if creation succeeded; otherwise null reaches the caller.
         if (vfx != null) vfx.start();
         return vfx;

      } else if (spec.trailSpriteId != -999) {
         // Reports the trail-map entry for the index only when an index was given and the map
         // exists.
         if (trailIndex != -1 && TrailFactory.trailMap != null) {
            GameError.report(TrailFactory.trailMap.get(trailIndex));
         }
         TrailFactory.spawnTrail(spec.trailSpriteId, 40, x, y, isParentOffsetInVFX, drawOrder, parentBone, parent);
         // The trail is spawned but nothing is returned, so callers get null here just as for a
         // spec with no field set.
         return null;
      }

      return null;
   }

   public static GameEntity spawnAtPoint(VFXSpec spec, Point pos, boolean abs,
                                          int layer, float scale, float drawOrder, boolean autoRemove,
                                          GameEntity parent, boolean isParentOffsetInVFX, Bone parentBone) {
      return spawn(spec, pos.x, pos.y, abs, layer, scale, drawOrder, autoRemove, parent, isParentOffsetInVFX, parentBone);
   }

   public static GameEntity spawnAtPointIndexed(VFXSpec spec, Point pos, boolean abs,
                                                 int layer, float scale, float drawOrder, boolean autoRemove,
                                                 GameEntity parent, boolean isParentOffsetInVFX, Bone parentBone, int trailIndex) {
      return spawnIndexed(spec, pos.x, pos.y, abs, layer, scale, drawOrder, autoRemove, parent, isParentOffsetInVFX, parentBone, trailIndex);
   }

   /** type: 1=spine, 2=additiveSpine, 3=timelineFX, 4=sprite, 5=trailSprite */
   public static VFXSpec fromInt(int id, int type) {
      // A type outside 1 to 5 returns a spec with every field unset, which spawnIndexed turns into
      // null. Types 3 and 4 map the id back to a name.
      VFXSpec spec = new VFXSpec();
      if      (type == 1) spec.vfxId         = id;
      else if (type == 2) spec.additiveVfxId = id;
      else if (type == 3) spec.timelineFxName = PlatformService.getName(id);
      else if (type == 4) spec.spriteName    = PlatformService.getName(id);
      else if (type == 5) spec.trailSpriteId = id;
      return spec;
   }

   /**
    * type: 1=spine, 2=additiveSpine, 3=timelineFX, 4=sprite, 5=trailSprite
    */
   public static VFXSpec fromString(String name, int type) {
      VFXSpec spec = new VFXSpec();
      // Types 1 and 2 resolve the name to an id through PlatformService, and type 5 through
      // TrailFactory. Types 3 and 4 keep the name as it is.
      if (type == 1) {
         spec.vfxId = PlatformService.getId(name);
      } else if (type == 2) {
         spec.additiveVfxId = PlatformService.getId(name);
      } else if (type == 3) {
         spec.timelineFxName = name;
      } else if (type == 4) {
         spec.spriteName = name;
      } else if (type == 5) {
         spec.trailSpriteId = TrailFactory.getTrailType(name);
      }
      return spec;
   }

   // ---- Parse ----
   // Convert metadata label prefix to VFXSpec.

   /**
    * Convert a metadata-label VFX string to a VFXSpec.
    * Timeline effects are checked and sprites pre-loaded before a spec is returned.
    *
    * Prefixes:
    *   "spine/name"          -> vfxId = PlatformService.getId("name")
    *   "additiveSpine/name"  -> additiveVfxId = PlatformService.getId("name")
    *   "timelineFX/name"     -> timelineFxName = "name"
    *   "trailSprite/name"    -> trailSpriteId = TrailFactory.getTrailType("name")
    *   "sprite/name"         -> spriteName = "name"
    *   unprefixed            -> additiveSpine
    *   null  or  "---"       -> null
    */
   public static VFXSpec parse(String raw) {
      return parseTyped(raw, 2); // unprefixed names default to additiveSpine
   }

   /**
    * Convert a metadata-label VFX string to a VFXSpec with a specific default type for unprefixed names.
    * defaultType: 1=Spine, 2=AdditiveSpine, 3=TimelineFX, 4=Sprite, 5=TrailSprite
    * Returns null for null or "---", or when a timeline effect cannot be loaded.
    */
   public static VFXSpec parseTyped(String raw, int defaultType) {
      if (raw == null || raw.equals("---"))  return null;
      // Each substring length equals its prefix length: "spine/" is 6 characters, so "spine/hit"
      // gives "hit". Because startsWith matches only at the start, "additiveSpine/..." never
      // matches "spine/" and "trailSprite/..." never matches "sprite/".
      if (raw.startsWith("spine/"))          return fromString(raw.substring(6),  1);
      if (raw.startsWith("additiveSpine/"))  return fromString(raw.substring(14), 2);
      if (raw.startsWith("timelineFX/")) {
         String name = raw.substring(11);
         if (!canLoadParticleEffect(name)) return null;
         return fromString(name, 3);
      }
      if (raw.startsWith("trailSprite/"))   return fromString(raw.substring(12), 5);
      if (raw.startsWith("sprite/")) {
         String name = raw.substring(7);
         if (!preloadSprite(name)) return null;
         return fromString(name, 4);
      }
      // No prefix: timeline effects are still checked before use.
      if (defaultType == 3 && !canLoadParticleEffect(raw)) return null;
      return fromString(raw, defaultType);
   }

   /**
    * The check performs the load itself, so a true result leaves the effect loaded in
    * ParticleEffectManager. Only RuntimeException is caught, and the inner try keeps a failing log
    * call from changing the false result.
    */
   public static boolean canLoadParticleEffect(String effectName) {
      // Loading throws when the effect is missing or cannot be parsed
      try {
         ParticleEffectManager.getInstance().loadEffect("Images/GameObjects/particleEffects/" + effectName);
         return true;
      } catch (RuntimeException e) {
         try {
            e.printStackTrace();
            Debug.log("VFXData Effect Missing: " + effectName, (short) 2);
         } catch (Exception ex) {
            ex.printStackTrace();
         }
         return false;
      }
   }

   /**
    * Returns true on every path: when no frame cache exists, when frames are already cached, and
    * when loading throws IOException, which leaves no cache entry. Frames and the animTime entry
    * are stored under the same id from PlatformService.getId(name).
    */
   public static boolean preloadSprite(String name) {
      int animKey = PlatformService.getId(name);
      if (SpriteVFX.spriteFramesLoaded == null) return true;
      if (SpriteVFX.spriteFramesLoaded.get(animKey) == null) {
         try {
            SpriteVFX.spriteFramesLoaded.put(animKey, SpriteFrame.loadFrames("Images/Sprites/" + name));
            SpriteVFX.animTime.put(PlatformService.getId(name), 1000);
         } catch (IOException e) {
            if (Game.isVerboseLogging) e.printStackTrace();
         }
      }
      return true;
   }
}
