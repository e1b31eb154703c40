/*
 * Holds one configured text entry read from JSON: target bone, text template, font name and scale,
 * plus a slash-joined path locating the entry in the configuration tree, which TextBlock shows in
 * debug mode.
 */
package com.taltavik.newgameproject.liveevents;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.ArrayList;

public class TextToShow {
    public String placeToShow;
    public String placePath;
    public String boneName;
    public String text;
    public String fontName;
    public float scale;

    /**
     * The place and bone are JSON keys, taken from their names; scale defaults to 1.
     */
    public TextToShow(JsonValue valueToShow, JsonValue boneName, JsonValue place) {
        placeToShow = place.name;
        placePath = buildPlacePath(place);
        this.boneName = boneName.name;
        text = valueToShow.getString("text");
        fontName = valueToShow.getString("font");
        scale = valueToShow.getFloat("scale", 1f);
    }

    public final String buildPlacePath(JsonValue place) {
        ArrayList<String> parts = new ArrayList<>();
        JsonValue current = place;
        String path = "";
        // Collects names from place up to the root, leaf first; the four outermost are dropped,
        // one "textToShow" removed, and the rest joined root-first, e.g. p, textToShow, s, r1, r2,
        // r3, r4 gives "s/p".
        for (; current != null; current = current.parent()) {
            parts.add(current.name);
        }
        for (int i = 0; i < 4; i++) {
            parts.removeAt(parts.size() - 1);
        }
        parts.remove("textToShow");

        for (int i = parts.size() - 1; i >= 0; i--) {
            path += parts.get(i);
            if (i > 0) {
                path += "/";
            }
        }
        return path;
    }

    @Override
    public String toString() {
        return "TextToShow{" +
                "str='" + text + '\'' +
                ", placeToShow='" + placeToShow + '\'' +
                ", boneName=" + boneName +
                '}';
    }
}
