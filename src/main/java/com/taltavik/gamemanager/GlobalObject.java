/*
 * Acts as a single map-wide entity that applies level-wide switch settings and draws all particle
 * effects. getInstance keeps one instance in the static field until _deallocateClass clears it.
 * Switch events with number values set the draw order and the camera's offsets, lerp and scaleMax.
 * Those with text values switch camera nodes and targets, set trap and lock flags and the scroll
 * function, and trigger shakes, vibration and enemy blinking. Camera changes go to the active
 * CamNode and are skipped when there is none.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.Game;
import app.enemy.BaseEnemy;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.PlatformService;

public class GlobalObject extends GameEntity {

    public static GlobalObject instance;

    public GlobalObject(SpawnerConfig entityMapInfo) {
        super(entityMapInfo);
    }

    static public GlobalObject getInstance(SpawnerConfig entityMapInfo) {
       // An existing instance is returned, and the argument is ignored.
       if(instance != null)
           return instance;

        // Without a config, a default one named after the class is built and the instance is added
        // to the polygon map's list. A supplied config builds the instance without that
        // registration.
        if(entityMapInfo == null) {
            entityMapInfo = new SpawnerConfig();
            entityMapInfo.reset();
            entityMapInfo.name = GlobalObject.class.getSimpleName();

            instance = new GlobalObject(entityMapInfo);
            EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(),instance , instance.name,entityMapInfo.attributes);

        }else
            instance = new GlobalObject(entityMapInfo);

        return instance;
    }

    @Override
    public void _deallocateClass() {
        // Clearing the static first lets the next getInstance build a fresh object.
        instance = null;
        super._deallocateClass();
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void update() {

    }

    public final void shakeSpine(String shakeSettings, CamNode gameCamera) {
        // The format is magnitude*direction with the direction optional: "5*-1" gives magnitude 5
        // and direction -1, and "5" gives direction 1.
        String shakeSettingArray[] = shakeSettings.split("\\*");

        float magnitude = PlatformService.stringToFloat(shakeSettingArray[0]);
        int direction = 1;
        if(shakeSettingArray.length != 1) direction = Integer.parseInt(shakeSettingArray[1]);

        // A label of the camera name plus the settings is passed only when Debug.topLevelDebug is
        // set; otherwise null.
        CameraController.spineShake(magnitude, direction, Debug.topLevelDebug ? gameCamera.name + " " + shakeSettings : null);
    }

    @Override
    public void onSwitchEvent(Switch_v2 swch, String key, float value) {
        switch (key) {
            // drawOrder is matched exactly and applied even without a camera; it also sets
            // position.z.
            case "drawOrder":  this.position.z = this.drawOrder = value; break;
        }

        CamNode gameCamera = CameraController.getActiveNode();
        if (gameCamera != null) {
            // Camera keys ignore case and write the same value to both the current and the target
            // config.
            if (key.equalsIgnoreCase("offsetX")) {
                gameCamera.currentConfig.offsetX = value;
                gameCamera.targetConfig.offsetX = value;
            } else if (key.equalsIgnoreCase("offsetY")) {
                gameCamera.currentConfig.offsetY = value;
                gameCamera.targetConfig.offsetY = value;
            } else if (key.equalsIgnoreCase("lerp")) {
                gameCamera.currentConfig.lerp = value;
                gameCamera.targetConfig.lerp = value;
            } else if (key.equalsIgnoreCase("scaleMax")) {
                gameCamera.currentConfig.scaleMax = value;
                gameCamera.targetConfig.scaleMax = value;
            }

        }

        if(key.contains("showWarning")) {
        }
    }

    @Override
    public void onSwitchEvent(Switch_v2 swch, String key, String value) {
        CamNode gameCamera = CameraController.getActiveNode();
        if (gameCamera != null) {
            if (key.equalsIgnoreCase("setCamNode") || key.equalsIgnoreCase("set")) {
                // An unknown node name leaves the active node in place.
                CamNode setNode = CameraController.findNode(value);
                if (setNode != null) setNode.takeOverFrom(CameraController.getActiveNode());
            } else if (key.equalsIgnoreCase("setTargetObject")) {
                GameEntity targetObject = (GameEntity) PolygonMap.entityMap.get(value);
                // The literal name "Player" uses GamePlayInfo's player instead of the map lookup.
                CameraController.setPlayer(value.equals("Player") ? GamePlayInfo.getPlayer():targetObject);

            } else if (key.equalsIgnoreCase("isTrapPlayerX")) {
                gameCamera.targetConfig.isTrapPlayerX = gameCamera.currentConfig.isTrapPlayerX = value.equalsIgnoreCase("true");
            } else if (key.equalsIgnoreCase("isTrapPlayerY")) {
                gameCamera.targetConfig.isTrapPlayerY = gameCamera.currentConfig.isTrapPlayerY = value.equalsIgnoreCase("true");
            } else if (key.equalsIgnoreCase("lockScrollX")) {
                // The locks store 1 for "true", in any case, and -1 for anything else.
                gameCamera.targetConfig.lockScrollX = (gameCamera.currentConfig.lockScrollX = (byte) (value.equalsIgnoreCase("true") ? 1 : -1));
            } else if (key.equalsIgnoreCase("lockScrollY")) {
                gameCamera.targetConfig.lockScrollY = (gameCamera.currentConfig.lockScrollY = (byte) (value.equalsIgnoreCase("true") ? 1 : -1));
            } else if (key.equalsIgnoreCase("scrollFunction")) {
                // The index of the matching name becomes the scroll function; an unknown name
                // changes nothing.
                for (int i = 0; i < CamNode.scrollFunctionNames.length; i++) {
                    if (value.equalsIgnoreCase(CamNode.scrollFunctionNames[i])) {
                        gameCamera.targetConfig.scrollFunction = gameCamera.currentConfig.scrollFunction = i;
                        break;
                    }
                }
            } else if (key.equalsIgnoreCase("spineShake")) {
                shakeSpine(value, gameCamera);
            } else if (key.equalsIgnoreCase("shake")) {
                // The format is time-magnitude-duration, with both times in seconds turned into
                // milliseconds: "0.5-3-1.2" gives 500, 3.0 and 1200.
                String shakeSettingArray[] = Utility.splitString(value, "-");
                int time = (int) (Float.parseFloat(shakeSettingArray[0]) * 1000);
                float magnitude = Float.parseFloat(shakeSettingArray[1]);
                int duration = (int) (Float.parseFloat(shakeSettingArray[2]) * 1000);
                CameraController.shake(time, magnitude, duration);

            } else if (key.equalsIgnoreCase("vibrate")) { //Haptics
                Game.vibrateFromParams(Utility.splitString(value, "-"));
            }
        }

        // Handled even with no active camera. Boolean.parseBoolean treats only "true", in any
        // case, as true.
        if(!key.contains("showWarning")) {
            if (key.contains("enemyBlink")) {
                BaseEnemy.setEnemyBlink(Boolean.parseBoolean(value));
            }
        }

    }

    @Override
    public void animationEvent(int trackID, float duration, String message) {

    }

    @Override
    public void animationStateComplete(int trackID) {

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point windowOffset) {
        ParticleEffectManager.paintAll(spriteBatch, windowOffset);

    }

    @Override
    public void delayedUpdate() {

    }

}
