/*
 * Builds a map cinematic from its node attributes and drives it. The constructor parses the step
 * string into one EntityTimeLineManager per named entity. linkEntities then hands each manager to
 * the map entity of that name, and activate, reverse and deactivate notify those entities. The
 * managers map is the shared state, and every method walks it by key. Calls must go constructor,
 * linkEntities, then activate, because entities only receive their managers in linkEntities.
 */
package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.gamemanager.cinematic.timeLine.SoundTimeLine;
import com.taltavik.newgameproject.SpawnerConfig;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

/**
 * A cinematic node of the map. Its attributes give the length ("duration", seconds), the entity
 * its events go to ("targetEntity"), whether it starts with the map ("autoStart") and the steps
 * ("timeline": "entity@second:action:arg,arg;..."; the action playSound plays args[0]). Each
 * entity named in the steps gets an EntityTimeLineManager keyed by UID.
 */
public class Cinematic extends GameEntity {
    /**
     * Shared by every Cinematic made, so UIDs count 1, 2, 3 in construction order and this class
     * never reuses one.
     */
    private static int nextUID = 1;

    public int UID;
    public String targetEntityName;
    /** Length in frames. */
    public int duration;
    public boolean autoStart;
    public boolean active;
    /** Entity name to its EntityTimeLineManager. */
    public DictionaryKeyValue managers = new DictionaryKeyValue();

    public Cinematic(String name, float[] position, float[] rotation, DictionaryKeyValue attributes, PolygonMap map, SpawnerConfig info) {
        super(info);
        this.name = name;
        // The UID keys this cinematic's data on each entity in linkEntities.
        UID = nextUID++;
        targetEntityName = (String) attributes.get("targetEntity");
        // Seconds become frames at 60 per second: a missing duration gives "1", so 60 frames, and
        // "2.5" gives 150.
        duration = (int) (Float.parseFloat((String) attributes.getOrDefault("duration", "1")) * 60);
        autoStart = Boolean.parseBoolean((String) attributes.getOrDefault("autoStart", "false"));
        String steps = (String) attributes.get("timeline");
        if (steps != null) {
            for (String step : steps.split(";")) {
                if (step.trim().isEmpty()) continue;
                String[] at = step.trim().split("@", 2);
                // The limit of 3 keeps any colons after the action inside the args part, and the
                // limit of 2 above keeps any later "@" out of the entity name.
                String[] parts = at[1].split(":", 3);
                int time = (int) (Float.parseFloat(parts[0]) * 60);
                String[] args = parts.length > 2 ? parts[2].split(",") : new String[0];
                // Only the action playSound gets a SoundTimeLine, which builds its sound from
                // args[0].
                CinematicTimeLine line = parts[1].equals("playSound") ? new SoundTimeLine(time, parts[1], args) : new CinematicTimeLine(time, parts[1], args);
                // Steps naming the same entity share one manager and keep the order they were
                // written in.
                getManager(at[0]).addTimeLine(line);
            }
        }
    }

    /**
     * Creates the manager on first request, so a repeated name reuses the same one.
     */
    public EntityTimeLineManager getManager(String entityName) {
        EntityTimeLineManager manager = (EntityTimeLineManager) managers.get(entityName);
        if (manager == null) {
            manager = new EntityTimeLineManager(this);
            managers.put(entityName, manager);
        }
        return manager;
    }

    public int getUID() {
        return UID;
    }

    /** Hands each named entity its steps; called once the map has made every entity. */
    public void linkEntities() {
        Iterator it = managers.keys();
        while (it.hasNext()) {
            String entityName = (String) it.next();
            // Names with no entity on the map are skipped, so their managers get no entity.
            GameEntity entity = (GameEntity) PolygonMap.entityMap.get(entityName);
            if (entity != null) entity.addCinematicData(UID, (EntityTimeLineManager) managers.get(entityName));
        }
    }

    public void activate() {
        active = true;
        Iterator it = managers.keys();
        while (it.hasNext()) {
            EntityTimeLineManager manager = (EntityTimeLineManager) managers.get(it.next());
            if (manager.entity != null) manager.entity.onCinematicStarted(this);
        }
    }

    public void deactivate() {
        // The guard makes onCinematicFinished reach each entity once per run, whether the end
        // comes from update or skip.
        if (!active) return;
        active = false;
        Iterator it = managers.keys();
        while (it.hasNext()) {
            EntityTimeLineManager manager = (EntityTimeLineManager) managers.get(it.next());
            if (manager.entity != null) manager.entity.onCinematicFinished(this);
        }
    }

    /** Plays the remaining steps at once and ends the cinematic. */
    public void skip() {
        Iterator it = managers.keys();
        while (it.hasNext()) {
            ((EntityTimeLineManager) managers.get(it.next())).finish();
        }
        // Managers are finished first, so skipped steps are applied before entities hear that the
        // cinematic finished.
        deactivate();
    }

    public void reverse() {
        Iterator it = managers.keys();
        while (it.hasNext()) {
            EntityTimeLineManager manager = (EntityTimeLineManager) managers.get(it.next());
            if (manager.entity != null) manager.entity.onCinematicReversed(this);
        }
    }

    public void removeEntity(GameEntity entity) {
        Iterator it = managers.keys();
        while (it.hasNext()) {
            EntityTimeLineManager manager = (EntityTimeLineManager) managers.get(it.next());
            // A detached manager no longer holds the cinematic open in update and gets no
            // callbacks.
            if (manager.entity == entity) manager.setEntity(null);
        }
    }

    /** Ends the cinematic once no entity is still playing its steps. */
    @Override
    public void update() {
        if (!active) return;
        Iterator it = managers.keys();
        while (it.hasNext()) {
            EntityTimeLineManager manager = (EntityTimeLineManager) managers.get(it.next());
            // Managers without an entity do not count, so if none is linked, the first update
            // after activate ends the cinematic.
            if (manager.entity != null && manager.isPlaying) return;
        }
        deactivate();
    }

    @Override
    public void paint(PolygonSpriteBatch batch, Point cameraPosition) {
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void animationEvent(int trackIndex, float value, String name) {
    }

    @Override
    public void animationStateComplete(int animIndex) {
    }

    @Override
    public void _deallocateClass() {
        // Each manager stops its looping sounds and leaves the shared list before the map is
        // cleared.
        Iterator it = managers.keys();
        while (it.hasNext()) {
            ((EntityTimeLineManager) managers.get(it.next())).deallocate();
        }
        managers.clear();
        super._deallocateClass();
    }

    @Override
    public String toString() {
        return name + "(" + UID + ")";
    }
}
