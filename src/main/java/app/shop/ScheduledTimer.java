/*
 * Shop item that saves its progress immediately after unlocking.
 */
package app.shop;

public class ScheduledTimer extends BaseItem
{
	
	public ScheduledTimer(String itemId, int level)
	{
		super(itemId, level);
	}
	
	@Override
	public void unlock()
	{
		super.unlock();
		saveProgress();
	}
}
