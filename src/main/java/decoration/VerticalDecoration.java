/*
 * Singleton decoration kind that places a level's "pathDeco" sets along terrain collision
 * polygons. load reads the sets from the level folder, and onEvent reacts to tick codes 113 and
 * 167. On 113, spawnDecorations branches on whether Analytics' game state lists any entities. When
 * it does, it fills edge spawn points and trims them to DecorationManager's bounds without
 * creating entities. When it does not, it removes earlier entities, fills downward points and
 * stores newly created entities in animationCache, which code 167 clears.
 */
package decoration;

import Debug.Analytics;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Game;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public class VerticalDecoration extends DecorationType
{

    public static VerticalDecoration instance;

    /**
     * Static, so it is shared across instances and is not reset when unload clears instance.
     */
    public static DictionaryKeyValue animationCache = new DictionaryKeyValue();

    public DictionaryKeyValue decorations = new DictionaryKeyValue();
    public ArrayList spawnPoints = new ArrayList();

    public static VerticalDecoration getInstance()
    {
        if(instance == null)
        {
            instance = new VerticalDecoration();
        }

        return instance;
    }

    @Override
    public void unload() {

        // Only the singleton reference is dropped; animationCache and the spawned entities stay in
        // place.
        instance = null;
    }

    @Override
    public void load(String path)
    {
        decorations = loadDecorationSets("Vertical Decorator", path + "/pathDeco");
    }

    @Override
    public void onEvent(int ev)
    {
        // Exceptions from spawning are printed only with verbose logging and never escape onEvent.
        if(ev == 113)
        {
            try
            {
                spawnDecorations();
            }
            catch(Exception e)
            {
                if(Game.isVerboseLogging)
                {
                    e.printStackTrace();
                }
            }
        }
        if(ev == 167)
        {
            removeObjects(animationCache);
            animationCache = new DictionaryKeyValue();
        }
    }

    public final void spawnDecorations()
    {

        // The entity count of Analytics' game state selects between the two branches below.
        int entities = Analytics.getGameState().entities.size();

        if(entities > 0)
        {
            ArrayList polygons = getTerrainPoints();

            for(int i = 0; i < decorations.keyArray().length;i++)
            {

                DecorationSettings settings = ((DecorationSettings)decorations.keyArray()[i]);

                settings.spawnAlongEdges(polygons);

                // Trims each set's spawnPoints in place.
                filterToBounds(settings.spawnPoints);
            }

            System.out.println();
        }
        else
        {
            // Earlier entities are removed first so a respawn does not leave duplicates in
            // PolygonMap.
            if(animationCache.size() > 0)
            {
                removeObjects(animationCache);
                animationCache = new DictionaryKeyValue();
            }

            ArrayList polygons = getTerrainPoints();

            for(int i = 0; i < decorations.keyArray().length;i++)
            {
                ((DecorationSettings)decorations.keyArray()[i]).spawnDownward(polygons);
            }

            // The new entities replace the cache, so the next 167 event or respawn removes exactly
            // these.
            animationCache = createDecorations(decorations);
        }
    }

    /**
     * Each world bound is converted to screen space, and a point stays only if it lies between the
     * converted bounds on both axes, in either order. The list is edited in place and returned as
     * the same list.
     */
    public final ArrayList filterToBounds(ArrayList c)
    {

        float minX = Utility.screenOffsetX(DecorationManager.getInstance().minX);
        float maxY = Utility.screenOffsetY(DecorationManager.getInstance().minY);
        float maxX = Utility.screenOffsetX(DecorationManager.getInstance().maxX);
        float minY = Utility.screenOffsetY(DecorationManager.getInstance().maxY);

        for(int i = c.size() -1 ; i >=0;i--)
        {
            Point point = (Point) c.get(i);
            // Each axis test accepts both orders, so the check works even when the conversion
            // flips which bound is larger.
            if(!(point.x >= minX && point.x <= maxX || point.x >= maxX && point.x <= minX) || !(point.y >= maxY && point.y <= minY || point.y >= minY && point.y <= maxY))
            {
                c.remove(i);
            }
            else
            {
                System.out.println();
            }


        }


        return c;
    }

    /**
     * Copies collisionPolys into a new list, so callers iterate a snapshot rather than
     * PolygonMap's own list.
     */
    public ArrayList getTerrainPoints()
    {
        ArrayList polygons = new ArrayList();

        ArrayList entities = PolygonMap.getInstance().collisionPolys;

        for(int i = 0; i < entities.size();i++)
        {
            polygons.add(entities.get(i));
        }

        return polygons;
    }
}
