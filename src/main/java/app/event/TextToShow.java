package app.event;

import com.badlogic.gdx.utils.JsonValue;
import app.util.ObjectList;

/*
* A text drawn on a skeleton bone, read from the event json
* text        - the text with its placeholders
* placeToShow - the name of the json node holding the text
* boneName    - the bone the text is drawn on
* */
public class TextToShow {
    public String text;
    public String placeToShow;
    public String boneName;
    public String fullPath;
    public String font;
    public float scale;

    /**
     * text and font must be present. scale defaults to 1.0.
     */
    public TextToShow(JsonValue textJson, JsonValue boneJson, JsonValue parent) {
        placeToShow = parent.name;
        fullPath = buildPath(parent);

        boneName = boneJson.name;
        text = textJson.getString("text");
        font = textJson.getString("font");
        scale = textJson.getFloat("scale", 1.0f);
    }

    @Override
    public String toString() {
        return "TextToShow{" +
                "str='" + text + '\'' +
                ", placeToShow='" + placeToShow + '\'' +
                ", boneName=" + boneName +
                '}';
    }

    /**
     * Collects parent's name and each node the loop reaches, drops the last four entries and one
     * "textToShow", then joins the rest in reverse with '/'. Example: [title, textToShow, panel,
     * r1, r2, r3, r4] becomes "panel/title".
     */
    public final String buildPath(JsonValue parent) {
        //builds the full path by appending all names
        String fullPath = "";
        ObjectList list = new ObjectList();

        while(parent!=null) {
            list.add(parent.name);
            parent = parent.parent();
        }

        // drop the last four names
        for (int i = 0; i < 4; i++) {
            list.removeAt(list.size()-1);
        }
        list.remove("textToShow");


        // join the names from the end of the list, separated with a '/'
        for( int i=list.size()-1;i>=0;i-- ){
            fullPath += (String)list.get( i );
            if(i>0)
                fullPath += "/";
        }

        return fullPath;
    }
}
