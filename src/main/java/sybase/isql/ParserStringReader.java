package sybase.isql;
// PLACEHOLDER (helper C replaces)
class ParserStringReader extends java.io.StringReader {
	ParserStringReader( String s ) { super( s ); }
}
