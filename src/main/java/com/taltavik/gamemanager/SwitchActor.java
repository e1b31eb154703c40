package com.taltavik.gamemanager;

/**
 * One entry of a switch's "actorAttributes": the property (key) it changes on the named entity,
 * and the number or text it sends when the switch turns on and off (-999 and "---" send nothing).
 */
public class SwitchActor {
    private String key;
    private String actorName;
    private GameEntity actor;
    private float onValue, offValue;
    /** Set only for actors whose values are not numbers; null sends the number instead. */
    private String onText, offText;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public GameEntity getActor() {
        return actor;
    }

    public void setActor(GameEntity actor) {
        this.actor = actor;
    }

    public float getActivateValue() {
        return onValue;
    }

    public void setOnValue(float onValue) {
        this.onValue = onValue;
    }

    public float getDeactivateValue() {
        return offValue;
    }

    public void setOffValue(float offValue) {
        this.offValue = offValue;
    }

    public String getActivateText() {
        return onText;
    }

    public void setOnText(String onText) {
        this.onText = onText;
    }

    public String getDeactivateText() {
        return offText;
    }

    public void setOffText(String offText) {
        this.offText = offText;
    }
}
