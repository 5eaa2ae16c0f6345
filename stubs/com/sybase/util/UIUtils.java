// Stand-in for the outside com.sybase.util package: colour and locale helpers.
package com.sybase.util;

import java.awt.Color;
import java.util.Locale;

public class UIUtils {

	/**
	 * Mixes two colours: f = 0 gives a, f = 1 gives b.
	 */
	public static Color tint( Color a, Color b, float f )
	{
		return new Color(mix(a.getRed(), b.getRed(), f), mix(a.getGreen(), b.getGreen(), f),
				mix(a.getBlue(), b.getBlue(), f), mix(a.getAlpha(), b.getAlpha(), f));
	}

	private static int mix( int a, int b, float f )
	{
		return Math.round(a + (b - a) * f);
	}

	/**
	 * Sets the default locale from a code such as "en" or "zh_CN"; null or blank keeps it.
	 */
	public static void setLocale( String code )
	{
		if( code == null || code.trim().isEmpty() ) {
			return;
		}
		String[] parts = code.trim().split("[_-]", 3);
		Locale.setDefault(new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : ""));
	}

	/**
	 * Returns the environment variable's value; there is no registry to fall back on here.
	 */
	public static String getLanguageCode( String envVar, String registryKey )
	{
		return System.getenv(envVar);
	}
}
