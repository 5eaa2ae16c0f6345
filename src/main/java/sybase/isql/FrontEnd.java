package sybase.isql;

import com.sybase.logon.AbstractConnectionInfo;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Vector;

/**
 * What the console and the window share: the open connections and their names, logging to a
 * file and the shutdown request.
 */
abstract class FrontEnd {

	/**
	 * When connect asks the user for the connection information.
	 */
	enum PromptBehavior { ALWAYS, IF_NEEDED, NEVER }

	abstract void run( CommandLineOptions options );

	abstract ISQLConnection getUIActiveConnection();

	/**
	 * Returns the IO of what the user sees now, or null.
	 */
	abstract IO getIO();

	abstract void enableUIForConnection( ISQLConnection connection, boolean value );

	abstract void openHelp( ISQLConnection connection, String topic );

	abstract void openPreferencesDialog( ISQLConnection connection );

	abstract void clear( ISQLConnection connection );

	/**
	 * Shows the new connection where the old one was shown.
	 */
	abstract void changeWindowConnection( ISQLConnection oldConnection, ISQLConnection newConnection );

	abstract void closeUIForConnection( ISQLConnection connection );

	abstract Object getActiveJFrame();

	abstract Object getJFrameForConnection( ISQLConnection connection );

	/**
	 * Returns the connection information to connect with, or null when the user cancels.
	 */
	abstract AbstractConnectionInfo promptForConnectionInfo( ISQLConnectionImpl connection, AbstractConnectionInfo connectionInfo );

	/**
	 * Connects, asking first when the prompt behaviour says so (ALWAYS, or IF_NEEDED with no
	 * connection information) and prompting is not disabled. A failure is written to the
	 * connection's IO and sets the return code to EXIT_UNABLE_TO_CONNECT.
	 */
	boolean connect( ISQLConnection connection, ISQLPlugin plugin, AbstractConnectionInfo connectionInfo, PromptBehavior promptBehavior, boolean disablePrompting, Vector<String> closingEvents )
	{
		ISQLConnectionImpl connectionImpl = (ISQLConnectionImpl)connection;
		if( plugin != null ) {
			// A null plugin keeps the connection's own.
			connectionImpl.setPlugin( plugin );
		}
		// disablePrompting overrides every behaviour. && binds tighter than ||, so IF_NEEDED asks
		// only when no information was given.
		if( !disablePrompting && ( promptBehavior == PromptBehavior.ALWAYS
				|| promptBehavior == PromptBehavior.IF_NEEDED && connectionInfo == null ) ) {
			// A cancelled prompt returns false and leaves the return code as it was.
			connectionInfo = promptForConnectionInfo( connectionImpl, connectionInfo );
			if( connectionInfo == null ) {
				return false;
			}
		}
		try {
			// A null connectionInfo here makes the connection use the information it already
			// holds.
			connectionImpl.connect( connectionInfo );
		} catch( SQLException e ) {
			isql.getIO( connection ).writeln( isql.formatSQLExceptionMessage( e ), 2 );
			// Replaces any return code an earlier statement set.
			isql.returnCode = isql.EXIT_UNABLE_TO_CONNECT;
			return false;
		}
		// Reconnecting an open connection must not list it twice.
		if( !_connections.contains( connectionImpl ) ) {
			_connections.add( connectionImpl );
		}
		// Only a successful connect records the plugin.
		Preferences.setString( "lastConnectedPlugin", connectionImpl.getPlugin().getPluginID() );
		Preferences.save();
		isql.notifyCurrentUserChanged( connection );
		return true;
	}

	void notifyConnectionClosed( ISQLConnection connection )
	{
		_connections.remove( connection );
		// Closing a connection also closes its log file.
		stopLogging( connection );
	}

	void notifyDatabaseSelected( ISQLConnection connection, String database )
	{
		notifyCurrentUserChanged( connection );
	}

	void notifyDatabaseListChanged( ISQLConnection connection )
	{
		notifyCurrentUserChanged( connection );
	}

	/**
	 * Tells the user which connection and user the UI now works with; the console shows
	 * nothing.
	 */
	void notifyCurrentUserChanged( ISQLConnection connection )
	{
	}

	/**
	 * Names are compared without regard to case.
	 */
	ISQLConnection findConnectionByName( String connectionName )
	{
		// The first match in connect order wins when names repeat. Unnamed connections never
		// match.
		for( ISQLConnectionImpl connection : _connections ) {
			if( connection.getName() != null && connection.getName().equalsIgnoreCase( connectionName ) ) {
				return connection;
			}
		}
		return null;
	}

	boolean activateNamedConnection( String connectionName )
	{
		ISQLConnection connection = findConnectionByName( connectionName );
		if( connection == null ) {
			return false;
		}
		// The UI moves from the active connection to the one found.
		changeWindowConnection( getUIActiveConnection(), connection );
		return true;
	}

	void closeAllConnections()
	{
		// Iterates over a copy, because notifyConnectionClosed removes from _connections.
		for( ISQLConnection connection : new ArrayList<ISQLConnection>( _connections ) ) {
			connection.disconnect();
			notifyConnectionClosed( connection );
		}
	}

	void requestShutdown()
	{
		// Only a flag. Loops such as the console's check it between steps.
		_shutdownRequested = true;
	}

	boolean isShutdownRequested()
	{
		return _shutdownRequested;
	}

	/**
	 * Appends the connection's statements to the file until stopLogging. Returns false, after
	 * writing why, when the file cannot be opened.
	 */
	boolean startLogging( ISQLConnection connection, String logFileSpec )
	{
		// Any earlier log of this connection is closed first, so a connection has at most one log.
		stopLogging( connection );
		try {
			// Opened in append mode, so existing content is kept.
			_logs.put( connection, new FileWriter( logFileSpec, true ) );
			return true;
		} catch( IOException e ) {
			isql.getIO( connection ).writeln( ISQLResource.getFormattedString( ErrorMessages.getName(), "CouldNotOpenLogFile", logFileSpec, e.getMessage() ), 2 );
			return false;
		}
	}

	void stopLogging( ISQLConnection connection )
	{
		Writer writer = _logs.remove( connection );
		if( writer != null ) {
			try {
				writer.close();
			} catch( IOException ignored ) {
				/* nothing more can be written */
			}
		}
	}

	void log( ISQLConnection connection, String text )
	{
		Writer writer = _logs.get( connection );
		if( writer != null ) {
			try {
				// Each statement is followed by ";" and the platform line end, so "select 1"
				// becomes "select 1;". The flush puts each line in the file at once.
				writer.write( text + ";" + System.lineSeparator() );
				writer.flush();
			} catch( IOException e ) {
				// A write failure is reported, but logging stays on.
				isql.getIO( connection ).writeln( e.getMessage(), 2 );
			}
		}
	}

	/**
	 * Closes the connections and logs. Returns true when the front end may go; a second call
	 * does nothing.
	 */
	boolean destroy()
	{
		if( !_destroyed ) {
			_destroyed = true;
			closeAllConnections();
			// Iterates over a copy, since stopLogging removes from _logs. This closes any logs
			// that closeAllConnections did not reach.
			for( ISQLConnection connection : new ArrayList<ISQLConnection>( _logs.keySet() ) ) {
				stopLogging( connection );
			}
		}
		return true;
	}

	/**
	 * Returns the help text of a topic number, or the list of topics for null or an unknown
	 * topic.
	 */
	static String getHelpText( String topic )
	{
		try {
			if( topic != null ) {
				// Topic 101 looks up HelpTopic101. A missing key throws, and the list of topics is
				// shown instead.
				return ISQLResource.getISQLString( GeneralResources.getName(), "HelpTopic" + topic );
			}
		} catch( MissingResourceException e ) {
			/* an unknown topic shows the list of topics */
		}
		return ISQLResource.getISQLString( GeneralResources.getName(), "HelpTopic" );
	}

	/**
	 * The connections that are open, in the order in which they connected.
	 */
	protected final List<ISQLConnectionImpl> _connections = new ArrayList<ISQLConnectionImpl>();
	/**
	 * Hashtable rejects null keys, so the logging methods need a non-null connection.
	 */
	private final Hashtable<ISQLConnection,Writer> _logs = new Hashtable<ISQLConnection,Writer>();
	private boolean _shutdownRequested;
	private boolean _destroyed;
}
