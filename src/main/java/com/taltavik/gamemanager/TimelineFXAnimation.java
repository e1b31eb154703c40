/*
 * Wraps a particle effect as an Animation for a GameEntity, passing position, collider and other
 * setters on to the effect and playing its sounds. The effect exists only if
 * Game.isSecondAdPending was set during construction; otherwise particleEffect stays null and the
 * guarded methods do nothing. Looping sound instances started by playSounds are recorded in
 * soundIds. pause and stopSounds empty that map, and update re-levels it from the entity's volume
 * every 31 calls. resume restarts the effect with a new random set of sounds.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class TimelineFXAnimation extends Animation {
    public ParticleEffect particleEffect;
    /**
     * Counts update calls since the last volume refresh; it is reset to 0 once it passes 30.
     */
    public int frameCount;
    public boolean looping;
    /**
     * Maps a sound id to the instance id of its playing looping copy; the callback in playSounds
     * fills it.
     */
    public DictionaryKeyValue<Integer, Long> soundIds;

    public TimelineFXAnimation(String particleEffectName, String imgFolder, GameEntity entity) {

        this.entity = entity;
        float scaleX = entity.getScaleX();
        float scaleY = entity.getScaleY();

        animation = this;

        // The effect is loaded and created only here, so when this flag is false this class leaves
        // particleEffect null.
        if (Game.isSecondAdPending) {
            ParticleEffectManager.getInstance().loadEffect(particleEffectName);

            particleEffect = ParticleEffectManager.createEffect(particleEffectName, imgFolder, entity.position.x, entity.position.y, 0, -1, scaleX, scaleY, null, false, entity);
        }
        soundIds = new DictionaryKeyValue<>();

    }

    /**
     * Static accessors that read the given instance's state; the anonymous callback in playSounds
     * calls them with TimelineFXAnimation.this.
     */
    public static boolean isLooping(TimelineFXAnimation animation) {
        return animation.looping;
    }

    public static DictionaryKeyValue<Integer, Long> getSoundIds(TimelineFXAnimation animation) {
        return animation.soundIds;
    }

    @Override
    public int getWidth() {
        return 300;
    }

    @Override
    public int getHeight() {
        return 300;
    }

    @Override
    public void setAnimFrame(int targetFrame, boolean mirroredX, int staticOffsetDirection) {
    }

    @Override
    public void nextAnimFrame(int speed) {
    }

    @Override
    public void update() {
        if (particleEffect != null) {
            particleEffect.update();

            frameCount++;

            // Because the test is "more than 30", the refresh runs on every 31st call: frameCount
            // climbs from 1 to 31, then goes back to 0.
            if (frameCount > 30) {
                updateVolume();
                frameCount = 0;
            }
        }
    }

    public void draw(PolygonSpriteBatch g, Point position) {

        if (particleEffect != null) {
            particleEffect.paint(g, position);
        }
    }

    public void setCollider(CollisionAABB c) {
        if (particleEffect != null) {
            particleEffect.collisionBounds = c;
        }
    }

    public void setScale(float scale) {
        if (particleEffect != null) {
            particleEffect.setDeltaTime(scale);
        }

    }

    public void setPosition(float x, float y) {
        if (particleEffect != null) {
            particleEffect.setPosition(x, y);
        }

    }

    public void setRotation(float degrees) {
        if (particleEffect != null) {
            particleEffect.setPaintX(degrees);
        }

    }

    public void setOpacity(float opacity) {
        if (particleEffect != null) {
            particleEffect.setPaintY(opacity);
        }

    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void pause() {
        if (particleEffect != null) {
            particleEffect.stopEmission();
            stopSounds();
        }
    }

    public final void playSounds() {
        Integer[][] cachedIndices = particleEffect.cachedIndices;
        if (cachedIndices != null) {
            // One row of cachedIndices is chosen with PlatformService.getRandom, and each sound id
            // in that row is played at the entity's volume with the current looping flag.
            int index = PlatformService.getRandom(cachedIndices.length);

            Integer[] soundsEngines = cachedIndices[index];

            for (Integer soundId : soundsEngines) {
                SoundManager.playSound(soundId, entity.volume, looping, new SoundCallBack() {
                    @Override
                    public void onSoundEvent(int id, long instanceId, float volume) {
                        // An instance id of -1 is dropped here, so it never enters soundIds.
                        if (instanceId == -1) return;
                        // Only looping sounds are tracked so they can be stopped and re-leveled later
                        if (isLooping(TimelineFXAnimation.this)) {
                            getSoundIds(TimelineFXAnimation.this).put(soundId, instanceId);
                        }
                    }
                });
            }
        }
    }

    /**
     * Restarts emission and plays a freshly chosen row of sounds; the instances that pause stopped
     * are not resumed.
     */
    public void resume() {
        if (particleEffect != null) {
            particleEffect.restart();
            playSounds();
        }

    }

    public final void stopSounds() {
        Iterator iter = soundIds.iterator2();
        while (iter.hasNext()) {
            Integer sourceId = (Integer) iter.next();
            Long instance = soundIds.get(sourceId);

            stopSound(sourceId, instance);
            // Removing through the iterator while stopping leaves soundIds empty once the loop
            // ends.
            iter.remove();
        }
    }

    public final void stopSound(Integer sourceId, Long instanceId) {
        SoundManager.stopSound(sourceId, instanceId);
    }

    public final void updateVolume() {
        Iterator iter = soundIds.iterator2();
        while (iter.hasNext()) {
            Integer key = (Integer) iter.next();
            Long id = soundIds.get(key);
            Sound s = SoundManager.getSound(key);
            float volume = entity.volume;
            // A volume at or below zero stops and untracks the sound rather than setting a zero
            // level; otherwise the level is applied only when SoundManager returns a Sound for the
            // id.
            if (volume <= 0) {
                stopSound(key, id);
                iter.remove();
            } else {
                if (s != null) {
                    s.setVolume(id, volume);
                }
            }
        }

    }

    @Override
    public void deallocate() {

    }

}
