/*
 * Looks texts up by key in a named resource bundle for the default locale; the formatted form
 * fills the {0}, {1} placeholders through MessageFormat.
 */
package sybase.isql;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads ISQL's texts from its resource bundles.
 */
public class ISQLResource {

	public static String getISQLString( String bundleName, String key )
	{
		return ResourceBundle.getBundle( bundleName ).getString( key );
	}

	public static String getFormattedString( String bundleName, String key, Object... arguments )
	{
		return MessageFormat.format( getISQLString( bundleName, key ), arguments );
	}
}
