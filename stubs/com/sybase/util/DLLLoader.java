// Stand-in for the outside com.sybase.util package: the native library loader. Nothing native
// is loaded here.
package com.sybase.util;

public class DLLLoader {

	public enum UIType { CONSOLE, WINDOWED }

	public static void initialize( UIType uiType )
	{
	}
}
