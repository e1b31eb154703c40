package ui;

/**
 * What TargetSelector needs to pick, move between and outline a target.
 */
public interface Selectable {
	boolean isSelectable();
	float getDistance();
	float getX();
	float getY();
	void setSelected(boolean b);
	void reset();
	boolean isDisabled();
	void release();
	float getWidth();
	float getHeight();
	void setScale(float f);
	boolean isHidden();
}
