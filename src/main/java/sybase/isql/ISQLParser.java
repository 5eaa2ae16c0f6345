/*
 * Runs a script one statement at a time. nextStatement scans characters: it keeps quoted text
 * whole, drops comments and stops at a terminator. execute splits the statement into words and
 * dispatches the ISQL commands to the isql class; anything else goes to JDBC through executeSQL.
 * The parser's current connection can change mid-script through CONNECT, SET CONNECTION and nested
 * READ parsers, which hand their final connection back. Each failure goes through failed, which
 * continues, stops by throwing UserAbortedParsingError, or exits, as the on-error action says.
 */
package sybase.isql;

import com.sybase.logon.AbstractConnectionInfo;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Splits statements apart and runs them: the ISQL statements here, the others through JDBC.
 * A statement ends with ';' outside strings and comments, or before a line holding only "go".
 */
class ISQLParser {

	/**
	 * The parent is the owner of the on-error dialog (null falls back to the connection's frame);
	 * file is passed to ParserUtils.searchForFile when READ resolves a name.
	 */
	ISQLParser( Object parent, ISQLConnection connection, String text, File file )
	{
		_parent = parent;
		_connection = connection;
		_text = text;
		_file = file;
	}

	/**
	 * @param resultsProcessor shows the result sets; null for a new ResultsProcessor.
	 */
	void setResultsProcessor( ResultsProcessor resultsProcessor )
	{
		_resultsProcessor = resultsProcessor;
	}

	/**
	 * Runs the statements one by one on the connection, which CONNECT and SET CONNECTION may
	 * replace. A failed statement is reported, then isql.options.defaultOnErrorAction decides.
	 * @throws TokenMgrError when a string or comment is left open
	 * @throws UserAbortedParsingError when the statements stop before their end
	 */
	void parse( ISQLConnection connection, boolean quiet ) throws ParseException
	{
		// _position is never reset, so a second parse call on the same parser finds no statements
		// left.
		_connection = connection;
		_quiet = quiet;
		try {
			for( String statement; ( statement = nextStatement() ) != null; ) {
				// Empty statements, as from ";;" or a lone comment, are skipped, so execute always
				// gets at least one word.
				if( statement.isEmpty() ) {
					continue;
				}
				try {
					// False means the reason was already written, so failed gets null and does not
					// write it again.
					if( !execute( statement ) ) {
						failed( null );
					}
				} catch( SQLException e ) {
					failed( isql.formatSQLExceptionMessage( e ) );
				} catch( ParseException e ) {
					failed( e.getMessage() );
				}
			}
		} catch( TokenMgrError e ) {
			// An open string or comment ends the whole parse: EXIT_FAIL is set unless an earlier
			// statement set another code, and the error is rethrown to the caller.
			if( isql.returnCode == isql.EXIT_OK ) {
				isql.returnCode = isql.EXIT_FAIL;
			}
			throw e;
		}
	}

	/**
	 * Returns true when the text holds statements and ends with a complete one.
	 */
	static boolean isComplete( String text )
	{
		// A scan-only parser with no connection or file; nothing executes.
		ISQLParser parser = new ISQLParser( null, null, text, null );
		try {
			while( parser.nextStatement() != null ) {
			}
			// Only the last statement returned counts: "select 1; select 2" is incomplete, while
			// "select 1;\n" is complete, because the blank remainder returns null without touching
			// the flag. Empty text gives false.
			return parser._terminated;
		} catch( TokenMgrError e ) {
			// An open string or comment means more lines are needed, so the console keeps
			// buffering.
			return false;
		}
	}

	/**
	 * Returns the next statement, trimmed and without comments ("" for an empty one), or null at
	 * the end of the text.
	 */
	private String nextStatement()
	{
		StringBuilder statement = new StringBuilder();
		int length = _text.length();
		while( _position < length ) {
			char c = _text.charAt( _position );
			// A go line counts only at a line start, and the whole trimmed line must equal go in
			// any case, so "go 5" or a go inside a line does not end a statement.
			boolean goLine = ( _position == 0 || _text.charAt( _position - 1 ) == '\n' ) && _text.substring( _position, lineEnd() ).trim().equalsIgnoreCase( "go" );
			if( goLine || c == ';' ) {
				// A go line is consumed together with its newline; a semicolon is consumed alone.
				_position = goLine ? lineEnd() + 1 : _position + 1;
				_terminated = true;
				return statement.toString().trim();
			}
			int end;
			// Quoted text is copied whole, so ';' or '--' inside 'a;b' neither ends nor cuts the
			// statement; 'it''s' scans as two adjacent strings and is still copied intact.
			if( c == '\'' || c == '"' ) {
				end = _text.indexOf( c, _position + 1 );
				if( end < 0 ) {
					throw unterminated( "UnterminatedString" );
				}
				statement.append( _text, _position, end + 1 );
				_position = end + 1;
			} else if( _text.startsWith( "--", _position ) || _text.startsWith( "//", _position ) ) {
				// The comment is dropped up to, but not including, its newline, so a go on the
				// next line still starts at a line start.
				_position = lineEnd();
			} else if( _text.startsWith( "/*", _position ) ) {
				end = _text.indexOf( "*/", _position + 2 );
				if( end < 0 ) {
					throw unterminated( "UnterminatedComment" );
				}
				statement.append( ' ' );
				_position = end + 2;
			} else {
				statement.append( c );
				++_position;
			}
		}
		// Text after the last terminator is returned as an unterminated statement; if only
		// whitespace or comments remain, null ends the scan.
		String rest = statement.toString().trim();
		if( rest.isEmpty() ) {
			return null;
		}
		_terminated = false;
		return rest;
	}

	private int lineEnd()
	{
		int end = _text.indexOf( '\n', _position );
		return ( end < 0 ) ? _text.length() : end;
	}

	private TokenMgrError unterminated( String key )
	{
		// Counts the lines up to the opening; the -1 limit keeps the trailing empty piece, so the
		// text "a\nb\n" before it gives 3, the line the opening is on.
		int line = _text.substring( 0, _position ).split( "\n", -1 ).length;
		return new TokenMgrError( ISQLResource.getFormattedString( ErrorMessages.getName(), key, line ) );
	}

	/**
	 * Returns false when the statement failed and the reason has been written.
	 */
	private boolean execute( String text ) throws SQLException, ParseException
	{
		List<String> words = new ArrayList<String>();
		// WORD keeps a quoted or bracketed run as one word, so CONNECT USING 'uid=a;pwd=b' AS x
		// gives five words.
		Matcher matcher = WORD.matcher( text );
		while( matcher.find() ) {
			words.add( matcher.group() );
		}
		int count = words.size();
		String kind = words.get( 0 ).toUpperCase();
		// Two-word commands are matched on the first two words in upper case; any other pair falls
		// back to the first word, so SET OPTION reaches the default SQL branch.
		String pair = ( count > 1 ) ? kind + " " + words.get( 1 ).toUpperCase() : kind;
		if( pair.equals( "SET CONNECTION" ) || pair.equals( "START LOGGING" ) || pair.equals( "STOP LOGGING" ) ) {
			kind = pair;
		}
		switch( kind ) {
			case "CONNECT": {
				String using = null;
				String name = null;
				int i = 1;
				// USING must come before AS, each with one argument; check rejects leftovers, so
				// CONNECT AS x USING 'y' fails with BadISQLStatement.
				if( i + 1 < count && words.get( i ).equalsIgnoreCase( "USING" ) ) {
					using = unquote( words.get( i + 1 ) );
					i += 2;
				}
				if( i + 1 < count && words.get( i ).equalsIgnoreCase( "AS" ) ) {
					name = unquote( words.get( i + 1 ) );
					i += 2;
				}
				check( i == count, text );
				// Under -x or -n the statement is only validated; otherwise the result of connect
				// decides whether it succeeded.
				return !acts( text ) || connect( using, name );
			}
			case "DISCONNECT": {
				check( count <= 2, text );
				if( acts( text ) ) {
					// Without an argument the current connection is closed.
					String name = ( count == 2 ) ? unquote( words.get( 1 ) ) : "CURRENT";
					if( name.equalsIgnoreCase( "ALL" ) ) {
						isql.closeAllConnections();
					} else if( name.equalsIgnoreCase( "CURRENT" ) ) {
						isql.closeConnection( _connection );
					} else {
						isql.closeNamedConnection( name );
					}
				}
				return true;
			}
			case "SET CONNECTION": {
				check( count == 3, text );
				String name = unquote( words.get( 2 ) );
				if( acts( text ) ) {
					// An unknown name fails as a ParseException, which parse reports through
					// failed.
					if( !isql.activateNamedConnection( name ) ) {
						throw new ParseException( ISQLResource.getFormattedString( ErrorMessages.getName(), "UnknownConnection", name ) );
					}
					// The parser follows the front end to the same connection, so later statements
					// run on it.
					_connection = isql.findNamedConnection( name );
				}
				return true;
			}
			case "START LOGGING":
				check( count == 3, text );
				// startLogging writes its own reason on failure, so false here leads failed to
				// write nothing more.
				return !acts( text ) || isql.startLogging( _connection, unquote( words.get( 2 ) ) );
			case "STOP LOGGING":
				check( count == 2, text );
				if( acts( text ) ) {
					isql.stopLogging( _connection );
				}
				return true;
			case "CLEAR":
				check( count == 1, text );
				if( acts( text ) ) {
					isql.clear( _connection );
				}
				return true;
			case "HELP":
				if( acts( text ) ) {
					// The topic is the raw text after the four letters of HELP, so HELP 104 asks
					// for topic 104.
					isql.help( _connection, ( count > 1 ) ? text.substring( 4 ).trim() : null );
				}
				return true;
			case "EXIT":
			case "QUIT":
			case "BYE":
				// The code must have 1 to 9 digits, which keeps Integer.parseInt within int range:
				// 999999999 fits.
				check( count == 1 || count == 2 && words.get( 1 ).matches( "\\d{1,9}" ), text );
				if( acts( text ) ) {
					isql.returnCode = ( count == 2 ) ? Integer.parseInt( words.get( 1 ) ) : isql.EXIT_OK;
					exit();
				}
				return true;
			case "READ": {
				int i = 1;
				String encoding = null;
				// ENCODING is taken as a keyword only when a file name follows its value; READ
				// ENCODING x reads a file named ENCODING with the parameter x.
				if( count > 3 && words.get( 1 ).equalsIgnoreCase( "ENCODING" ) ) {
					encoding = unquote( words.get( 2 ) );
					i = 3;
				}
				check( i < count, text );
				List<String> parameters = new ArrayList<String>();
				// Each word after the file name becomes a parameter, unquoted, numbered {1}, {2}
				// and so on in order.
				for( String word : words.subList( i + 1, count ) ) {
					parameters.add( unquote( word ) );
				}
				return !acts( text ) || read( unquote( words.get( i ) ), encoding, parameters );
			}
			default:
				return !acts( text ) || executeSQL( text );
		}
	}

	private static void check( boolean valid, String text ) throws ParseException
	{
		if( !valid ) {
			throw new ParseException( ISQLResource.getFormattedString( ErrorMessages.getName(), "BadISQLStatement", text ) );
		}
	}

	private static String unquote( String word )
	{
		return word.matches( "(?s)'.*'|\".*\"|\\[.*\\]" ) ? word.substring( 1, word.length() - 1 ) : word;
	}

	/**
	 * Returns false under -x and -n, when nothing runs; else logs the statement and, under
	 * -d1, shows it.
	 */
	private boolean acts( String text )
	{
		if( isql.options.checkSyntaxOnly || isql.options.noExecute ) {
			return false;
		}
		if( isql.options.userDebuggingLevel == 1 ) {
			isql.getIO( _connection ).writeln( text, 0 );
		}
		isql.log( _connection, text );
		return true;
	}

	private boolean connect( String using, String name )
	{
		ISQLConnectionImpl current = (ISQLConnectionImpl)_connection;
		ISQLPlugin plugin = current.getPlugin();
		// Starting from the current plugin and information means CONNECT without USING reconnects
		// with them.
		AbstractConnectionInfo connectionInfo = current.getConnectionInfo();
		if( using != null ) {
			// The first plugin that accepts the string with strong affinity is used; if none
			// accepts it, the current plugin and information stay.
			for( ISQLPlugin candidate : PluginMgr.getPluginList() ) {
				AbstractConnectionInfo candidateInfo = candidate.getConnectionInfoFromCommandLineOptions( new String[] { "-c", using }, ISQLPlugin.CommandLineOptionAffinity.STRONG );
				if( candidateInfo != null ) {
					plugin = candidate;
					connectionInfo = candidateInfo;
					break;
				}
			}
		}
		// An unconnected current connection is reused in place and takes the AS name; a connected
		// one is left open while a new connection becomes current.
		if( !current.isConnected() ) {
			current.setName( name );
			return isql.connect( current, plugin, connectionInfo, false, false, null );
		}
		ISQLConnectionImpl connection = new ISQLConnectionImpl( plugin, connectionInfo );
		connection.setName( name );
		if( !isql.connect( connection, plugin, connectionInfo, false, false, null ) ) {
			return false;
		}
		// The window and the parser switch only after a successful connect; on failure the old
		// connection stays current.
		isql.changeWindowConnection( current, connection );
		_connection = connection;
		return true;
	}

	private boolean read( String name, String encoding, List<String> parameters ) throws ParseException
	{
		File file = ParserUtils.searchForFile( name, _file );
		if( file == null ) {
			// A null from searchForFile means there is no such file; fileError sets
			// EXIT_FILE_ERROR.
			return fileError( ISQLResource.getFormattedString( ErrorMessages.getName(), "FileDoesNotExist", name ) );
		}
		String script;
		try {
			// Without ENCODING the default charset is used; an unknown charset name throws an
			// IllegalArgumentException, which is reported like a read error.
			script = Files.readString( file.toPath(), ( encoding != null ) ? Charset.forName( encoding ) : Charset.defaultCharset() );
		} catch( IOException | IllegalArgumentException e ) {
			return fileError( ISQLResource.getFormattedString( ErrorMessages.getName(), "CouldNotReadFile", name, e ) );
		}
		for( int i = 0; i < parameters.size(); ++i ) {
			// Plain text substitution: with parameters a and b, "{1}{2}" becomes "ab", and
			// placeholders beyond the given count stay as written.
			script = script.replace( "{" + ( i + 1 ) + "}", parameters.get( i ) );
		}
		// The nested parser shares this parser's parent, results processor and quiet setting; a
		// stop or exit inside it propagates out as UserAbortedParsingError.
		ISQLParser parser = new ISQLParser( _parent, _connection, script, file );
		parser._resultsProcessor = _resultsProcessor;
		parser.parse( _connection, _quiet );
		// A CONNECT or SET CONNECTION inside the file changes the connection this script continues
		// with.
		_connection = parser._connection;
		return true;
	}

	private boolean fileError( String message )
	{
		isql.returnCode = isql.EXIT_FILE_ERROR;
		isql.getIO( _connection ).writeln( message, 2 );
		return false;
	}

	private boolean executeSQL( String text ) throws SQLException
	{
		// False makes the statement count as failed, with no message written here.
		if( !isql.ensureConnected( _connection ) ) {
			return false;
		}
		ISQLConnectionImpl connection = (ISQLConnectionImpl)_connection;
		IO io = isql.getIO( connection );
		// A processor given through setResultsProcessor is shared; otherwise each statement gets a
		// new one.
		ResultsProcessor processor = ( _resultsProcessor != null ) ? _resultsProcessor : new ResultsProcessor();
		try( Statement statement = connection.getJDBCConnection().createStatement() ) {
			boolean isResultSet = statement.execute( text );
			int updateCount = 0;
			// Each step is either a result set or an update count, and the loop ends only when
			// getMoreResults is false and getUpdateCount returns -1; the assignment runs only when
			// isResultSet is false.
			while( isResultSet || ( updateCount = statement.getUpdateCount() ) != -1 ) {
				if( isResultSet ) {
					processor.process( statement.getResultSet(), io, connection.getPlugin().getTruncationLength() );
				} else if( !_quiet ) {
					// For example, an update count of 3 gives "3 rows affected".
					io.writeln( ISQLResource.getFormattedString( GeneralResources.getName(), "RowsAffected", updateCount ), 0 );
				}
				isResultSet = statement.getMoreResults();
			}
			// Warnings are read after all results. With -we the first warning is thrown
			// (SQLWarning extends SQLException), and parse reports it as a failure; otherwise each
			// is written at level 1.
			for( SQLWarning warning = statement.getWarnings(); warning != null; warning = warning.getNextWarning() ) {
				if( isql.options.treatWarningsAsErrors ) {
					throw warning;
				}
				io.writeln( isql.formatSQLExceptionMessage( warning ), 1 );
			}
		}
		return true;
	}

	/**
	 * Writes the message (null: it has been written), then continues, stops or exits as the
	 * on-error action says.
	 */
	private void failed( String message )
	{
		if( message != null ) {
			isql.getIO( _connection ).writeln( message, 2 );
		}
		String action = isql.options.defaultOnErrorAction;
		if( action == null ) {
			// With no -onerror value, the window asks the user and the console stops.
			action = isql.useGUI() ? isql.ON_ERROR_PROMPT : isql.ON_ERROR_STOP;
		}
		if( action.equals( isql.ON_ERROR_PROMPT ) ) {
			action = ask( message );
		}
		// Continue lets parse move on to the next statement without touching the return code.
		if( action.equals( isql.ON_ERROR_CONTINUE ) ) {
			return;
		}
		// A stop or exit records EXIT_FAIL unless another code, such as EXIT_FILE_ERROR, is
		// already set.
		if( isql.returnCode == isql.EXIT_OK ) {
			isql.returnCode = isql.EXIT_FAIL;
		}
		if( action.equals( isql.ON_ERROR_EXIT ) ) {
			exit();
		}
		// Stop unwinds the whole parse, including the parsers of enclosing READs.
		throw new UserAbortedParsingError();
	}

	private String ask( String message )
	{
		String general = GeneralResources.getName();
		String choices[] = { ISQLResource.getISQLString( general, "Continue" ), ISQLResource.getISQLString( general, "Stop" ), ISQLResource.getISQLString( general, "Exit" ) };
		String question = ( ( message != null ) ? message + "\n\n" : "" ) + ISQLResource.getISQLString( general, "Continue, stop or exit?" );
		Object parent = ( _parent != null ) ? _parent : isql.getJFrame( _connection );
		// A one-element array lets the dialog lambda store its answer; CLOSED_OPTION stays when
		// the dialog is closed.
		int answer[] = { JOptionPane.CLOSED_OPTION };
		Runnable dialog = () -> answer[0] = JOptionPane.showOptionDialog( (Component)parent, question, ISQLResource.getISQLString( general, "Interactive SQL" ),
				JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, choices, choices[1] );
		try {
			// When invokeAndWait throws IllegalStateException, no one can answer, so the action is
			// stop.
			WindowManager.invokeAndWait( dialog );
		} catch( IllegalStateException e ) {
			return isql.ON_ERROR_STOP;
		}
		String actions[] = { isql.ON_ERROR_CONTINUE, isql.ON_ERROR_STOP, isql.ON_ERROR_EXIT };
		// Answer indexes follow choices: 0 continue, 1 stop (the default button), 2 exit; a closed
		// dialog is stop.
		return ( answer[0] >= 0 ) ? actions[answer[0]] : isql.ON_ERROR_STOP;
	}

	private void exit()
	{
		// In the window only this connection's UI closes; on the console ISQL shuts down. Either
		// way the throw ends the parse.
		if( isql.useGUI() ) {
			isql.closeUIForConnection( _connection );
		} else {
			isql.shutdown();
		}
		throw new UserAbortedParsingError();
	}

	/**
	 * A word is a single-quoted, double-quoted or bracketed run taken whole, or else any run of
	 * non-blank characters.
	 */
	private static final Pattern WORD = Pattern.compile( "'[^']*'|\"[^\"]*\"|\\[[^\\]]*\\]|\\S+" );

	private final Object _parent;
	private final String _text;
	private final File _file;
	private ISQLConnection _connection;
	private ResultsProcessor _resultsProcessor;
	private boolean _quiet;
	/**
	 * Scan index into _text; it only moves forward.
	 */
	private int _position;
	/**
	 * Whether the last statement returned ended with ';' or a go line.
	 */
	private boolean _terminated;
}
