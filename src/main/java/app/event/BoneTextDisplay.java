/*
 * Builds text labels for one text key of a live event, grouped by the skeleton bone each is drawn
 * on, and draws them every frame at that bone's world position. The constructor gets the
 * configured texts from the event and resolves their '#' placeholders once, against event and
 * player state. It stores the resulting StringFont lists in boneItems, keyed by Bone. draw walks
 * that map each frame. Only '#timeRemaining' is filled in at draw time, and on copies, so the
 * stored text keeps the placeholder for later frames.
 */
package app.event;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import app.ability.PlayerProfile;
import app.debug.DebugLog;
import app.shop.TimeFormat;
import app.util.ObjectIterator;
import app.util.ObjectList;
import app.util.ObjectMap;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SpriteFont;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Renderer;

import java.util.regex.Matcher;

public class BoneTextDisplay {

    /**
     * Values are kept in the order the texts appear in textsToShow, so every text aimed at one
     * bone is centered and drawn as one group.
     */
    public ObjectMap boneItems; // Bone -> ObjectList of StringFont
    public final LiveEvent event;
    /**
     * Must be non-null whenever a configured text contains '#checkpointTarget', because that
     * placeholder takes its value from this checkpoint's goal.
     */
    public final LiveEventCheckPoint rewardData;
    public final ObjectList textsToShow; // texts configured for the text key
    public final String textKey;

    /**
     * Participation variant: no checkpoint reward, so rewardData stays null.
     */
    public BoneTextDisplay(LiveEvent event, String textKey, Renderer skeleton) {
        this(null, event, textKey, skeleton);
    }

    /*
     * @params reward is null if this is used for showing participation messages
     * */
    public BoneTextDisplay(LiveEventCheckPoint reward, LiveEvent event, String textKey, Renderer skeleton) {

        this.textKey = textKey;
        this.rewardData = reward;
        // Created before addTexts runs, because addTexts fills it.
        boneItems = new ObjectMap();
         this.event = event;
        // May be null or empty; addTexts then adds nothing and draw iterates an empty map.
        textsToShow = event.getRewardsByType(textKey);

        addTexts(event, textsToShow, skeleton);
    }

    /*
     * Groups the texts to show by the bone they are drawn on
     * */
    public final void addTexts(LiveEvent event, ObjectList textsToShow, Renderer skeleton) {
        if(textsToShow==null || textsToShow.size() <= 0) return;

        for (int i = 0; i < textsToShow.size(); i++) {
            TextToShow t = (TextToShow) textsToShow.get(i);
            // Placeholders are resolved here, once per display, so progress, names and levels stay
            // fixed until a new display is built; '#timeRemaining' matches none of the cases in
            // resolvePlaceholders and survives for applyTimeRemaining.
            String str = resolvePlaceholders(t.text, event);

            // A text whose bone name is not in this skeleton is logged and skipped, so it never
            // shows on screen.
            Bone b = skeleton.spineSkeleton.findBone(t.boneName);
            if(b == null) {
                DebugLog.log("TEXT TO SHOW BONE NOT FOUND: "+t.boneName);
                continue; // skip the text if the bone is not available
            }

            // Both branches build the same StringFont; the first appends to the bone's existing
            // list, the second starts a list. setSpacing runs after the constructor has cached the
            // width with spacing 1, and it does not recompute that width.
            if (boneItems.containsKey(b)) {
                ObjectList list = (ObjectList) boneItems.get(b);
                SpriteFont f = LiveEventManager2.getEventImage(event, t.font);
                StringFont stringFont = new StringFont(f, str);
                stringFont.setSpacing(t.scale);
                list.add(stringFont);
            } else {
                SpriteFont f = LiveEventManager2.getEventImage(event, t.font);
                StringFont stringFont = new StringFont(f, str);
                stringFont.setSpacing(t.scale);
                ObjectList textObjectList = new ObjectList();
                textObjectList.add(stringFont);
                boneItems.put(b, textObjectList);
            }
        }
    }

    /**
     * Returns the first configured text whose boneName equals the bone's data name, or null. With
     * several texts on one bone, only the first is found. draw uses it only for the debug bounds
     * overlay.
     */
    public final TextToShow findText(Bone b) {
        for (int i = 0; textsToShow != null && i < textsToShow.size(); i++) {
            TextToShow t = (TextToShow) textsToShow.get(i);
            if(t.boneName.equals(b.getData().getName())) {
                return t;
            }
        }
        return null;
    }

    /*
    * Draws the string aligned to the specified bone
    * */
    public  void draw(PolygonSpriteBatch spriteBatch, float scale) {
        if(boneItems==null) return;
        // The sign is dropped before it scales the group. Example: scale -1 on a bone with world X
        // scale 0.5 gives 1 × 0.5 = 0.5.
        scale = Math.abs(scale);

        ObjectIterator iterator = boneItems.keys();
        while (iterator.hasNext()) {
            Bone b = (Bone)iterator.next();
            ObjectList textObjectList = (ObjectList) boneItems.get(b);

            // Debug mode shows each bone's configured json path in place of its texts, and skips
            // the real texts for that bone.
            if (DebugLog.showTextBounds) {
                TextToShow t = findText(b);
                if(t!=null) {
                    Bitmap.drawTextCenteredColored(spriteBatch, t.fullPath, b.getWorldX(), b.getWorldY(), Point.DEFAULT, 0.8F, 1, 200, 32);
                }
                continue;
            }

            // Returns either the stored list untouched or a fresh list holding substituted copies,
            // so the map never loses its placeholder.
            textObjectList = applyTimeRemaining(textObjectList);

            SpriteFont.centerSprites(textObjectList, scale * b.getWorldScaleX());
            SpriteFont.drawSprites(spriteBatch, textObjectList, b.getWorldX(), b.getWorldY());
        }
    }

    /**
     * Each known placeholder is checked in a fixed order and every occurrence is replaced with
     * replaceAll. Values therefore go in as regex replacement strings; only '#playerName' is
     * quoted, so '$' or '\' in a player name stay literal. A string without '#' is returned at
     * once.
     */
    public String resolvePlaceholders(String string, LiveEvent event) {

        if(!string.contains("#")) return string;

        String sub;
        if(string.contains("#objectiveTarget")) {
            sub = ""+event.getTargetValue(!event.config.relativeProgress);
            string = string.replaceAll("#objectiveTarget", sub);
        }

        // replace #objectiveStartLevel with current level minus the objective progress
        if(string.contains("#objectiveStartLevel")) {
            // Example: latest cleared level 40 with event progress 12 gives a start level of 28.
            sub = ""+(LevelManager.getLatestClearedLevel()-event.getProgress());
            string = string.replaceAll("#objectiveStartLevel", sub);
        }

        // replace #currentStage with current stage
        if(string.contains("#currentStage")) {
            sub = ""+event.stage;
            string = string.replaceAll("#currentStage", sub);
        }

        if(string.contains("#coinSymbol")) {
            string = string.replaceAll("#coinSymbol", "~");
        }

        if(string.contains("#checkpointTarget")) {
            // Shows the checkpoint goal as is, except for clearLevel tasks in absolute progress
            // mode, where it becomes an absolute level. Example: goal 10, cleared level 40,
            // progress 12 → start 28 → shows 38.
            String type = event.getCurrentTask()[0];
            int reward = rewardData.goal;
            int currentLevel = LevelManager.getLatestClearedLevel();
            int startLevel = currentLevel - event.getProgress();

            sub = ""+reward;
            if(type.equals("clearLevel") && !event.config.relativeProgress) sub = ""+(reward+startLevel);
            string = string.replaceAll("#checkpointTarget", sub);
        }


        if(string.contains("#playerProgress")) {
            String type = event.getCurrentTask()[0];
            int progress = event.getProgress();
            sub = ""+progress;
            // PuzzleEvent shows "progress/target", such as "3/8". clearLevel in absolute mode
            // shows the latest cleared level. Any other case shows raw progress.
            if("PuzzleEvent".equals(event.config.type)) sub = progress+"/"+event.getTargetValue(false);
            else if(type.equals("clearLevel") && !event.config.relativeProgress) sub = ""+(LevelManager.getLatestClearedLevel());
            string = string.replaceAll("#playerProgress", sub);
        }

        // The else-if chain replaces at most one of '#AIProgress1'..'#AIProgress4' per string: the
        // first one present whose opponent index exists. If no opponent exists at that index, the
        // later indices are still tried, and an unmatched placeholder stays in the text.
        if(string.contains("#AIProgress") && event.enemyProgress!=null){
            String type = event.getCurrentTask()[0];
            int startLevel = event.levelsPlayedAtStartOfEvent;
            if(string.contains("#AIProgress1") && event.enemyProgress.size()>0) {
                // Opponent progress is truncated to int. In absolute clearLevel mode it is added
                // to levelsPlayedAtStartOfEvent: start 28 plus progress 5 shows 33.
                int progress = (int) ((LiveEventPlayer)event.enemyProgress.get(0)).getProgress();
                sub = ""+progress;
                if("PuzzleEvent".equals(event.config.type)) sub = progress+"/"+event.getTargetValue(false);
                else if(type.equals("clearLevel") && !event.config.relativeProgress) sub = ""+(startLevel+progress);
                string = string.replaceAll("#AIProgress1", sub);
            } else if(string.contains("#AIProgress2") && event.enemyProgress.size()>1) {
                int progress = (int) ((LiveEventPlayer)event.enemyProgress.get(1)).getProgress();
                sub = ""+progress;
                if("PuzzleEvent".equals(event.config.type)) sub = progress+"/"+event.getTargetValue(false);
                else if(type.equals("clearLevel") && !event.config.relativeProgress) sub = ""+(startLevel+progress);
                string = string.replaceAll("#AIProgress2", sub);
            } else if(string.contains("#AIProgress3") && event.enemyProgress.size()>2) {
                int progress = (int) ((LiveEventPlayer)event.enemyProgress.get(2)).getProgress();
                sub = ""+progress;
                if("PuzzleEvent".equals(event.config.type)) sub = progress+"/"+event.getTargetValue(false);
                else if(type.equals("clearLevel") && !event.config.relativeProgress) sub = ""+(startLevel+progress);
                string = string.replaceAll("#AIProgress3", sub);
            } else if(string.contains("#AIProgress4") && event.enemyProgress.size()>3) {
                int progress = (int) ((LiveEventPlayer)event.enemyProgress.get(3)).getProgress();
                sub = ""+progress;
                if("PuzzleEvent".equals(event.config.type)) sub = progress+"/"+event.getTargetValue(false);
                else if(type.equals("clearLevel") && !event.config.relativeProgress) sub = ""+(startLevel+progress);
                string = string.replaceAll("#AIProgress4", sub);
            }
        }

        if(string.contains("#playerName")){
            sub = PlayerProfile.getDefaultPlayerName();
            string = string.replaceAll("#playerName", Matcher.quoteReplacement(sub));
        }

        // Like the progress case, only one '#AIName' index is replaced per string, and the
        // opponent's name goes in without quoting.
        if(string.contains("#AIName") && event.enemyProgress!=null){
            if(string.contains("#AIName1") && event.enemyProgress.size()>0) {
                string = string.replaceAll("#AIName1", ((LiveEventPlayer)event.enemyProgress.get(0)).getUserName());
            } else if(string.contains("#AIName2") && event.enemyProgress.size()>1) {
                string = string.replaceAll("#AIName2", ((LiveEventPlayer)event.enemyProgress.get(1)).getUserName());
            } else if(string.contains("#AIName3") && event.enemyProgress.size()>2) {
                string = string.replaceAll("#AIName3", ((LiveEventPlayer)event.enemyProgress.get(2)).getUserName());
            } else if(string.contains("#AIName4") && event.enemyProgress.size()>3) {
                string = string.replaceAll("#AIName4", ((LiveEventPlayer)event.enemyProgress.get(3)).getUserName());
            }
        }

        // args[0] is the task type and args[1] a numeric cost; parseInt throws if the cost is not
        // a number. A null args array empties the whole string, not just the placeholder. An
        // unrecognised type replaces the placeholder with an empty string.
        if(string.contains("#entryFee")){
            String[] args = event.getCurrentTaskArgs();
            // now we only need the task type and its cost
            if(args == null) return "";
            String type = args[0];
            int cost = Integer.parseInt(args[1]);
            String entryFee = "";
            if(type.equals("coins")) {
                entryFee = "~"+cost;
            } else if(type.equals("clearLevel")) {
                // Example: 28 levels played at event start plus cost 5 shows 33.
                entryFee = ""+(event.levelsPlayedAtStartOfEvent+ cost);
            } else if(type.equals("unlockLevel")) {
                entryFee = "Level "+cost;
            }
            sub = entryFee;
            string = string.replaceAll("#entryFee", sub);
        }

        return string;
    }

    /**
     * Called on every frame for every bone. A first pass checks for the placeholder, so the common
     * case returns the same list without allocating. Otherwise a new list is built with
     * substituted copies, and entries without the placeholder are shared.
     */
    public final ObjectList applyTimeRemaining(ObjectList list) {

        boolean found = false;

        for (int i = 0; i < list.size(); i++) {
            StringFont stringFont = (StringFont) list.get(i);
            if(stringFont.text.contains("#timeRemaining")) {
                found = true;
                break;
            }
        }

        if(!found) return list;

        ObjectList listCopy = new ObjectList();

        for (int i = 0; i < list.size(); i++) {
            StringFont s = (StringFont) list.get(i);
            if(s.text.contains("#timeRemaining")) {
                // The stored entry is copied so it keeps '#timeRemaining' for the next frame;
                // setText then recomputes the cached width for the new text.
                StringFont copy = new StringFont(s);
                String sub = ""+s.text;
                // A negative remaining time empties the text; zero still shows the formatted zero
                // duration.
                if(event.getTimeRemaining() >= 0) {
                    long seconds = event.getTimeRemaining();

                    sub = sub.replaceAll("#timeRemaining", TimeFormat.formatShortDuration(seconds));
                } else {
                    sub = ""; // hide the text once the time has run out
                }

                copy.setText(sub);
                listCopy.add(copy);
            } else {
                listCopy.add(s);
            }
        }

        return listCopy;
    }
}
