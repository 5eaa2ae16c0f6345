package sybase.isql;

import com.sybase.logon.AbstractConnectionInfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A JDBC connection made through a plugin, with one worker thread on which its statements run.
 */
public class ISQLConnectionImpl implements ISQLConnection {

	public ISQLConnectionImpl( ISQLPlugin plugin, AbstractConnectionInfo connectionInfo )
	{
		_plugin = plugin;
		_connectionInfo = connectionInfo;
	}

	/**
	 * Connects with the given connection information, or with the stored one when it is null.
	 * An open connection is closed first.
	 */
	public void connect( AbstractConnectionInfo connectionInfo ) throws SQLException
	{
		if( connectionInfo != null ) {
			_connectionInfo = connectionInfo;
		}
		// Any open connection is closed first. If the new connect fails, the object is left
		// disconnected.
		disconnect();
		_jdbcConnection = _plugin.connect( _connectionInfo );
		// The user ID comes from the UID parameter of the information just used.
		_userID = _connectionInfo.getParameter( "UID" );
	}

	public void disconnect()
	{
		if( _jdbcConnection != null ) {
			try {
				_jdbcConnection.close();
			} catch( SQLException ignored ) {
				/* the connection is gone either way */
			}
			// Cleared even when close fails, so isConnected turns false.
			_jdbcConnection = null;
		}
	}

	public boolean isConnected()
	{
		try {
			// A connection the driver has closed counts as not connected, and so does an error
			// while asking.
			return _jdbcConnection != null && !_jdbcConnection.isClosed();
		} catch( SQLException e ) {
			return false;
		}
	}

	public int getDatabaseType()
	{
		return _plugin.getDatabaseType();
	}

	/**
	 * Runs the task later on this connection's worker thread, one task at a time.
	 */
	public synchronized void callbackOnWorkerThread( Runnable task )
	{
		// Created on first use, under the lock, so a single worker serves the connection for its
		// whole life. It is a daemon thread, so it never keeps the JVM running.
		if( _worker == null ) {
			_worker = Executors.newSingleThreadExecutor( r -> {
				Thread t = new Thread( r, "ISQL connection worker" );
				t.setDaemon( true );
				return t;
			});
		}
		// Tasks run in the order they were submitted, one at a time.
		_worker.execute( task );
	}

	public Connection getJDBCConnection()
	{
		return _jdbcConnection;
	}

	public ISQLPlugin getPlugin()
	{
		return _plugin;
	}

	void setPlugin( ISQLPlugin plugin )
	{
		_plugin = plugin;
	}

	public AbstractConnectionInfo getConnectionInfo()
	{
		return _connectionInfo;
	}

	public String getUserID()
	{
		return _userID;
	}

	void setUserID( String userID )
	{
		_userID = userID;
	}

	/**
	 * The name given by CONNECT ... AS, or null.
	 */
	public String getName()
	{
		return _name;
	}

	void setName( String name )
	{
		_name = name;
	}

	private ISQLPlugin _plugin;
	private AbstractConnectionInfo _connectionInfo;
	private Connection _jdbcConnection;
	private String _userID;
	private String _name;
	private ExecutorService _worker;
}
