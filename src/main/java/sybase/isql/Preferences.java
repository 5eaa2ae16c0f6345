package sybase.isql;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's settings, kept in a properties file in the home directory.
 */
class Preferences {

	/**
	 * Reads the file; a missing or unreadable file leaves no settings.
	 */
	static synchronized void load()
	{
		// Cleared first so settings dropped from the file do not survive a reload.
		_properties.clear();
		File file = getFile();
		if( file.isFile() ) {
			try( InputStream in = new FileInputStream( file ) ) {
				_properties.load( in );
			} catch( IOException e ) {
				Dbg.printlnEx( "Could not read " + file + ": " + e );
			}
		}
	}

	static synchronized void save()
	{
		File file = getFile();
		// Rewrites the whole file from memory. A write failure is only logged, and the settings
		// stay in memory.
		try( OutputStream out = new FileOutputStream( file ) ) {
			_properties.store( out, null );
		} catch( IOException e ) {
			Dbg.printlnEx( "Could not write " + file + ": " + e );
		}
	}

	static synchronized String getString( String key )
	{
		return _properties.getProperty( key );
	}

	static boolean getBoolean( String key )
	{
		// True only for "true" in any case; unset gives false.
		return Boolean.parseBoolean( getString( key ) );
	}

	/**
	 * A null value removes the setting.
	 */
	static synchronized void setString( String key, String value )
	{
		if( value == null ) {
			_properties.remove( key );
		} else {
			_properties.setProperty( key, value );
		}
	}

	private static File getFile()
	{
		// For example "<user.home>/.isql.properties"; keys inside are plugin-prefixed, such as
		// "ASA.truncationLength".
		return new File( System.getProperty( "user.home" ), ".isql.properties" );
	}

	private static final Properties _properties = new Properties();
}
