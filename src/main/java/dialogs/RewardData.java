package dialogs;

/**
 * One option of a TimedDialog: the label on its button and what choosing it does.
 */
public class RewardData {
    public String label;
    public Runnable action;

    public RewardData(String label, Runnable action) {
        this.label = label;
        this.action = action;
    }

    public void activate() {
        action.run();
    }
}
