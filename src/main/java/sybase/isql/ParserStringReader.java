package sybase.isql;

import java.io.StringReader;

/**
 * Statements held in a string, as the parser reads them.
 */
class ParserStringReader extends StringReader {

	/**
	 * Reading starts at the first character of statements.
	 */
	ParserStringReader( String statements )
	{
		super( statements );
	}
}
