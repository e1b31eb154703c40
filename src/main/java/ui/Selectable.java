/*
 * Contract through which TargetSelector filters, positions, sizes, highlights and releases items
 * like TargetMarker.
 */
package ui;

public interface Selectable {
	boolean isSelectable();
	float getDistance();
	float getX();
	float getY();
	void setSelected(boolean isSelected);
	void reset();
	boolean isDisabled();
	void release();
	float getWidth();
	float getHeight();
	void setScale(float scale);
	boolean isHidden();
}
