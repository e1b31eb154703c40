package com.taltavik.RIRecorder.dataContainers;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The paths (or texts) the frame containers refer to by index, one list per kind ("fonts",
 * "skeletonPaths", "bitmapPaths"). maxInstances holds, per path, the most draws of it seen in one
 * frame, so the player knows how many skeletons to make.
 */
public class MetaDataContainer extends RecorderDataContainer
{
    private static final long serialVersionUID = 6729685098267757690L;

    public String[] metaData;
    public short[] maxInstances;
    public int count;
    public HashMap<String, Integer> indexByPath = new HashMap<>();

    public MetaDataContainer(int size, String name)
    {
        this.name = name;
        metaData = new String[size];
        maxInstances = new short[size];
    }

    /** The index of the path, or -1 when it is not recorded. */
    public int getCachedIndex(String path)
    {
        Integer index = indexByPath.get(path);
        return index == null ? -1 : index;
    }

    /** Adds the path at the next index; once the list is full the path is not kept. */
    public void recordMetaData(String path)
    {
        if (count >= metaData.length)
            return;
        metaData[count] = path;
        indexByPath.put(path, count);
        count++;
    }

    /** The index of the path, added first when it is new. */
    public int indexOf(String path)
    {
        int index = getCachedIndex(path);
        if (index == -1)
        {
            recordMetaData(path);
            index = getCachedIndex(path);
        }
        return index;
    }

    public String getMetaData(int index)
    {
        return metaData[index];
    }

    public void clear()
    {
        Arrays.fill(metaData, null);
        Arrays.fill(maxInstances, (short) 0);
        indexByPath.clear();
        count = 0;
    }
}
