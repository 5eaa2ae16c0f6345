package sybase.isql;
// PLACEHOLDER (helper C replaces)
class TokenMgrError extends Error {
	TokenMgrError( String message ) { super( message ); }
}
