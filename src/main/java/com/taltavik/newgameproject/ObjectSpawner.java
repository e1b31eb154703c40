/*
 * Spawns objects from an id list on a timer, at random points inside the spawner's own bounds or
 * along the top of the camera view, and can stop after a fixed count. The constructor computes the
 * bounds, reads the config attributes, turns the object names into ids and starts the timer. That
 * order matters because readParameters sizes the spawner from the bounds and creates the timer
 * that is then started. On each update an exhausted spawner is removed first. Then, while the
 * spawner is active and has ids, the timer decides when spawnNext tries a random id and counts it
 * down. A switch event named activate turns spawning on or off.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.GameObject;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;
import com.taltavik.debug.Debug;

public class ObjectSpawner extends GameEntity
{
    public int[] objectIds;
    public Rect spawnArea; //area into which objects are spawned
    public Timer spawnTimer;
    public int spawnInterval = 2;
    public GameEntity singleObject;
    public boolean active = true;
    public boolean global;
    public static GameObject sharedObject;
    public boolean spawnInBounds;
    public boolean spawnSingleObject;
    public boolean limitedCount;
    public int totalCount;
    public int remaining;
    public int width;
    public int height;
    public boolean deallocating = false;

    public ObjectSpawner(SpawnerConfig spawnerConfig)
    {
        super(345, spawnerConfig);
        spawnArea = new Rect();
        computeBounds(spawnerConfig); //side effect set direction

        //read parameters
        readParameters(spawnerConfig.attributes);

        //read objectIDs
        String objectIDs = spawnerConfig.attributes.get("objects");
        // A null or unmatched objects attribute leaves no usable ids, and update then never
        // spawns.
        parseObjectIds(objectIDs);

        //start spawning
        spawnTimer.start();
    }
    private void readParameters(DictionaryKeyValue parameters)
    {
        // The boolean flags below are set by the presence of their key alone, so any value, even
        // "false", turns them on. Numeric values go through Integer.parseInt and throw
        // NumberFormatException if they are not integers.
        if(parameters.containsKey("spawnInterval"))
        {
            spawnInterval = Integer.parseInt((String) parameters.get("spawnInterval"));

        }

        if(parameters.containsKey("isGlobal"))
        {
            global = true;
        }

        if(parameters.containsKey("spawnInBounds"))
        {
            spawnInBounds = true;
        }

        if(parameters.containsKey("spawnSingleObject"))
        {
            spawnSingleObject = true;
        }

        if(parameters.containsKey("count"))
        {
            limitedCount = true;
            // totalCount is kept so that reset can refill remaining to the configured count.
            totalCount = remaining = Integer.parseInt((String) parameters.get("count"));
        }
        // Built only after a configured spawnInterval may have replaced the default of 2.
        spawnTimer = new Timer(spawnInterval);

        // Uses the bounds from computeBounds. updateObjectBounds later re-centres a box of this
        // size on the position.
        width= (int) (right-left);
        height=(int) (bottom-top);
    }
    public static void _deallocateStatic()
    {
        if(sharedObject!=null)sharedObject.deallocate();
        sharedObject = null;
    }
    public static void _initStatic()
    {
        sharedObject = null;
    }
    @Override
    public void _deallocateClass()
    {
        // Guards against re-entry, for example if deallocating singleObject leads back here. It is
        // cleared at the end so that a later call runs again.
        if (deallocating) return;
        deallocating = true;


        if(spawnTimer !=null)spawnTimer.clearFinished();
        spawnTimer=null;

        objectIds= null;

        if(singleObject !=null)singleObject._deallocateClass();
        singleObject=null;

        if(spawnArea !=null)spawnArea.clear();
        spawnArea =null;
        super._deallocateClass();
        deallocating = false;
    }
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect)
    {
        // Global spawners report true whatever their own bounds are.
        return super.areObjectBoundsInsideRect(rect) || global;
    }
    @Override
    public void animationEvent(int trackIndex, float animationTime, String eventName)
    {

    }
    @Override
    public void animationStateComplete(int trackIndex)
    {

    }
    @Override
    public void delayedUpdate()
    {

    }
    @Override
    public void deallocate()
    {

    }
    @Override
    public void onSwitchEvent(Switch_v2 sv, String eventName, float value)
    {
        if (eventName.equalsIgnoreCase("activate"))
        {
            // A value of exactly 1 enables spawning; any other value disables it.
            active = (value ==1);
        }
    }
    public final void parseObjectIds(String idsString)
    {
        ArrayList objectList = new ArrayList();

        String[] singleIds = Utility.splitString(idsString, ",");
        for(String idString : singleIds)
        {
            // Only entries containing enemySmallBugBotCrawler, compared case-insensitively, become
            // id 47, and every other entry is dropped. Example: "EnemySmallBugBotCrawler_A,crate"
            // yields {47}.
            if(idString.toUpperCase().contains("enemySmallBugBotCrawler".toUpperCase()))
            {
                objectList.add(47);
            }

        }

        objectIds = new int [objectList.size()];
        for(int i = 0 ; i < objectList.size(); i++)
        {
            objectIds[i] = (int) objectList.get(i);
        }
    }
    public final void spawnObject(int id)
    {
        Point spawnPoint = new Point(position.x, position.y);

        // In single-object mode, nothing is spawned until the previous object is flagged for
        // removal.
        if(spawnSingleObject && singleObject != null && !singleObject.shouldRemove())return;

        if(global)
        {
            // The camera rect is copied into spawnArea. x is the camera rect's x plus a multiple
            // of 25 taken from randomInt(32), and y is 20 less than the rect's y.
            CameraController.copyCameraRect(spawnArea);
            spawnPoint.x = spawnArea.getX() + (PlatformService.randomInt(32) * 25);
            spawnPoint.y = spawnArea.getY() - 20;
        }
        else if(spawnInBounds)
        {
            // abs keeps the random range positive for a mirrored spawner, where computeBounds
            // leaves left greater than right.
            int boundsWidth = (int) Math.abs(right - left);
            int boundsHeight = (int) Math.abs(bottom - top);

            float spawnPointX = left + PlatformService.randomInt(boundsWidth);
            float spawnPointY = top + PlatformService.randomInt(boundsHeight);
            spawnPoint.x = spawnPointX;
            spawnPoint.y = spawnPointY;
        }

    }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point cameraPos)
    {
        if(Debug.showBounds)
        {
            // Debug view only: a grey 50-unit square marks the position, with a magenta 6-unit
            // square over its centre.
            drawBounds(polygonSpriteBatch, cameraPos);
            float pointSize = 50;

            Bitmap.drawPixelRect(polygonSpriteBatch, position.x - cameraPos.x - (pointSize/2), position.y - cameraPos.y - (pointSize/2), pointSize, pointSize, 175, 175, 175, 255);

            pointSize = 6;
            Bitmap.drawPixelRect(polygonSpriteBatch, position.x - cameraPos.x - (pointSize/2), position.y - cameraPos.y - (pointSize/2), pointSize, pointSize, 255, 0, 255, 255);
            drawBounds(polygonSpriteBatch, cameraPos);
        }
    }


    @Override
    public void reset()
    {
        remaining = totalCount;
    }

    @Override
    public void resetGameObject()
    {

    }
    @Override
    public void update()
    {
        saveOldParameters();
        // This runs before the active check, so a spawner that was switched off is still removed
        // once its count is used up and its children are gone.
        removeIfExhausted();
        if(!active)return;
        if(objectIds.length <= 0)return;
        // The timer advances only while the spawner is active and has ids.
        if (spawnTimer.advance(deltaTime)) {
            spawnNext(PlatformService.randomInt(objectIds.length));
        }
        updateChildren();
    }
    public final void removeIfExhausted()
    {
        if(limitedCount && remaining <= 0 && childrenList.size() <= 0){
            setRemove(true);
            breakFromParent();
        }
    }
    public final void spawnNext(int rndIndex)
    {
        if(limitedCount)
        {
            // remaining drops once for each call that passes this check, even when spawnObject
            // returns early in single-object mode.
            if(remaining <= 0)return;
            spawnObject(objectIds[PlatformService.randomInt(objectIds.length)]);
            remaining --;
        }
        else
        {
            spawnObject(objectIds[PlatformService.randomInt(objectIds.length)]);
        }
    }
    public int direction = 1;
    public final void computeBounds(SpawnerConfig spawnerConfig)
    {
        //scaling affects direction which affects the bounds
        if(spawnerConfig.scale[0] < 0 || spawnerConfig.scale[1] < 0)
        {
            direction = -1;
        }

        //now compute bounds
        if( direction == -1){
            // bounds holds offsets from the position in the order left, top, right, bottom. A
            // negative scale on either axis swaps the horizontal pair. Example: position.x 100
            // with bounds[0] -50 and bounds[2] 30 gives left 50 and right 130, or left 130 and
            // right 50 when mirrored.
            left = position.x + spawnerConfig.bounds[2];
            right = position.x + spawnerConfig.bounds[0];
        }else{
            left = position.x + spawnerConfig.bounds[0];
            right = position.x + spawnerConfig.bounds[2];
        }
        bottom = position.y + spawnerConfig.bounds[3];
        top = position.y + spawnerConfig.bounds[1];

    }
    @Override
    public void updateObjectBounds()
    {
        try
        {
            // width and height are ints, so /2 truncates. A width of 101 gives 50 on each side,
            // and the rebuilt box is one unit narrower.
            left = position.x - width/2;
            right = position.x + width/2;
            top = position.y - height/2;
            bottom = position.y + height/2;
        }catch (Exception e)
        {
            Debug.log("ID ................ "+ID);
            if(Game.isVerboseLogging)e.printStackTrace();
        }
    }
}
