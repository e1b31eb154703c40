/*
 * Holds one checkpoint of a live-event stage: its id, progress goal, reward strings, two animation
 * names, an order index and a puzzle-piece id. LiveEventData creates these while parsing stages.
 */
package com.taltavik.newgameproject.liveevents;

public class LiveEventCheckPoint {
    public int id, goal;
    public String[] rewards;
    public String chestAnim;
    public String rewardScreenAnim;
    public int orderIndex;
    public int puzzlePieceId;


    public LiveEventCheckPoint(int id, int goal, String[] rewards, String chestAnim,String rewardScreenAnim,  int order) {
        this.id=id;
        this.goal=goal;
        this.rewards=rewards;
        this.chestAnim =chestAnim;
        this.rewardScreenAnim=rewardScreenAnim;
        this.orderIndex=order;
        // -1 means no puzzle piece is attached; the seven-argument constructor takes an explicit
        // piece id instead.
        this.puzzlePieceId = -1;
    }

    public LiveEventCheckPoint(int id, int goal, String[] rewards, String chestAnim,String rewardScreenAnim,  int order, int pieceId) {
        this.id=id;
        this.goal=goal;
        this.rewards=rewards;
        this.chestAnim =chestAnim;
        this.rewardScreenAnim=rewardScreenAnim;
        this.orderIndex=order;
        this.puzzlePieceId = pieceId;
    }


    @Override
    public String toString() {
        return "LiveEventCheckPoint{" +
                "ID=" + id +
                ", goal=" + goal +
                '}';
    }
}
