// Stand-in for the outside com.sybase.util package: loads icons, with a blank placeholder for
// missing art.
package com.sybase.util;

import java.awt.image.BufferedImage;
import java.net.URL;
import javax.swing.ImageIcon;

public class ImageLoader {

	/**
	 * Loads resource name next to class c; when there is none, returns a blank 16x16 icon.
	 */
	public static ImageIcon getImageIcon( Class<?> c, String name, int id )
	{
		URL url = c.getResource(name);
		if( url != null ) {
			return new ImageIcon(url);
		}
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}
}
