package sybase.isql;

/**
 * A string or a comment is still open at the end of the statements.
 */
class TokenMgrError extends Error {

	TokenMgrError( String message )
	{
		super( message );
	}
}
