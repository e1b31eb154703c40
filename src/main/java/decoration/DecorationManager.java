/*
 * Keeps a registry of decoration types and builds decoration entities from resource files. The
 * manager is a lazily created singleton. Its constructor and reload both rebuild decorationTypes.
 * reload then passes the level path to each type's load, onTick forwards the tick code to each
 * type's onEvent, and unload calls each type's unload before nulling the registry.
 * createDecoration picks an image or skeletal-animation route from the resource's extension and
 * its sibling files. Both routes compute a screen position from DecorationSettings, choose a name
 * not yet in PolygonMap.entityMap, cache the loaded asset in PolygonMap, create the entity, add it
 * to the grid cells and record debug info in Analytics.
 */
package decoration;

import Debug.Analytics;
import Debug.BaseManager;
import com.taltavik.debug.Debug;
import Debug.EntityInfo;

import com.taltavik.gamemanager.decorations.SkeletonResources;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Animation;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.Bitmap;

import java.io.File;

import javax.swing.JOptionPane;

import com.taltavik.platform.DictionaryKeyValue;

public class DecorationManager extends BaseManager{
    /**
     * Created on the first getInstance call; nothing in this class resets it.
     */
    public static DecorationManager instance;

    /**
     * Maps a type's display name to its DecorationType; initDecorationTypes registers only
     * "Vertical Decorator".
     */
    public DictionaryKeyValue decorationTypes;
    /**
     * World-space bounds stored by setBounds; VerticalDecoration.filterToBounds converts them with
     * screenOffsetX/Y and keeps points between them in either order.
     */
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;

    public DecorationManager() {
        initDecorationTypes();
    }

    @Override
    public void update()
    {

    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void drawSprites(PolygonSpriteBatch spriteBatch, float alpha) {

    }

    @Override
    public void draw3D(ModelBatch modelBatch) {

    }

    @Override
    public void drawOverlay(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onClear() {

    }

    @Override
    public void onSpawn(int source, int category, int extra) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onMessage(int messageType, String message) {

    }

    @Override
    public void onKeyPress(int extra5, int state) {

    }

    @Override
    public void onTick(int arg1, int state) {

        // Every registered type gets the same tick code; VerticalDecoration acts only on codes 113
        // and 167.
        for(Object k : decorationTypes.keys())
        {
            DecorationType t = ((DecorationType)decorationTypes.get((String)k));

            t.onEvent(arg1);
        }

    }

    @Override
    public void onEnd(int source, int category, int extra) {

    }

    @Override
    public void onBegin(int source, int category, int extra) {

    }

    @Override
    public void onDataEvent(int source, int category, String[] data) {

    }

    @Override
    public void dispose() {

    }

    @Override
    public void reload(String pathToLevel) {
        // Rebuilding the registry first means reload also works after unload:
        // VerticalDecoration.getInstance makes a fresh instance once its unload has cleared the
        // old one.
        initDecorationTypes();

        for(Object k : decorationTypes.keys())
        {
            DecorationType t = ((DecorationType)decorationTypes.get((String)k));

            t.load(pathToLevel);
        }
    }

    @Override
    public void unload(String s) {
        for(Object k : decorationTypes.keys())
        {
            DecorationType t = ((DecorationType)decorationTypes.get((String)k));

            t.unload();
        }

        // With the registry null, onTick and unload must not run again until reload or
        // initDecorationTypes rebuilds it.
        decorationTypes = null;
    }

    /**
     * The argument order is minX, maxX, minY, maxY, which differs from the field declaration
     * order.
     */
    public void setBounds(float minX,float maxX,float minY,float maxY)
    {
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    /**
     * Expects path to name a file inside the skeleton's folder. The last segment is dropped, so
     * "deco/tree/tree.png" becomes path "deco/tree" and textureName "tree".
     */
    public static GameEntity createAnimation(String path,DecorationSettings settings)
    {

        float halfHeight ;
        String animationToPlay = null;
        String name = null;
        String skeletonPath = null;
        String type = "decorationAnimation";

        int animNameStart = path.lastIndexOf("/");
        path = path.substring(0,animNameStart);
        String textureName = path.substring(path.lastIndexOf("/") + 1);

        // The last .json or .skel file in the listing becomes skeletonPath. name ends up as the
        // last listed file whose path, with backslashes turned to slashes and the folder path
        // removed, does not contain "skeleton".
        File[] files = new File(path).listFiles();

        if(files != null)
        {
            for(File file : files)
            {
                if(file.getAbsolutePath().endsWith(".json"))
                {
                    skeletonPath = file.getAbsolutePath();
                }
                else if(file.getAbsolutePath().endsWith(".skel"))
                {
                    skeletonPath = file.getAbsolutePath();
                }

                if(!file.getAbsolutePath().replace("\\","/").replace(path,"").contains("skeleton"))
                {
                    name = file.getName();
                }
            }
        }

        SkeletonResources sLoader = null;
        if(skeletonPath != null)
        {
            try {
                // The flag is true when the chosen skeleton file ends in .json and false for
                // .skel.
                sLoader = new SkeletonResources(path,settings.scale,skeletonPath.endsWith(".json"));
            } catch (Exception e) {

                if(Game.isVerboseLogging)
                {
                    e.printStackTrace();
                }

                // When loading fails, a dialog is shown and no entity is built; the stack trace
                // prints only with verbose logging.
                JOptionPane.showMessageDialog(null,"decorationAnimation could not be loaded. Look in console...");
                return null;
            }
        }

        if(sLoader != null)
        {
            // The first animation in the skeleton data is the one played; it reaches the entity
            // through the attributes string as animToSet.
            animationToPlay = ((Animation)sLoader.skeletonData.getAnimations().get(0)).getName();
            halfHeight = sLoader.skeletonData.getHeight()/2f;
        }
        else
        {
            halfHeight = 0;
        }

        PolygonMap mLoader = PolygonMap.getInstance();
        float width = sLoader.skeletonData.getWidth();
        float height = sLoader.skeletonData.getHeight();

        // Offsets are fractions of the skeleton size. With width 200 and offsetX 0.1 (a
        // positionOffset of 10), x shifts by 20 before screenOffsetX converts it.
        float x = Utility.screenOffsetX((settings.position.x + ( width * settings.offsetX)));
        float y ;

        if(settings.attachFromBottom)
        {
            // With attachFromBottom, y drops by half the scaled height; for example, height 100
            // and scale 0.5 lower y by 25.
            y = Utility.screenOffsetY((settings.position.y- halfHeight*settings.scale + (height * settings.offsetY)));
        }
        else
        {
            y = Utility.screenOffsetY((settings.position.y + (height * settings.offsetY)));
        }
        float z = settings.position.z;
        String nName = name;
        int n = 0;
        // A counter is appended until the name is free. If "bush" and "bush1" already exist, nName
        // becomes "bush2".
        while((PolygonMap.entityMap.get(nName)) != null)
        {
            n++;
            nName = name + n;
        }

        DictionaryKeyValue otherParameters = new DictionaryKeyValue();

        otherParameters.put("type",type);
        otherParameters.put("name", nName);
        // Position is passed as a "(x,y,z)" string, with z taken unchanged from
        // settings.position.z.
        otherParameters.put("position","(" + x + "," + y + "," + z + ")");
        otherParameters.put("rotation","(0,0,0)");
        otherParameters.put("scale","(1,1,1)");
        otherParameters.put("tint","(0.733226,0.733226,0.733226,1.0)");
        otherParameters.put("texture",textureName);
        otherParameters.put("attributes","animToSet=" + animationToPlay);
        otherParameters.finish();

        // The skeleton is cached under textureName, the same key passed as the texture parameter.
        mLoader.spriteCache.put(textureName,sLoader);

        GameEntity entity = mLoader.createDecorationAnimation(otherParameters);
        entity.create();

        mLoader.grid.addEntity(entity);
        // Tint and rotation are assigned on the built entity, replacing the fixed rotation and
        // tint strings passed in the parameters.
        entity.tintColor = settings.tint;
        entity.rotation = settings.rotation;

        // Appends the entity to each grid cell listed in cellID, growing that cell's array by one.
        // A failure on one cell is printed only with verbose logging, and the loop moves on to the
        // next cell.
        for (int j = 0; j < entity.cellID.length; j++) {
            try {
                mLoader.grid.cells[entity.cellID[j]].entities = Utility.growEntities(mLoader.grid.cells[entity.cellID[j]].entities, 1);
                mLoader.grid.cells[entity.cellID[j]].entities[mLoader.grid.cells[entity.cellID[j]].entities.length - 1] = entity;
            } catch (Exception e) {

                if(Game.isVerboseLogging)
                {
                    e.printStackTrace();
                }
            }
        }

        EntityInfo info = new EntityInfo(entity);
        // The debug text records type, texture, animation, base name and hash code so Analytics
        // can identify the entity.
        info.debugText = ",type=" + type + ",texture=" + textureName + ",animToSet=" + animationToPlay + ",ref=" + name + ",hashCode=" + entity.hashCode();
        info.sourcePath = path;

        Analytics.entityInfo.put(entity,info);

        return entity;
    }

    /**
     * Loads the image straight from path. Unlike createAnimation, settings.scale goes into the
     * scale parameter, and the tint is applied after the grid insert.
     */
    public static GameEntity createImage(String path,DecorationSettings settings)
    {

        Bitmap bitmap = new Bitmap(path);
        String type = "decorationImage";

        PolygonMap mLoader = PolygonMap.getInstance();
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        float x = Utility.screenOffsetX((settings.position.x + ( width * settings.offsetX)));
        float y ;

        if(settings.attachFromBottom)
        {
            // For example, height 64 and scale 0.5 lower y by 16 (64/2*0.5) before the offset is
            // added.
            y = Utility.screenOffsetY(settings.position.y - height/2*settings.scale + height*settings.offsetY);
        }
        else
        {
            y = Utility.screenOffsetY(settings.position.y + (height * settings.offsetY));
        }
        float z = settings.position.z;
        // The full path is the base name, so a second entity from "a/b.png" is named "a/b.png1".
        String name = path;
        int n = 0;
        while((PolygonMap.entityMap.get(name)) != null)
        {
            n++;
            name = path + n;
        }

        // The bitmap is cached under its file name, which is also the texture parameter.
        String textureName = path.substring(path.lastIndexOf("/") + 1);
        DictionaryKeyValue otherParameters = new DictionaryKeyValue();

        otherParameters.put("type",type);
        otherParameters.put("name", name);
        otherParameters.put("position","(" + x + "," + y + "," + z + ")");
        otherParameters.put("rotation","(0,0,0)");
        otherParameters.put("scale","(" + settings.scale + "," + settings.scale + "," + settings.scale + ")");
        otherParameters.put("texture",textureName);
        otherParameters.put("attributes","");
        otherParameters.finish();

        mLoader.bitmapCache.put(textureName,bitmap);

        GameEntity entity = mLoader.createDecorationImage(otherParameters);
        entity.create();

        mLoader.grid.addEntity(entity);
        entity.rotation = settings.rotation;

        for (int j = 0; j < entity.cellID.length; j++) {
            try {
                mLoader.grid.cells[entity.cellID[j]].entities = Utility.growEntities(mLoader.grid.cells[entity.cellID[j]].entities, 1);
                mLoader.grid.cells[entity.cellID[j]].entities[mLoader.grid.cells[entity.cellID[j]].entities.length - 1] = entity;
            } catch (Exception e) {

                if(Game.isVerboseLogging)
                {
                    e.printStackTrace();
                }
            }
        }

        entity.tintColor = settings.tint;

        EntityInfo info = new EntityInfo(entity);
        info.debugText = ",type=" + type + ",texture=" + textureName+ ",hashCode=" + entity.hashCode();
        info.sourcePath = path;

        Analytics.entityInfo.put(entity,info);
        return entity;
    }

    /**
     * Returns null unless Debug.enabled is set, a PolygonMap instance exists and
     * Analytics.trackingEnabled is set.
     */
    public static GameEntity createDecoration(String resource,DecorationSettings settings)
    {
        if(!Debug.enabled || PolygonMap.getInstance() == null)
        {
            return null;
        }
        String type = "default";
        if(!Analytics.trackingEnabled)
        {
            return null;
        }

        // Backslashes are normalised first because every split below looks for "/".
        resource = resource.replace("\\","/");

        String[] files = new File(resource.substring(0,resource.lastIndexOf("/"))).list();

        // A .png resource becomes an image. Otherwise the first sibling file ending in .json or
        // .skel selects animation, and the first ending in .xml selects VFX, whichever comes first
        // in the listing.
        if(resource.endsWith(".png"))
        {
            type = "decorationImage";
        }
        else if(files != null)
        {
            for(String s : files)
            {
                if(s.endsWith(".json") || s.endsWith(".skel"))
                {
                    type = "decorationAnimation";
                    break;
                }
                if(s.endsWith(".xml"))
                {
                    type = "decorationVFX";
                    break;
                }
            }
        }

        // The VFX type and the unmatched "default" type both fall through to the null return.
        switch(type)
        {
            case "decorationAnimation":
                return createAnimation(resource,settings);
            case "decorationImage":
                return createImage(resource,settings);
            case "decorationVFX":
                break;
        }

        return null;
    }

    /**
     * Replaces the whole registry, so any types registered earlier are dropped; the constructor
     * and reload both call it.
     */
    public final void initDecorationTypes()
    {
        decorationTypes = new DictionaryKeyValue();

        decorationTypes.put("Vertical Decorator",VerticalDecoration.getInstance());
    }
    /**
     * Lazily creates the single manager on first use.
     */
    public static DecorationManager getInstance()
    {
        if(instance == null)
        {
            instance = new DecorationManager();
        }

        return instance;
    }
}
