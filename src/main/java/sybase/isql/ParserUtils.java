package sybase.isql;
// PLACEHOLDER (helper C replaces)
class ParserUtils {
	static ISQLParser getParser( Object parent, ISQLConnection connection, java.io.Reader reader ) { throw new UnsupportedOperationException(); }
	static java.io.File searchForFile( String name, java.io.File relativeTo ) { throw new UnsupportedOperationException(); }
}
