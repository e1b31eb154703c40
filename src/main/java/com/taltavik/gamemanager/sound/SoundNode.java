/*
 * Plays a sound effect through SoundManager when its activator enters the node's rectangle, or
 * when a "playSound" switch or cinematic event arrives. The constructor picks a path, maps it to a
 * sound id and loads it. playSound passes a callback that stores the returned instance id in
 * soundInstance. Each frame, update copies the Rect into the edge fields, fires once on entry, and
 * runs updateLoop. updateLoop refreshes the volume periodically and restarts looping sounds that
 * were stopped on sleep or at zero volume. updateFromParent moves the Rect along with the parent.
 */
package com.taltavik.gamemanager.sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.GamePlayInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundNode extends GameEntity {
	public int soundId;
	
	public String path;
	/**
	 * -1 means no instance yet; the playback callback fills it in.
	 */
	public long soundInstance = -1L;
	public float soundVolume;
	public int loopCount;
	public Rect bounds;
	public float pitch;
	public boolean triggered;
	/**
	 * Set when a playing sound is stopped on sleep or at zero volume; cleared on restart or on an
	 * explicit stop.
	 */
	public boolean pendingRestart;
	/**
	 * Frame counter that paces updateVolume inside updateLoop.
	 */
	public int checkCounter;
    public boolean deallocating = false;
    public boolean activatedByEntity, activatedByPlayer;
    public GameEntity activator;
	
	public SoundNode(SpawnerConfig entityMapInfo) {
		super(entityMapInfo);
		readProperties(entityMapInfo.attributes);		
	}
	
    @Override
    public void updateFromParent(float deltaX, float deltaY, float scaleX, float scaleY,float alpha) {
        // Only the parent's translation moves the Rect; the scale arguments leave its width and
        // height unchanged.
        super.updateFromParent(deltaX, deltaY, scaleX, scaleY, alpha);

        float currentX = bounds.getX();
        float currentY = bounds.getY();
        float w = bounds.getWidth();
        float h = bounds.getHeight();
        bounds.set(currentX + deltaX, currentY + deltaY, w, h);
    }
    
    @Override
    public void printDecoPolySounds(){
		if (soundInstance != -1){
			Sound sound = SoundManager.getSoundById(soundId);
			if (sound != null && sound.isPlaying(soundInstance)) Debug.logWithLevel("LOOP DECOPOLY SOUND from " + this + ", path: " + sound.path, (short) 32);
		}
	}
	@Override
	public void stopSoundsOnSleep(){
		super.stopSoundsOnSleep();
		if (SoundManager.isPlaying(soundId, soundInstance)) {
			stopSound();
			pendingRestart = true;
		}
	}
			
    /**
     * Unlike MusicNode, the path comes only from "filePath", and a comma list picks one entry at
     * random; the sound is loaded right away by its derived id.
     */
    private void readProperties(DictionaryKeyValue properties) {
    	
    	updateBounds();
    	bounds = new Rect(left, top, right - left, bottom - top);
        
        String path = (String) properties.getOrDefault("filePath", "");
        
        if (path.contains(",")) {
        	String[] paths = Utility.splitBy(path, ",");
            int index = PlatformService.getRandom(paths.length);
            path = paths[index];
        }
        
        this.path = path;
        
        soundId = PlatformService.getSoundId(path);
        SoundManager.loadSound(soundId, this.path);
        
        soundVolume = Float.parseFloat((String) properties.getOrDefault("volume", "1"));
        loopCount = Integer.parseInt((String) properties.getOrDefault("loopCount", "-1"));
        pitch = Float.parseFloat((String) properties.getOrDefault("pitch", "0"));
        
        String activateByStr = (String) properties.getOrDefault("activateBy", "");
        activator = null;
        activatedByPlayer = false;
        if (activateByStr.equals("player")) activatedByPlayer = true;
        else if (!activateByStr.equals(""))activatedByEntity = true;
        
    }

    private void updateBounds() {
        left = position.x + (entityMapInfo.bounds[0] * getScaleX());
        right = position.x + (entityMapInfo.bounds[2] * getScaleX());

        top = position.y + (entityMapInfo.bounds[1] * getScaleY());
        bottom = position.y + (entityMapInfo.bounds[3] * getScaleY());
    }
    
    @Override
    public void updateObjectBounds() {
    	left = bounds.left;
    	right = bounds.right;
    	top = bounds.top;
    	bottom = bounds.bottom;
    }
   
    private boolean isActivatorInside() {
    	GameEntity e = activator;
    	if (activatedByPlayer) e = GamePlayInfo.getPlayer();
    	if (e == null) return false;
    	return bounds.contains(e.position);
    }
    
    @Override
    public void update() {
    	// The edge fields follow the Rect, which updateFromParent moves, rather than being
    	// recomputed from position.
    	updateObjectBounds();
    	
    	if (!triggered) {
    		if (isActivatorInside()) {
    			playSound();
    			triggered = true;
    		}
    	}
		updateLoop();
	}
    
	@Override
	public void delayedUpdate() {
		
	}
	
	/**
	 * Does nothing until a callback has stored an instance id. A restart needs a looping sound and
	 * a positive effective volume, e.g. volume 0.5 × soundVolume 0.8 = 0.4.
	 */
	private void updateLoop() {
		if (soundInstance != -1){
			
			// refresh the volume about every 30 frames
			if (++checkCounter > 30){
				updateVolume();
				checkCounter = 0;
			}
			
			if (pendingRestart && (loopCount == -1) && (volume * soundVolume > 0)) {
				playSound();
				pendingRestart = false;
			}
			
		}
	}

	/**
	 * The effective volume is the entity volume times the attribute volume. At zero or below the
	 * sound is stopped and marked for restart, so updateLoop resumes it once the volume rises
	 * again.
	 */
	private void updateVolume(){
		Sound sound = SoundManager.getSoundById(soundId);
		if (sound.isPlaying(soundInstance)){
			sound.setVolume(soundInstance, volume * soundVolume);
			if (volume * soundVolume <= 0){
				stopSound();
				pendingRestart = true;
			}
		}
	}
	
	@Override
	public void paint(PolygonSpriteBatch gSpriteBatch, Point cameraPos) {
		// Drawn only when both debug flags are on; the colour depends on triggered, and the
		// rectangle and path text are offset by the camera position.
		if (Debug.topLevelDebug && Debug.collisionsAndPaths) {
			int r;
			int g;
			int b;
			if (triggered) {
				r = 72;
				g = 61;
				b = 139;
			} else {
				r = 128;
				g = 128;
				b = 128;
			}
			Bitmap.drawPixelRect(gSpriteBatch, bounds.getLeft() - cameraPos.x, bounds.getTop() - cameraPos.y, bounds.getWidth(), bounds.getHeight(), r, g, b, 100);
			Bitmap.drawTextWithScale(gSpriteBatch, "path:  " + path, bounds.getLeft() - cameraPos.x, bounds.getTop() - cameraPos.y, 255, 255, 255, 100, 0.5f);
			
		}
	}
	/**
	 * Static helper that the anonymous callback uses to store the instance id on its node; it
	 * returns the id unchanged.
	 */
	public static long setSoundInstance(SoundNode node, long soundInstance) {
		node.soundInstance = soundInstance;
		return soundInstance;
	}

	private void playSound() {
		// Returns early while the current instance is still playing, so repeated triggers don't
		// stack copies.
		if (SoundManager.getSoundById(soundId).isPlaying(soundInstance)) return;
		String message = "ONCE DECOPOLY SOUND from " + this + ", path: ";
		// Loops only when loopCount is -1; any other value plays once. The instance id arrives
		// later, through the callback.
		SoundManager.playSoundWithCallback(soundId, volume * soundVolume, loopCount == -1, message, new SoundCallBack() {
			@Override
			public void onSoundEvent(int id, long soundInstance, float pitch) {
				setSoundInstance(SoundNode.this,soundInstance);
			}
		});
	
	}

	private void stopSound() {
		SoundManager.stopSound(soundId, soundInstance);
	}
	
	@Override
	public void onCinematicEvent(String name, String[] parameters, Cinematic cinematic) {
		super.onCinematicEvent(name, parameters, cinematic);
			if(name.equals("playSound")){
				playSound();
			}
			else if(name.equals("stopSound")){
				// Clearing pendingRestart stops updateLoop from bringing the sound back.
				stopSound();
				pendingRestart = false;
			}
		
	}
    @Override
    public void onSwitchEvent(Switch_v2 switchEntity, String eventName, float eventValue) {
    	// Matched case-insensitively; value 0 stops the sound and cancels any restart, and any
    	// other value plays it (no effect if it is already playing).
    	if (eventName.equalsIgnoreCase("playSound")) {
    		if(eventValue == 0){
    			this.stopSound();
    			pendingRestart = false;
    		}else{
    			playSound();
    		}
       	}
    }

    @Override
    public boolean shouldAddGameObjectToCell() {
        return false;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        
        // Resolved only after every object exists; an unknown name leaves activator null, so
        // isActivatorInside returns false.
        if (activatedByEntity) activator = (GameEntity) PolygonMap.entityMap.get(entityMapInfo.attributes.get("activateBy"));
    }
    

    
    
    @Override
    public void _deallocateClass() {
    	// Guards against re-entry.
    	if(deallocating) return;
    	deallocating = true;
		
		if(bounds != null) bounds.deallocate();
    	 bounds = null;
    	
        activator = null;
       
        super._deallocateClass();
        
        deallocating = false;
    }

	@Override
	public boolean areObjectBoundsInsideRect(Rect cameraBounds) {
		// Strict overlap, so touching edges don't count as inside.
		return left < cameraBounds.right && right > cameraBounds.left
				&& top < cameraBounds.bottom && bottom > cameraBounds.top;
	}
	
}
