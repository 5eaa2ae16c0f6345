package sybase.isql;

import com.sybase.logon.AbstractConnectionInfo;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * The text front end: runs the command line's statements, or those typed on standard input,
 * on one current connection. It has no dialogs.
 */
class Console extends FrontEnd {

	static FrontEnd create()
	{
		return new Console();
	}

	/**
	 * Writes standard output and standard error in the console's character set, when it is
	 * known.
	 */
	static void correctSTDIOStreamEncoding()
	{
		// When there is no interactive console, the stdout.encoding property decides. With neither
		// one, the streams are left as they are.
		String encoding = ( System.console() != null ) ? System.console().charset().name() : System.getProperty( "stdout.encoding" );
		if( encoding != null ) {
			// Autoflush is on, so each println reaches the terminal at once.
			System.setOut( new PrintStream( new FileOutputStream( FileDescriptor.out ), true, Charset.forName( encoding ) ) );
			System.setErr( new PrintStream( new FileOutputStream( FileDescriptor.err ), true, Charset.forName( encoding ) ) );
		}
	}

	/**
	 * Runs until the statements end or EXIT, then ends the program with isql.returnCode.
	 */
	void run( CommandLineOptions options )
	{
		correctSTDIOStreamEncoding();
		ISQLPlugin plugin = options.getPlugin();
		// The plugin must be set when no connection information was given, since its
		// createConnectionInfo is called then.
		AbstractConnectionInfo connectionInfo = ( options.connectionInfo != null ) ? options.connectionInfo : plugin.createConnectionInfo();
		_current = new ISQLConnectionImpl( plugin, connectionInfo );
		// Only a failed start-up connect skips the statements. With no connection information, or
		// with connectOnStartup off, they run without connecting first. NEVER and disabled
		// prompting mean no prompt is ever shown here.
		if( options.connectionInfo == null || !options.connectOnStartup || connect( _current, plugin, connectionInfo, PromptBehavior.NEVER, true, null ) ) {
			if( options.tail.length() > 0 ) {
				isql.execute( this, _current, options.tail.toString(), null );
			} else {
				readStatements();
			}
		}
		// Runs on every path, a failed connect included, so the return code set by connect is the
		// one the program ends with.
		isql.uiIndependentFini();
		isql.AppStopped();
	}

	/**
	 * Runs the statements typed on standard input, each as soon as it is complete, and what is
	 * left at the end of the input.
	 */
	private void readStatements()
	{
		BufferedReader in = new BufferedReader( new InputStreamReader( System.in ) );
		StringBuilder buffer = new StringBuilder();
		try {
			// Checked before each line is read, so EXIT or closing the connection stops reading
			// without waiting for more input.
			while( !isShutdownRequested() ) {
				// The prompt is shown only on an interactive console, so piped input and output
				// carry no prompts.
				if( System.console() != null ) {
					System.out.print( ISQLResource.getISQLString( GeneralResources.getName(), "ConsolePrompt" ) );
					System.out.flush();
				}
				String line = in.readLine();
				if( line == null ) {
					break;
				}
				// readLine drops the line end. Putting it back lets a line holding only go end a
				// statement, and lets -- comments stop at the line.
				buffer.append( line ).append( '\n' );
				// The whole buffer is parsed again after each line, and it runs only once its last
				// statement is ended: "select 1; sel" waits, and adding "ect 2;" runs both.
				if( ISQLParser.isComplete( buffer.toString() ) ) {
					isql.execute( this, _current, buffer.toString(), null );
					buffer.setLength( 0 );
				}
			}
		} catch( IOException e ) {
			_io.writeln( e.getMessage(), 2 );
		}
		// Input ended without a terminator. What is left still runs, unless a shutdown was
		// requested.
		if( !isShutdownRequested() && !buffer.toString().isBlank() ) {
			isql.execute( this, _current, buffer.toString(), null );
		}
	}

	ISQLConnection getUIActiveConnection()
	{
		return _current;
	}

	IO getIO()
	{
		return _io;
	}

	void enableUIForConnection( ISQLConnection connection, boolean value )
	{
	}

	void openHelp( ISQLConnection connection, String topic )
	{
		_io.writeln( getHelpText( topic ), 0 );
	}

	void openPreferencesDialog( ISQLConnection connection )
	{
		ISQLPlugin plugin = ((ISQLConnectionImpl)connection).getPlugin();
		_io.writeln( ISQLResource.getFormattedString( GeneralResources.getName(), "TruncationLengthPreference", plugin.getPluginName(), Integer.toString( plugin.getTruncationLength() ) ), 0 );
	}

	/**
	 * Text already written to a console stays there.
	 */
	void clear( ISQLConnection connection )
	{
	}

	void changeWindowConnection( ISQLConnection oldConnection, ISQLConnection newConnection )
	{
		// The console shows one connection, so switching just replaces it.
		_current = newConnection;
	}

	void closeUIForConnection( ISQLConnection connection )
	{
		// With a single view, closing it ends the console's reading loop.
		requestShutdown();
	}

	Object getActiveJFrame()
	{
		return null;
	}

	Object getJFrameForConnection( ISQLConnection connection )
	{
		return null;
	}

	AbstractConnectionInfo promptForConnectionInfo( ISQLConnectionImpl connection, AbstractConnectionInfo connectionInfo )
	{
		// The console never prompts, so the given information is used as it is.
		return connectionInfo;
	}

	private final IO _io = new ConsoleIO();
	private ISQLConnection _current;
}
