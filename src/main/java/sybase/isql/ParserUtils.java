package sybase.isql;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;

class ParserUtils {

	/**
	 * Returns a parser of all the statements that the reader holds.
	 * @param parent the owner of the parser's dialogs, or null for the connection's frame.
	 */
	static ISQLParser getParser( Object parent, ISQLConnection connection, Reader reader )
	{
		// The whole input is read into one string before parsing. The reader is not closed here.
		StringWriter statements = new StringWriter();
		try {
			reader.transferTo( statements );
		} catch( IOException e ) {
			throw new UncheckedIOException( e );
		}
		return new ISQLParser( parent, connection, statements.toString(), null );
	}

	/**
	 * Returns the file as named, else the file of that name in the folder of relativeTo (a file,
	 * or null); null when there is no such file.
	 */
	static File searchForFile( String name, File relativeTo )
	{
		// A relative name is first tried against the working directory. Only then is it tried
		// beside relativeTo: "b.sql" with relativeTo "/s/a.sql" gives "/s/b.sql".
		File file = new File( name );
		if( !file.isFile() && relativeTo != null ) {
			file = new File( relativeTo.getParentFile(), name );
		}
		return file.isFile() ? file : null;
	}
}
