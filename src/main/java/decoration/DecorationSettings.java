/*
 * Parses one decoration set's JSON settings into fields and turns collider shapes into spawn
 * points. The constructor runs the parse methods in order. Most settings are "min_max" strings
 * split on underscores, with a value drawn between the two numbers by PlatformService, and a
 * missing or malformed key leaves its field at its default. spawnAlongEdges and spawnDownward each
 * replace spawnPoints with a new list and skip colliders whose name contains any ignoredColliders
 * entry, so parseIgnoredColliders must have run first. DecorationType.createDecorations then
 * consumes spawnPoints, writing position before each entity is built.
 */
package decoration;

import collision.ColliderShape;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.Game;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.ArrayList;

public class DecorationSettings {

    /**
     * Screen-space points that spawnAlongEdges or spawnDownward replace wholesale;
     * createDecorations removes each one once its group is placed.
     */
    public ArrayList spawnPoints;
    public boolean aboveTerrain;
    public boolean attachFromBottom;
    /**
     * Stays 0 when "rotation" is missing or malformed; otherwise it is a random value between
     * rotationMin and rotationMax.
     */
    public float rotation = 0;
    public float rotationMin;
    public float rotationMax;
    /**
     * Stays 1 when "scale" is missing; parsed values are percentages divided by 100.
     */
    public float scale = 1;
    public float scaleX;
    public float scaleY;
    /**
     * Offsets are fractions of the decoration's width and height, parsed from percentages.
     */
    public float offsetX;
    public float offsetY;
    public float amount;
    public float distance;
    /**
     * Half of distance, both taken from the second part of "Distance".
     */
    public float halfDistance;
    public Color tint;
    public float drawOrderStart;
    public float drawOrderEnd;
    public float drawOrder;
    /**
     * Overwritten by createDecorations before every createDecoration call, so it holds only the
     * latest spawn point.
     */
    public Point position;
    /**
     * Group size bounds from "attachInGroups"; both are 1 when the key is absent.
     */
    public float attachGroupMin;
    public float attachGroupMax;
    /**
     * Substrings matched against collider names; the empty-array default makes the skip loops
     * match nothing.
     */
    public String[] ignoredColliders;
    public boolean bossLevel;
    public boolean encapsulate;
    public boolean topRight;
    public boolean topLeft;
    public boolean ignoreTerrainRotation;

    public DecorationSettings(String type,JsonValue settings)
    {
        // Each parse step catches its own errors and leaves its fields at their defaults. If
        // aboveTerrain or attachFromBottom is missing, that field stays false.
        try {
            parseRotation(settings);
            parseTintColor(settings);
            parseIgnoredColliders(settings);
            parsePositionOffset(settings);
            parseScale(settings);
            parseAmount(settings);
            parseDistance(settings);
            parseAttachInGroups(settings);
            parseDrawOrder(settings);

            // Boolean.parseBoolean is true only for the text "true", ignoring case, so any other
            // value leaves the flag false.
            if(settings.get("aboveTerrain") != null)
            {
                aboveTerrain = Boolean.parseBoolean(settings.get("aboveTerrain").asString());
            }
            if(settings.get("attachFromBottom") != null)
            {
                attachFromBottom = Boolean.parseBoolean(settings.get("attachFromBottom").asString());
            }

            if(settings.get("ignoreTerrainRotation") != null)
            {
                ignoreTerrainRotation = Boolean.parseBoolean(settings.get("ignoreTerrainRotation").asString());
            }

            // Runs last and reads the nested "BossLevel" object rather than top-level keys.
            parseBossLevel(settings);
        } catch (Exception e) {

            if(Game.isVerboseLogging)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks every edge of each collider, closing the polygon from the last vertex back to the
     * first, and places points every 40 screen units along edges that are not steep.
     */
    public void spawnAlongEdges(ArrayList colliders)
    {
        spawnPoints = new ArrayList();

			for(int i = 0; i < colliders.size();i++)
			{
				ColliderShape c = ((ColliderShape)colliders.get(i));

                boolean ignore =false;

                for(String s : ignoredColliders)
                {
                    if(c.name.contains(s))
                    {
                        ignore = true;
                    }
                }

                if(ignore)
                {
                    continue;
                }

				Point p = new Point(0,0);

				Point n = new Point(0,0);

				// One draw order per collider, taken from the z of the entity that matches the
				// collider's name prefix.
				float drawOrder = getColliderY(c);

				for(int j= 0; j < c.vertices.length;j++)
				{


                    // The last vertex pairs with vertex 0, so the closing edge is processed too.
                    if(j == c.vertices.length - 1)
                    {
                        p.x = Utility.worldToScreenX((c.offset[0] + c.vertices[j].x));
                        p.y = Utility.worldToScreenY((c.offset[1] + c.vertices[j].y));

                        n.x = Utility.worldToScreenX((c.offset[0] + c.vertices[0].x));
                        n.y = Utility.worldToScreenY((c.offset[1] + c.vertices[0].y));

                        p.z = c.offset[2];
                        n.z = c.offset[2];


                    }
                    else
                    {
                        p.x = Utility.worldToScreenX((c.offset[0] + c.vertices[j].x));
                        p.y = Utility.worldToScreenY((c.offset[1] + c.vertices[j].y));

                        n.x = Utility.worldToScreenX((c.offset[0] + c.vertices[j+1].x));
                        n.y = Utility.worldToScreenY((c.offset[1] + c.vertices[j+1].y));

                        p.z = c.offset[2];
                        n.z = c.offset[2];

                    }

					// The edge direction in degrees, negated; atan2 keeps it within -180 to 180.
					float angle = -(float)((Math.atan2(n.y - p.y, n.x - p.x) * 180) / Math.PI);


					// Edges from 45 to 135 degrees off horizontal in either direction are skipped.
					// A vertical edge gives 90 or -90 and is dropped; a flat edge gives 0 or 180
					// and is kept.
					if((angle > 45 && angle < 135) || (angle > 225 && angle < 315) || (angle <-45 && angle > -135) || (angle > -225 && angle < -315))
					{
						continue;
					}

					float distance = (float)Math.sqrt(Math.pow(n.x - p.x,2) + Math.pow(n.y - p.y,2));

					float dx = (n.x - p.x);
					float dy = (n.y - p.y);

					// One point per whole 40 units: an edge 130 long gives amount 3, at one third,
					// two thirds and the end point n. Edges shorter than 40 give none, and the
					// start point p is never used.
					int amount = (int)(distance/40);

					for(float r = 1; r <= amount;r++)
					{
						float x = dx/amount*r;
						float y = dy/amount*r;

                        // A spot shifted by -15 in y is converted back with screenOffsetX/Y and
                        // tested against the collider polygon; if it lies inside, the candidate
                        // point is dropped.
                        float zZ = Utility.screenOffsetX(p.x + x);
                        float zY = Utility.screenOffsetY(p.y + y - 15);

                        if(Utility.pointInPolygon(zZ,zY,c.vertices,c.offset[0],c.offset[1]))
                        {
                            continue;
                        }

						// The collider's draw order becomes the point's z.
						Point point = new Point((p.x + x),(p.y + y),drawOrder);

						spawnPoints.add(point);
					}

				}
			}

    }

    /**
     * Steps down both vertical sides of each collider's bounding box in 500-unit steps, converting
     * every step to screen space. Starting at maxY 1000 with minY 100, it adds points at y 500 and
     * 0 on each side: the first step is already 500 below maxY, and the last can fall below minY.
     */
    public void spawnDownward(ArrayList colliders)
    {
        spawnPoints = new ArrayList();

        for(int i = 0; i < colliders.size();i++)
        {
            ColliderShape c = ((ColliderShape)colliders.get(i));

            boolean ignore =false;

            for(String s : ignoredColliders)
            {
                if(c.name.contains(s))
                {
                    ignore = true;
                }
            }

            if(ignore)
            {
                continue;
            }

            Point p = new Point(c.minX,c.maxY);

            while(p.y > c.minY)
            {
                p.y -= 500;
                spawnPoints.add(new Point(Utility.worldToScreenX(p.x),Utility.worldToScreenY(p.y)));
            }

            p = new Point(c.maxX,c.maxY);
            while(p.y > c.minY)
            {
                p.y -= 500;
                spawnPoints.add(new Point(Utility.worldToScreenX(p.x),Utility.worldToScreenY(p.y)));
            }

        }
    }

    /**
     * The collider name must contain "_collider"; otherwise indexOf returns -1 and substring
     * throws. For "rock_collider2" it returns the z of the first entity whose name contains
     * "rock", or 0 when none matches.
     */
    public final float getColliderY(ColliderShape c)
    {
        ArrayList entities = PolygonMap.getInstance().entities;

        String s = c.name.substring(0,c.name.indexOf("_collider"));

        for(int i = 0; i < entities.size();i++)
        {
            if(((GameEntity)entities.get(i)).name.contains(s))
            {
                return ((GameEntity)entities.get(i)).position.z;
            }
        }

        return 0;
    }

    /**
     * "2_5" gives a random float between 2 and 5. A missing key throws inside the try, and amount
     * stays 0.
     */
    public final void parseAmount(JsonValue settings)
    {
        try
        {
            String[] amount = settings.get("amount").asString().split("_");

            float min = Float.parseFloat(amount[0]);
            float max = Float.parseFloat(amount[1]);

            this.amount = PlatformService.randomFloat(min, max);
        }
        catch (Exception e)
        {
            if(Game.isVerboseLogging)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike the other ranges, this one splits on a hyphen, so "3-5" gives min 3 and max 5.
     */
    public final void parseAttachInGroups(JsonValue settings){
        try
        {
            if(settings.get("attachInGroups") != null)
            {
                String[] groups = settings.get("attachInGroups").asString().split("-");

                attachGroupMin = Float.parseFloat(groups[0]);
                attachGroupMax = Float.parseFloat(groups[1]);
            }
            else
            {
                attachGroupMin = 1;
                attachGroupMax = 1;
            }
        }
        catch (Exception e)
        {
            if (Game.isVerboseLogging)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The presence of a "BossLevel" object alone sets bossLevel; its three flags stay false unless
     * given.
     */
    public final void parseBossLevel(JsonValue settings)
    {
        try
        {
            JsonValue bossLevel = settings.get("BossLevel");

            if(bossLevel != null)
            {
                this.bossLevel = true;

                if(bossLevel.get("encapsulate") != null)
                {
                    encapsulate = Boolean.parseBoolean(bossLevel.get("encapsulate").asString());
                }
                if(bossLevel.get("topLeft") != null)
                {
                    topLeft = Boolean.parseBoolean(bossLevel.get("topLeft").asString());
                }
                if(bossLevel.get("topRight") != null)
                {
                    topRight = Boolean.parseBoolean(bossLevel.get("topRight").asString());
                }
            }

        }
        catch (Exception e)
        {
            if(Game.isVerboseLogging)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the second number is used: "10_80" gives distance 80 and halfDistance 40.
     */
    public final void parseDistance(JsonValue settings)
    {
        try
        {
            String[] distance = settings.get("Distance").asString().split("_");

            this.halfDistance = Float.parseFloat(distance[1])/2;
            this.distance = Float.parseFloat(distance[1]);
        }
        catch (Exception e)
        {
            if(Game.isVerboseLogging)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * "2_6" sets the start and end to 2 and 6 and draws drawOrder between them; without the key,
     * all three are 0.
     */
    public final void parseDrawOrder(JsonValue settings)
    {
        try
        {
            if(settings.get("drawOrder") != null)
            {
                String[] drawOrderMinMax = settings.get("drawOrder").asString().split("_");

                drawOrderStart = Float.parseFloat(drawOrderMinMax[0]);
                drawOrderEnd = Float.parseFloat(drawOrderMinMax[1]);

                drawOrder = PlatformService.randomFloat(drawOrderStart,drawOrderEnd);
            }
            else
            {
                drawOrderStart = 0;
                drawOrderEnd = 0;
                drawOrder = 0;
            }

        }
        catch (Exception e)
        {
            if(Game.isVerboseLogging)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A comma-separated list, so "wall,spike" skips any collider whose name contains either word.
     */
    public final void parseIgnoredColliders(JsonValue settings)
    {
        try
        {
            if(settings.get("ignoredCollider") != null)
            {
                ignoredColliders  = settings.get("ignoredCollider").asString().split(",");
            }
            else
            {
                ignoredColliders = new String[0];
            }
        }
        catch (Exception e)
        {
            if(Game.isVerboseLogging)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dividing by 100 turns percentages into fractions: "10,-20" gives offsetX 0.1 and offsetY
     * -0.2.
     */
    public final void parsePositionOffset(JsonValue settings)
    {
        try
        {
            String[] offset = settings.get("positionOffset").asString().split(",");

            offsetX = Float.parseFloat(offset[0])/100;
            offsetY = Float.parseFloat(offset[1])/100;
        }
        catch (Exception e)
        {
            if(Game.isVerboseLogging)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws one rotation per settings object, so every entity created from this set shares it.
     */
    public final void parseRotation(JsonValue settings)
    {
        try
        {
            String[] rotationMonMax = settings.get("rotation").asString().split("_");

            rotationMin = Float.parseFloat(rotationMonMax[0]);
            rotationMax = Float.parseFloat(rotationMonMax[1]);

            rotation = PlatformService.randomFloat(rotationMin,rotationMax);
        }
        catch (Exception e)
        {
            if(Game.isVerboseLogging)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * "50_150" draws a percentage between 50 and 150, giving a scale from 0.5 to 1.5; scaleX and
     * scaleY hold the two bounds, not per-axis values.
     */
    public final void parseScale(JsonValue settings)
    {
        try
        {
            String[] scale = settings.get("scale").asString().split("_");

            float scaleXMonMax[] = new float[]{Float.parseFloat(scale[0]),Float.parseFloat(scale[1])};

            scaleX = scaleXMonMax[0];
            scaleY = scaleXMonMax[1];
            this.scale = PlatformService.randomFloat(scaleX,scaleY)/100;
        }
        catch (Exception e)
        {
            if(Game.isVerboseLogging)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Four comma-separated floats are read in r, g, b, a order; fewer parts throw, and the tint
     * keeps its previous value.
     */
    public final void parseTintColor(JsonValue settings)
    {
        try
        {
            if(settings.get("tintColor") != null)
            {
                String[] tint = settings.get("tintColor").asString().split(",");

                this.tint = new Color(Float.parseFloat(tint[0]),Float.parseFloat(tint[1]),Float.parseFloat(tint[2]),Float.parseFloat(tint[3]));
            }
            else
            {
                this.tint = new Color(255,255,255,255);
            }
        }
        catch (Exception e)
        {
            if(Game.isVerboseLogging)
            {
                e.printStackTrace();
            }
        }
    }
}
