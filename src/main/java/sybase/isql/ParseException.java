package sybase.isql;
// PLACEHOLDER (helper C replaces)
class ParseException extends Exception {
	ParseException( String message ) { super( message ); }
}
