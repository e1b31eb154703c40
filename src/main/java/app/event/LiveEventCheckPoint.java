/*
 * Holds one checkpoint of a live event stage: its id, display order, goal, reward strings,
 * animation names and an optional puzzle piece, all as public fields set once by a constructor.
 */
package app.event;

public class LiveEventCheckPoint {
    public int checkPointId;
    public int orderIndex;
    public int goal;
    public String[] rewardList;
    public String chestAnim;
    public String rewardScreenAnim;
    public int puzzlePieceId;

    public LiveEventCheckPoint(int checkPointId, int goal, String[] rewardList, String chestAnim,String rewardScreenAnim,int orderIndex, int puzzlePieceId){
        this.checkPointId = checkPointId;
        this.goal = goal;
        this.rewardList = rewardList;
        this.chestAnim = chestAnim;
        this.rewardScreenAnim = rewardScreenAnim;
        this.orderIndex = orderIndex;
        this.puzzlePieceId = puzzlePieceId;
    }

    /**
     * Used where no puzzle piece applies; it passes -1 as the piece id, the same value
     * LiveEventData uses when "puzzlePieceID" is absent.
     */
    public LiveEventCheckPoint(int checkPointId, int goal, String[] rewardList, String chestAnim,String rewardScreenAnim,int orderIndex){
        this(checkPointId, goal, rewardList, chestAnim, rewardScreenAnim, orderIndex, -1);
    }

    @Override
    public String toString() {
        return "LiveEventCheckPoint{" +
                "ID=" + checkPointId +
                ", goal=" + goal +
                '}';
    }
}
