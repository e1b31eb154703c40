/*
 * Reads level maps written as text blocks, each running from a "=====###=====" start marker to a
 * "=====***=====" end marker and holding "key: value" lines, into one dictionary entry per block.
 * It then builds entities from those entries. A real level map and small maps written to a
 * temporary directory are checked. The build tests follow a fixed order: loadEntityMaps, then
 * initializeCollections, then createEntity for each entry. Other tests cover collider shapes and
 * their priority and mask lookup, what survives an unfinished block, and the compressed .bin form.
 */
package com.taltavik.gamemanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import collision.ColliderShape;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Storage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.zip.DeflaterOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The level map text format: blocks of "key: value" lines read into entries, then built. */
class PolygonMapTest {

    /**
     * One headless libGDX application is shared by every test in the class and exited once in
     * stopGdx.
     */
    private static HeadlessApplication app;

    /**
     * JUnit gives each test a fresh directory, so map files never leak from one test into another.
     */
    @TempDir
    Path dir;

    /**
     * Runs once before any test. The headless application is created first because it sets the
     * libGDX globals that the later steps run against. The client interface is assigned before
     * ExtensionGDX.initialize is called.
     */
    @BeforeAll
    static void startGdx() {
        app = new HeadlessApplication(new ApplicationAdapter() {});
        Storage.init();
        ExtensionGDX.gameClientInterface = new ExtensionGameClientInterface();
        ExtensionGDX.initialize();
    }

    @AfterAll
    static void stopGdx() {
        app.exit();
    }

    /**
     * Always writes to the same name, test.map, so a second call in one test replaces the first
     * file. The path is returned as a string because loadEntityMaps takes an array of paths.
     */
    private String write(String text) throws Exception {
        Path file = dir.resolve("test.map");
        Files.writeString(file, text);
        return file.toString();
    }

    /**
     * Each line ends with a newline, and so does the end marker, so blocks can be concatenated
     * into one map with several entries.
     */
    private static String block(String... lines) {
        return "=====###=====\n" + String.join("\n", lines) + "\n=====***=====\n";
    }

    /**
     * Returns the first entry whose value for key equals value, or null if there is none. The call
     * is value.equals(...), so an entry that lacks the key compares false instead of throwing.
     */
    private static DictionaryKeyValue find(ArrayList entries, String key, String value) {
        for (int i = 0; i < entries.size(); i++) {
            DictionaryKeyValue entry = (DictionaryKeyValue) entries.get(i);
            if (value.equals(entry.get(key))) return entry;
        }
        return null;
    }

    @Test
    void theFirstLevelsMapLoadsIntoEntriesAndItsMapInfoSetsTheBounds() throws Exception {
        PolygonMap map = PolygonMap.create(false);
        String path = "maps/episode1/area01/mission01/mission01.map";
        ArrayList entries = map.loadEntityMaps(new String[] {path}, null);
        String text = Files.readString(Path.of(path));
        // Splitting with a limit of -1 keeps trailing empty pieces, so the piece count minus one
        // equals the number of start markers. For example, "a###b###" gives three pieces, which
        // means two blocks. One entry is expected per block.
        assertEquals(text.split("=====###=====", -1).length - 1, entries.size());
        DictionaryKeyValue container = find(entries, "name", "CafeFoodContainer_muffins");
        assertEquals("GAMEOBJECT", container.get("type"));
        assertEquals("(270,1150,11)", container.get("position"));
        assertEquals("foodToProduce=muffins;animToSet=muffins*-1", container.get("attributes"));
        // The loader records in every entry the path of the file it came from.
        assertEquals(path, container.get("mapPath"));

        map.initializeCollections();
        // Building the MAPINFO entry is what sets mapBounds and mapOffset. For this level that is
        // 760 by 1320 with a zero x offset.
        map.createEntity(null, find(entries, "type", "MAPINFO"));
        assertEquals(760f, map.mapBounds.getWidth());
        assertEquals(1320f, map.mapBounds.getHeight());
        assertEquals(0f, map.mapOffset.x);
    }

    @Test
    void aColliderEntryBuildsAHittableShapeInItsEdgeOrder() throws Exception {
        PolygonMap map = PolygonMap.create(false);
        // The line before the first start marker belongs to no block and must produce no entry.
        String text = "ignored line\n" + block(
                "type: COLLIDER",
                "name: hurtCollider",
                "position: (100,200,0)",
                // The vertices are listed out of order; the edges give the outline.
                "vertices: (0,0),(30,30),(30,0),(0,30)",
                "edges: (0,2),(2,1),(1,3),(3,0)",
                "bounds: (0,0,30,30)",
                "attributes: damage=2;ignorePlayer=true");
        ArrayList entries = map.loadEntityMaps(new String[] {write(text)}, null);
        map.initializeCollections();
        map.createEntity(null, (DictionaryKeyValue) entries.get(0));

        // Following the edges 0→2→1→3 gives (0,0),(30,0),(30,30),(0,30), so vertex 1 is (30,0).
        // Shifting by the position (100,200) puts the square at x 100..130 and y 200..230. That is
        // why maxX is 130, (115,215) lies inside and (15,15) lies outside.
        ColliderShape shape = (ColliderShape) map.collisionPolys.get(0);
        assertEquals(30f, shape.vertices[1].x);
        assertEquals(0f, shape.vertices[1].y);
        assertEquals(130f, shape.maxX);
        assertEquals(2, shape.damage);
        assertTrue(shape.ignoresPlayer);
        assertTrue(shape.containsPoint(115, 215));
        assertFalse(shape.containsPoint(15, 15));
        assertFalse(shape.showTooManySidesWarning);
    }

    @Test
    void theCollisionLookupTakesTheHighestPriorityAndSkipsMaskedColliders() throws Exception {
        PolygonMap map = PolygonMap.create(false);
        String square = "vertices: (0,0),(100,0),(100,100),(0,100)\nedges: (0,1),(1,2),(2,3),(3,0)\nbounds: (0,0,100,100)";
        // The floor covers 100..200 on both axes and the ledge covers 150..250, so the two overlap
        // on 150..200. The ledge has priority 2 and ignoreEnemy set.
        String text = block("type: MAPINFO", "name: mapInfo", "position: (0,0,0)", "attributes: ",
                        "vertices: (0,0),(720,0),(720,1280),(0,1280)")
                + block("type: COLLIDER", "name: floor", "position: (100,100,0)", square, "attributes: ")
                + block("type: COLLIDER", "name: ledge", "position: (150,150,0)", square, "attributes: priority=2;ignoreEnemy=true");
        ArrayList entries = map.loadEntityMaps(new String[] {write(text)}, null);
        map.initializeCollections();
        for (int i = 0; i < entries.size(); i++) map.createEntity(null, (DictionaryKeyValue) entries.get(i));
        // As finishLoading places them.
        map.grid = new Grid(map.mapBounds.getLeft(), map.mapBounds.getTop(), map.mapBounds.getWidth(), map.mapBounds.getHeight());
        // Every collider is filed in the grid before any of the lookups below run.
        for (int i = 0; i < map.collisionPolys.size(); i++) map.grid.addPolygon((ColliderShape) map.collisionPolys.get(i));

        // Both squares contain (175,175), and the ledge wins on priority. Passing the ignore-enemy
        // flag as a mask skips the ledge, so the floor is returned. At (120,120) only the floor
        // contains the point, and at (400,400) neither does.
        assertEquals("ledge", map.findCollisionPoly(175, 175).name);
        assertEquals("floor", map.findCollisionPolyMasked(175, 175, ColliderShape.FLAG_IGNORE_ENEMY).name);
        assertEquals("floor", map.findCollisionPoly(120, 120).name);
        assertNull(map.findCollisionPoly(400, 400));
    }

    @Test
    void anUnfinishedBlockKeepsTheEntriesBeforeItAndReportsTheError() throws Exception {
        // errorMessage is static and shared across tests and loads. Clearing it first means the
        // assertNotNull below can only pass if this load set it.
        PolygonMap.errorMessage = null;
        PolygonMap map = PolygonMap.create(false);
        // The second block has a start marker but no end marker.
        String text = block("type: MAPINFO", "name: mapInfo") + "=====###=====\ntype: GAMEOBJECT\n";
        ArrayList entries = map.loadEntityMaps(new String[] {write(text)}, null);
        assertEquals(1, entries.size());
        assertEquals("mapInfo", ((DictionaryKeyValue) entries.get(0)).get("name"));
        assertNotNull(PolygonMap.errorMessage);
    }

    @Test
    void aCompressedMapKeepsACharacterSplitAcrossChunksAndALastLineWithoutABreak() throws Exception {
        // The .bin form: a 15-byte header, then the map text deflated. The "é" falls across the
        // reader's 2048-byte chunks, and the end marker has no line break after it.
        String name = "a".repeat(2027) + "é";
        // The prefix "=====###=====\nname: " is 20 bytes. With 2027 "a"s it fills bytes 0–2046, so
        // the two UTF-8 bytes of "é" sit at 2047 and 2048, on either side of the 2048-byte
        // boundary. The end marker is the last line and has no line break after it.
        byte[] text = ("=====###=====\nname: " + name + "\n=====***=====").getBytes("utf-8");
        ByteArrayOutputStream bin = new ByteArrayOutputStream();
        bin.write(new byte[15]);
        try (DeflaterOutputStream out = new DeflaterOutputStream(bin)) {
            out.write(text);
        }
        Files.write(dir.resolve("test.bin"), bin.toByteArray());
        // The path names test.map, but only test.bin exists, so the load must go through the
        // compressed form. A read that never ends fails after ten seconds and does not stall the
        // run.
        ArrayList entries = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> PolygonMap.create(false).loadEntityMaps(new String[] {dir.resolve("test.map").toString()}, null));
        assertEquals(1, entries.size());
        assertEquals(name, ((DictionaryKeyValue) entries.get(0)).get("name"));
    }
}
