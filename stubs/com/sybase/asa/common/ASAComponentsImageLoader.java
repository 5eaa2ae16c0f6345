// Stand-in for the outside com.sybase.asa.common package: the components' icons. No art ships
// here, so ImageLoader's blank placeholder is what callers get.
package com.sybase.asa.common;

import com.sybase.util.ImageLoader;
import javax.swing.ImageIcon;

public class ASAComponentsImageLoader {

	public static ImageIcon getImageIcon( String name, int id )
	{
		return ImageLoader.getImageIcon(ASAComponentsImageLoader.class, name, id);
	}
}
