/*
 * Holds one map object's parsed spawn data: transform arrays, tint, textures, font, attributes
 * and, for polygon objects, per-part mesh arrays. One of three readers fills it from a
 * string-valued object map, chosen through the init* methods: loadSprite for images, loadPolygon
 * for meshes, loadAttachment for skeleton objects. Numeric fields are parsed from comma lists, and
 * attributes come from a "key=value;..." string. The copy constructor shares references with the
 * source, while copyFrom copies values into arrays this instance already holds.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.platform.Bitmap;
import com.taltavik.debug.Debug;
import com.taltavik.platform.DictionaryKeyValue;

public class SpawnerConfig {
    public String name; // Name from the map data.
    public float[] position; // Spawn location.
    public float[] rotation; // Spawn location rotation.
    public float[] scale; // Spawn location scale.
    public float[] tintColor; // Spawn location tint color.
    public Bitmap[] bitmaps; // Textures of this object.
    public GameFont font;
    public String attachedAnimationPath;

    /**
     * Parsed from the object's "attributes" string; for example "a=1;b=2" gives a→"1" and b→"2".
     */
    public DictionaryKeyValue<String, String> attributes;
    /**
     * The raw object map the fields were read from; toString prints it.
     */
    public DictionaryKeyValue dataMap;

    public String type;
    public String mapPath;

    public float[] bounds;

    /**
     * Indexed [part][vertex][coordinate]; coordinate 2 is the z used to order parts.
     */
    public float[][][] vertices;
    /**
     * One index array per part, in the same order as vertices.
     */
    public int[][] triangles;
    public float[][][] uvs;

    /**
     * Per-vertex tint matrices, one per part; set only when the tint attribute contains "),(".
     */
    public float[][][] tintVertices;
    /**
     * One tint colour per part; set only for the "[...],[...]" tint form.
     */
    public float[][] tintColors;

    /**
     * True when the attribute key is present, whatever its value.
     */
    public boolean lowEndDevice;
    /** A map object marked "disabled=true": the loaders skip it. */
    public boolean isDisabled;

    /**
     * Shares the source's arrays and attribute map rather than copying them; bitmaps, font, mesh
     * and type stay unset.
     */
    public SpawnerConfig(SpawnerConfig toCopy) {
        name = toCopy.name;
        position = toCopy.position;
        rotation = toCopy.rotation;
        scale = toCopy.scale;
        tintColor = toCopy.tintColor;
        attributes = toCopy.attributes;
        bounds = toCopy.bounds;
    }

    public boolean disposed = false;
    /**
     * Drops all references and disposes the font, which this object is treated as owning.
     */
    public void dispose()
    {
        if(disposed) {
            return;
        }
        disposed = true;
        position = null;
        rotation = null;
        bounds = null;
        scale = null;
        tintColor = null;
        bitmaps = null;
        if(font != null) {
            font.dispose();
        }
        font = null;
        attributes = null;
        dataMap = null;

        vertices = null;
        triangles = null;
        uvs = null;

        disposed = false;
    }

    /**
     * Splits "texture" on commas and loads one bitmap per name relative to mapPath, in the listed
     * order; for example "a.png,b.png" gives two bitmaps.
     */
    public Bitmap[] loadTextures(PolygonMap mapLoader, DictionaryKeyValue objectMap) {
        Bitmap[] bitmaps;
        String[] textureFiles = Utility.splitString((String) objectMap.get("texture"), ",");
        bitmaps = new Bitmap[textureFiles.length];
        for (int i = 0; i < textureFiles.length; i++) {
            bitmaps[i] = mapLoader.loadBitmap(textureFiles[i], mapPath);
        }
        return bitmaps;
    }

    public void loadSprite(PolygonMap mapLoader, DictionaryKeyValue objectMap) {
        String name = (String) objectMap.get("name");
        this.mapPath = (String) objectMap.get("mapPath");
        // Static, so every instance sees the map path of the most recent loadSprite call; the
        // other readers leave it unchanged.
        currentMapPath = mapPath; 
        
        float[] position = Utility.parseFloatArray((String) objectMap.get("position"));
        float[] rotation = null;
        if (objectMap.containsKey("rotation")) {
            rotation = Utility.parseFloatArray((String) objectMap.get("rotation"));
        }
        float[] bounds = null;
        if (objectMap.containsKey("bounds")) {
            bounds = Utility.parseFloatArray((String) objectMap.get("bounds"));
        }
        // Scale defaults to 1,1,1 when absent, while rotation and bounds stay null.
        float[] scale = new float[] { 1f, 1f, 1f };
        if (objectMap.containsKey("scale")) {
            scale = Utility.parseFloatArray((String) objectMap.get("scale"));
        }

        DictionaryKeyValue attributes = Utility.parseKeyValues(Utility.splitBy((String) objectMap.get("attributes"), ";"), "="  );
        float[] tintColor = new float[] { 1f, 1f, 1f, 1f };
        // Tint defaults to 1,1,1,1 unless the attributes supply one.
        if (attributes != null && attributes.get("tintColor") != null) {
            tintColor = Utility.parseFloatArray((String) attributes.get("tintColor"));
        }

        Bitmap[] bitmaps = null;
        if(objectMap.containsKey("texture")) {
            bitmaps = loadTextures(mapLoader, objectMap);
        }
        // "type" is read without a presence check, then trimmed and upper-cased; for example "
        // tree " becomes "TREE".
        String type = ((String) objectMap.get("type")).trim().toUpperCase();
        if (objectMap.containsKey("font")) {
            font = mapLoader.loadFont((String) objectMap.get("font"), mapPath);
            // A failed font load only logs and leaves font null; loading continues.
            if (font == null) Debug.logInfo("TSOP");
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.tintVertices = null;
        this.tintColors = null;
    
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.dataMap = objectMap;
        this.bitmaps = bitmaps;
        this.type = type;
    
        this.lowEndDevice = attributes.containsKey("lowEndDevice") ;
        // Only the exact string "true" disables the object; "TRUE" or "1" do not.
        this.isDisabled = "true".equals(attributes.get("disabled"));

    }

    /**
     * Each of vertices, uvs and tint has two forms: a leading "[" marks several parts separated by
     * "],[", and inside a part the points are separated by "),(". Without the bracket the whole
     * string is a single part.
     */
    public void loadPolygon(PolygonMap mapLoader, DictionaryKeyValue objectMap)
    {
        String name = (String) objectMap.get("name");
        this.mapPath = (String) objectMap.get("mapPath");
        
        float[] position = Utility.parseFloatArray((String) objectMap.get("position"));
       
        float[] bounds = Utility.parseFloatArray((String) objectMap.get("bounds"));
        
        float[][][] vertices;
        
        if( ((String) objectMap.get("vertices")).startsWith("[")) {
            
            String[] vertexParts = Utility.splitBy((String) objectMap.get("vertices"), "],[");
            vertices = new float[vertexParts.length][][];
            for (int i = 0; i < vertexParts.length; i++) {
                vertices[i] = Utility.parseFloatMatrix(Utility.splitBy(vertexParts[i], "),("));    
            }
        } else { 
            vertices = new float[][][]{Utility.parseFloatMatrix(Utility.splitBy((String) objectMap.get("vertices"), "),("))};
        }
        int[][] triangles;
        
        // In multi-part form the triangle list is flat and split into chunks. Each chunk is as
        // long as that part's vertex count and starts at i times that count. Every part must
        // therefore have the same count. For example, two parts of 3 vertices need 6 indices, and
        // part 1 reads flatTriangles[3..5].
        if( ((String) objectMap.get("vertices")).startsWith("[")) {
        
            triangles = new int[vertices.length][];
            int[] flatTriangles = Utility.parseIntArrayFromStrings(Utility.splitBy((String) objectMap.get("triangles"), ","));
            
            for (int i = 0; i < vertices.length; i++) {
                triangles[i] = new int[vertices[i].length];
                for (int j = 0; j < triangles[i].length; j++) {
                    triangles[i][j] = flatTriangles[(i * triangles[i].length) + j];    
                }
                
            }
        } else { 
            // Single-part form: the whole index list belongs to part 0.
            triangles = new int[][]{Utility.parseIntArrayFromStrings(Utility.splitBy((String) objectMap.get("triangles"), ","))};
        }
        
        float[][][] uvs;
    
        // The uv form is detected separately from the vertex form, but the sort below indexes uvs,
        // triangles and bitmaps by vertex part, so each must hold at least as many parts as
        // vertices.
        if( ((String) objectMap.get("uvs")).startsWith("[")) {
            
            String[] uvParts = Utility.splitBy((String) objectMap.get("uvs"), "],[");
            uvs = new float[uvParts.length][][];
            for (int i = 0; i < uvParts.length; i++) {
                uvs[i] = Utility.parseFloatMatrix(Utility.splitBy(uvParts[i], "),("));    
            }
        } else { 
            uvs = new float[][][]{Utility.parseFloatMatrix(Utility.splitBy((String) objectMap.get("uvs"), "),("))};
        }

        Bitmap[] bitmaps; 

        // A comma list loads one bitmap per name; a single name is loaded once and shared by every
        // part, so bitmaps always has one entry per part in that case.
        if ((( String) objectMap.get("texture")).contains(",")) {
            String[] textureNames = Utility.splitString((String) objectMap.get("texture"), ",");
            bitmaps = new Bitmap[textureNames.length];
            for (int i = 0; i < textureNames.length; i++) {
                bitmaps[i] = mapLoader.loadBitmap(textureNames[i], mapPath);
            }
        } else  {
            Bitmap texture = mapLoader.loadBitmap((String) objectMap.get("texture"), mapPath);
            bitmaps = new Bitmap[vertices.length];
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = texture;
            }
        } 

        DictionaryKeyValue attributes = Utility.parseKeyValues(Utility.splitBy((String) objectMap.get("attributes"), ";"), "="  );
        this.tintColor = new float[] { 1f, 1f, 1f, 1f };
        this.tintVertices = null;
        this.tintColors = null;

        // The "),(" test comes first, so a per-vertex tint in multi-part form fills tintVertices;
        // "[1,0,0,1],[0,1,0,1]" fills tintColors with two entries; any other value becomes the
        // single tintColor.
        if (attributes.containsKey("tintColor")) {
            String tint = (String) attributes.get("tintColor");
            if (tint.contains("),(")) {
                String[] tintParts = Utility.splitBy((String) attributes.get("tintColor"), "],[");
                tintVertices = new float[tintParts.length][][];
                for (int i = 0; i < tintParts.length; i++) {
                    tintVertices[i] = Utility.parseFloatMatrix(Utility.splitBy(tintParts[i], "),("));    
                }
            } else if (tint.startsWith("[")) {
                String[] tintParts = Utility.splitBy((String) attributes.get("tintColor"), "],[");
                tintColors = new float[tintParts.length][];
                for (int i = 0; i < tintParts.length; i++) {
                    tintColors[i] = Utility.parseFloatArray(tintParts[i]);    
                }
            } else {
                this.tintColor = Utility.parseFloatArray((String) attributes.get("tintColor")) ;
            }
        }

        // Sort the polygon parts by the z value of their first vertex.
        if (vertices.length > 1) {
            // Exchange sort in ascending z: lower z comes first. Every parallel array is swapped
            // with the same indices so that index i still describes one part. For example, parts
            // with z 5 and 2 swap places.
            for (int i = 0; i < vertices.length - 1; i++) {
                for (int j = i+1; j < vertices.length; j++) {
                    if(vertices[i][0][2] > vertices[j][0][2] ) {
                        float[][] v =vertices[i]; 
                        vertices[i] = vertices[j];
                        vertices[j] = v;
                        float[][] u = uvs[i]; 
                        uvs[i] = uvs[j];
                        uvs[j] = u;
                        int[] tri = triangles[i]; 
                        triangles[i] = triangles[j];
                        triangles[j] = tri;
                        Bitmap b = bitmaps[i]; 
                        bitmaps[i] = bitmaps[j];
                        bitmaps[j] = b;
                        if (tintVertices != null) {
                            float[][] tv = tintVertices[i];
                            tintVertices[i] = tintVertices[j];
                            tintVertices[j] = tv;
                        }
                        if (tintColors != null) {
                            float[] tcol = tintColors[i];
                            tintColors[i] = tintColors[j];
                            tintColors[j] = tcol;
                        }
                    }
                } 
            }
        }
              
        this.name = name;
        this.position = position;
        // Polygon objects always get zero rotation and unit scale; no rotation or scale keys are
        // read.
        this.rotation = new float[] { 0f, 0f, 0f };
        this.scale = new float[] {1f, 1f, 1f};
        this.vertices = vertices;
        this.triangles = triangles;
        this.uvs = uvs;
        this.bounds = bounds;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.dataMap = objectMap;
        this.bitmaps = bitmaps;
        this.lowEndDevice = attributes.containsKey("lowEndDevice") ;
        this.isDisabled = "true".equals(attributes.get("disabled"));
        
    }

    /** The map's loaders call the three readers under these names: image, polygon and skeleton objects. */
    public void initImageInfo(PolygonMap map, DictionaryKeyValue objectMap) {
        loadSprite(map, objectMap);
    }

    /**
     * Same as initImageInfo: reads the object as a sprite.
     */
    public void init(PolygonMap map, DictionaryKeyValue objectMap) {
        loadSprite(map, objectMap);
    }

    public void initPolygonInfo(PolygonMap map, DictionaryKeyValue objectMap) {
        loadPolygon(map, objectMap);
    }

    public void initSkeletonInfo(PolygonMap map, DictionaryKeyValue objectMap) {
        loadAttachment(map, objectMap);
    }

    public void loadAttachment(PolygonMap mapLoader, DictionaryKeyValue objectMap)
    {
        // Like loadSprite, but stores an animation path instead of bitmaps and font.
        String name = (String) objectMap.get("name");
        this.mapPath = (String) objectMap.get("mapPath");

        float[] position = Utility.parseFloatArray((String) objectMap.get("position"));
        // Unlike loadSprite, rotation and scale are parsed without presence checks or defaults.
        float[] rotation = Utility.parseFloatArray((String) objectMap.get("rotation"));
        float[] bounds = null;
        if (objectMap.containsKey("bounds")) {
            bounds = Utility.parseFloatArray((String) objectMap.get("bounds"));
        }
        float[] scale = Utility.parseFloatArray((String) objectMap.get("scale"));

        DictionaryKeyValue attributes = Utility.parseKeyValues(Utility.splitBy((String) objectMap.get("attributes"), ";"), "="  );
        float[] tintColor = new float[] { 1f, 1f, 1f, 1f };
        if (attributes != null && attributes.get("tintColor") != null) {
            tintColor = Utility.parseFloatArray((String) attributes.get("tintColor"));
        }

        // The animation path defaults to the "texture" value, and the
        // attached_spine_animation_path attribute overrides it when present.
        String attachedAnimationPath = (String) objectMap.get("texture");
        if (attributes.containsKey("attached_spine_animation_path")) {
            attachedAnimationPath = (String)attributes.get("attached_spine_animation_path");
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.scale = scale;
        this.tintColor = tintColor;
        this.attributes = attributes;
        this.dataMap = objectMap;
        this.attachedAnimationPath = attachedAnimationPath;
        this.isDisabled = "true".equals(attributes.get("disabled"));

    }
    public static String currentMapPath;

    /**
     * Default constructor
     */
    public SpawnerConfig() {
    }


    /**
     * Tint here is 255 per channel; bitmaps, font, bounds and mesh fields are left as they are.
     */
    public void reset() {
        name = "";
        position = new float[] { 0f, 0f, 0f };
        rotation = new float[] { 0f, 0f, 0f };
        scale = new float[] { 1f, 1f, 1f };
        tintColor = new float[] { 255f, 255f, 255f, 255f };
        attributes = new DictionaryKeyValue();
    }

    /**
     * Copies the values of other into this instance's existing arrays and maps.
     * @param other
     */
    public void copyFrom(SpawnerConfig other) {
     
        this.name = other.name;
        // position, rotation, scale and tintColor must already exist here and be at least as long
        // as other's, or arraycopy throws; after reset() they hold 3, 3, 3 and 4 entries.
        System.arraycopy(other.position, 0, this.position, 0, other.position.length);
        System.arraycopy(other.rotation, 0, this.rotation, 0, other.rotation.length);
        if (other.bounds != null) {
            if (this.bounds == null) {
                this.bounds = new float[other.bounds.length];
            }
            System.arraycopy(other.bounds, 0, this.bounds, 0, other.bounds.length);
        }
        System.arraycopy(other.scale, 0, this.scale, 0, other.scale.length);
        System.arraycopy(other.tintColor, 0, this.tintColor, 0, other.tintColor.length);
        // Bitmaps and font are shared with other, not copied.
        this.bitmaps = other.bitmaps;
        this.font = other.font;
        this.attachedAnimationPath = other.attachedAnimationPath;

        Utility.copyDictionary(other.attributes, this.attributes);
        // dataMap is created when missing, whereas attributes is not, so this.attributes must
        // already exist, as reset() ensures.
        if (other.dataMap != null && this.dataMap == null) {
            this.dataMap = new DictionaryKeyValue();
        }
        Utility.copyDictionary(other.dataMap, this.dataMap);
       
        this.type = other.type;  
        this.mapPath = other.mapPath;
      }

      @Override
      public String toString() {
        // Falls back to the default Object form until a reader has set dataMap.
        if(dataMap == null) {
            return super.toString();
        } else {
            return dataMap.toString();
        }
      }

}
