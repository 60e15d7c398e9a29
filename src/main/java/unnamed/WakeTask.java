/*
 * Timer task that, each time it fires, wakes one thread, if any, waiting on the lock
 * ResourceUtil.getLock returns for its owner.
 */
package unnamed;

import java.util.TimerTask;

public class WakeTask extends TimerTask
{
	public final ResourceUtil owner;

	public WakeTask(ResourceUtil owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		synchronized (ResourceUtil.getLock(owner))
		{
			ResourceUtil.getLock(owner).notify();
		}
	}
}
