package sybase.isql;

/**
 * Debugging output, for the categories named in the system property isql.debug
 * (separated by commas or spaces).
 */
class Dbg {

	static boolean enabled( String category )
	{
		String categories = System.getProperty( "isql.debug" );
		if( categories != null ) {
			// Separators may repeat, and case is ignored: "sql, IO" enables sql and io.
			for( String name : categories.split( "[,\\s]+" ) ) {
				if( name.equalsIgnoreCase( category ) ) {
					return true;
				}
			}
		}
		return false;
	}

	static void printlnEx( String text )
	{
		System.err.println( text );
	}
}
