// Stand-in for the outside com.sybase.util package: counts running application instances.
package com.sybase.util;

/**
 * Counts started and stopped instances. An embedding application may subclass it to act on
 * the count.
 */
public class AppCounter {

	protected int count = 0;

	public void AppStarted()
	{
		count++;
	}

	public void AppStopped()
	{
		count--;
	}
}
