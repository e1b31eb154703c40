/*
 * Base for decoration kinds, with shared helpers that load decoration sets from disk and turn them
 * into entities. loadDecorationSets treats each subfolder of a path as one set: its settings.json
 * becomes a DecorationSettings key, and its image entries become the value list. A subclass fills
 * each key's spawnPoints. createDecorations then places entities through
 * DecorationManager.createDecoration and returns them by name, and removeObjects later takes those
 * same entities out of PolygonMap.
 */
package decoration;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

public abstract class DecorationType {

    public abstract void unload();

    public abstract void load(String path);

    public abstract void onEvent(int ev);

    /**
     * Entries whose name contains "setting", ignoring case, are skipped. An entry holding
     * "<name>.png" is replaced by the extensionless child "<name>", so folder "tree" yields
     * "tree/tree", and createDecoration then classifies it by the files inside "tree".
     */
    public static ArrayList loadImages(String path)
    {
        ArrayList images = new ArrayList();
        FileHandle parentFolder = Gdx.files.internal(path);

        if(parentFolder.exists())
        {
            for(int i = 0; i < parentFolder.list().length;i++)
            {
                FileHandle file = parentFolder.list()[i];
                if(file.name().toLowerCase().contains("setting"))
                {
                    continue;
                }
                if(file.child(file.name() + ".png").exists())
                {
                    images.add(file.child(file.name()));
                }
                else
                {
                    images.add(file);
                }

            }
        }

        return images;
    }

    /**
     * Returns the "settings" object under the JSON root; the file must exist and parse, or this
     * throws.
     */
    public static JsonValue loadSettings(String path)
    {
        FileHandle file = Gdx.files.internal(path);

        String s = file.readString();

        JsonValue v = new JsonReader().parse(s);
        JsonValue settings = v.get("settings");

        return settings;
    }

    public static DecorationSettings createSettings(String decorationType,JsonValue settings)
    {
        return new DecorationSettings(decorationType,settings);
    }

    /**
     * Each cached entity is matched by name against PolygonMap's list. The backward scan keeps
     * remove(i) from skipping entries, and each match is flagged for removal and moved to -999999.
     */
    public void removeObjects(DictionaryKeyValue cache)
    {
        for(Object k : cache.keys())
        {
            GameEntity remove = (GameEntity)cache.get((String)k);
            for(int i = PolygonMap.getInstance().entities.size() - 1; i >= 0;i--)
            {
                GameEntity e = (GameEntity)PolygonMap.getInstance().entities.get(i);

                if(e.name.equals(remove.name))
                {
                    PolygonMap.getInstance().entities.remove(i);
                    e.setRemove(true);
                    e.position.x = -999999;
                    e.position.y = -999999;
                }
            }
        }

    }

    /**
     * Keys must be DecorationSettings whose spawnPoints were already filled; the returned map
     * holds the created entities by name.
     */
    public DictionaryKeyValue createDecorations(DictionaryKeyValue decorationSets)
    {
        DictionaryKeyValue entities = new DictionaryKeyValue();

        for(Object s : decorationSets.keys())
        {
            DecorationSettings settings = (DecorationSettings)s;

            // Spawn points are consumed from the end; each one is removed once its group is placed.
            for(int i = settings.spawnPoints.size() - 1; i >= 0; i--)
            {
                ArrayList files = (ArrayList)decorationSets.get(settings);

                float amount = settings.attachGroupMin;

                // Group size is attachGroupMin, plus a randomInt(-1,1) offset when it is above 1;
                // for example, a minimum of 3 gives about 2 to 4 entities.
                if(amount > 1)
                {
                    amount += PlatformService.randomInt(-1,1);
                }

                for(int k = 0; k < amount;k++)
                {
                    // Every member of the group is placed at the point at index i.
                    Point p = (i < settings.spawnPoints.size() && i >= 0)? (Point)settings.spawnPoints.get(i):null;

                    if(p != null)
                    {
                        // position is written on the shared settings object, with z taken from the
                        // set's drawOrder.
                        settings.position = new Point(p.x,p.y,settings.drawOrder);

                        // Each entity uses a randomly chosen file from the set's list.
                        GameEntity ent = DecorationManager.createDecoration(((FileHandle)files.get(PlatformService.randomIndex(files.size()))).path(), settings);

                        if (ent != null) {
                            // Null results, such as when tracking is off, are skipped; names are
                            // unique because createDecoration appends counters.
                            entities.put(ent.name, ent);
                        }
                    }
                }
                settings.spawnPoints.remove(i);
            }



        }

        return entities;
    }

    /**
     * Every child of path must contain a settings.json, or loadSettings throws and loading stops.
     */
    public DictionaryKeyValue loadDecorationSets(String type,String path)
    {
        DictionaryKeyValue decorationSets = new DictionaryKeyValue();
        FileHandle dir = new FileHandle(path);

        if(dir.exists())
        {
            for(int i = 0; i < dir.list().length;i++)
            {
                FileHandle file = dir.list()[i];

                JsonValue settings = loadSettings(file.path() + "/settings.json");

                ArrayList files = loadImages(file.path());
                DecorationSettings set = createSettings(type,settings);

                decorationSets.put(set,files);
            }
        }
        return decorationSets;
    }
}
