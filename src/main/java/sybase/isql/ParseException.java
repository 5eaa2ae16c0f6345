package sybase.isql;

/**
 * A statement that ISQL itself should run is not written correctly.
 */
class ParseException extends Exception {

	/**
	 * Carries only a message: no cause and no position.
	 */
	ParseException( String message )
	{
		super( message );
	}
}
