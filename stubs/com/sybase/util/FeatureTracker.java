// Stand-in for the outside com.sybase.util package: usage telemetry. Counts are kept in memory
// only; nothing is written or sent.
package com.sybase.util;

import java.util.HashMap;
import java.util.Map;

public class FeatureTracker {

	private static final Map<String, Integer> _counts = new HashMap<String, Integer>();

	public static void trackApplicationLaunch( String application, int major, int minor, int patch, int build )
	{
		increment(application + ".launch." + major + "." + minor + "." + patch + "." + build);
	}

	public static synchronized void increment( String feature )
	{
		_counts.merge(feature, 1, Integer::sum);
	}

	/**
	 * The parts are joined with '.' into one feature name.
	 */
	public static void increment( String[] featureParts )
	{
		increment(String.join(".", featureParts));
	}

	public static void autosubmit()
	{
	}

	public static void save()
	{
	}
}
