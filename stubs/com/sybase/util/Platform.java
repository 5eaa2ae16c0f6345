// Stand-in for the outside com.sybase.util package: platform checks.
package com.sybase.util;

public class Platform {

	public static boolean isWindows()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	public static void installJREFixes()
	{
	}
}
