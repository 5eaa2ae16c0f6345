/*
 * Wraps one kind of database as a plugin. It picks its connection information from the -c option,
 * builds a JDBC URL from that information, and opens the connection through DriverManager, passing
 * UID and PWD as user and password. Preferences are stored under keys prefixed with the plugin ID.
 * Help topics come from a fixed table keyed by a statement's first word. Connection information
 * objects are made reflectively from the class given at construction.
 */
package sybase.isql;

import com.sybase.logon.AbstractConnectionInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A plugin that connects over JDBC to <code>jdbc:&lt;lower-case ID&gt;:&lt;connection string&gt;</code>,
 * or, for the generic plugin, to the URL parameter of the connection string.
 */
class ISQLPluginImpl implements ISQLPlugin {

	/**
	 * The type that makes connect use the URL parameter as it stands, and that claims STRONG -c
	 * strings having a URL parameter.
	 */
	static final int GENERIC_DATABASE_TYPE = 99;

	ISQLPluginImpl( String pluginID, int databaseType, Class<? extends AbstractConnectionInfo> connectionInfoClass )
	{
		_pluginID = pluginID;
		_databaseType = databaseType;
		_connectionInfoClass = connectionInfoClass;
	}

	public String getPluginID()
	{
		return _pluginID;
	}

	/**
	 * The ID doubles as the name, which is what the connection dialog lists.
	 */
	public String getPluginName()
	{
		return _pluginID;
	}

	public int getDatabaseType()
	{
		return _databaseType;
	}

	/**
	 * At STRONG affinity a -c string with a URL parameter belongs to the generic plugin and any
	 * other one to ASA. At NONE every plugin takes the -c string, or an empty
	 * connection information when there is none.
	 */
	public AbstractConnectionInfo getConnectionInfoFromCommandLineOptions( String argv[], CommandLineOptionAffinity affinity )
	{
		String connectionString = null;
		// Stops one short of the end so that each -c counted has a value after it. With several -c
		// options the last one wins, e.g. -c a -c b gives b.
		for( int i = 0; i < argv.length - 1; ++i ) {
			if( argv[i].equalsIgnoreCase( "-c" ) ) {
				connectionString = argv[i+1];
			}
		}
		AbstractConnectionInfo connectionInfo = createConnectionInfo();
		if( connectionString != null ) {
			connectionInfo.parse( connectionString );
		}
		switch( affinity ) {
			case STRONG:
				if( connectionString == null ) {
					return null;
				}
				// At STRONG only the generic type and type 0 can claim: a string with a URL
				// parameter goes only to generic, one without only to type 0. Every other type
				// returns null.
				boolean hasURL = connectionInfo.getParameter( "URL" ) != null;
				if( _databaseType == GENERIC_DATABASE_TYPE ) {
					return hasURL ? connectionInfo : null;
				}
				return ( _databaseType == 0 && !hasURL ) ? connectionInfo : null;
			case NONE:
				return connectionInfo;
			// WEAK affinity claims nothing here, so every instance returns null for it.
			default:
				return null;
		}
	}

	public String[] processCommandLineOptions( String argv[] )
	{
		List<String> remaining = new ArrayList<String>();
		for( int i = 0; i < argv.length; ++i ) {
			// Drops each -c and the value after it, e.g. {-c, s, -q} gives {-q}. A -c that is the
			// last argument is kept, matching the search above.
			if( argv[i].equalsIgnoreCase( "-c" ) && i < argv.length - 1 ) {
				++i;
			} else {
				remaining.add( argv[i] );
			}
		}
		return remaining.toArray( new String[remaining.size()] );
	}

	public AbstractConnectionInfo createConnectionInfo()
	{
		try {
			// Needs an accessible no-argument constructor; a failure here is rethrown unchecked.
			return _connectionInfoClass.getDeclaredConstructor().newInstance();
		} catch( ReflectiveOperationException e ) {
			throw new IllegalStateException( e );
		}
	}

	public boolean supportsConnectionInfo( AbstractConnectionInfo connectionInfo )
	{
		// Exact class match, so an instance of a subclass of the plugin's class is not supported.
		return connectionInfo != null && connectionInfo.getClass() == _connectionInfoClass;
	}

	public Connection connect( AbstractConnectionInfo connectionInfo ) throws SQLException
	{
		// For the other types a plugin ID of UltraLite and a connection string S give
		// jdbc:ultralite:S.
		String url = ( _databaseType == GENERIC_DATABASE_TYPE )
			? connectionInfo.getParameter( "URL" )
			: "jdbc:" + _pluginID.toLowerCase() + ":" + connectionInfo.getConnectionString();
		// Only the generic type can reach null here, when its string has no URL parameter.
		if( url == null ) {
			throw new SQLException( ISQLResource.getISQLString( ErrorMessages.getName(), "NoURL" ) );
		}
		Properties properties = new Properties();
		// Each property is set only when its parameter is present.
		if( connectionInfo.getParameter( "UID" ) != null ) {
			properties.setProperty( "user", connectionInfo.getParameter( "UID" ) );
		}
		if( connectionInfo.getParameter( "PWD" ) != null ) {
			properties.setProperty( "password", connectionInfo.getParameter( "PWD" ) );
		}
		return DriverManager.getConnection( url, properties );
	}

	public boolean supportsPlanViewer()
	{
		return false;
	}

	public String getPlanFileExtension()
	{
		return null;
	}

	/**
	 * Maps the statement's first word to the number of its help topic.
	 */
	public String[] getHelpIDForSQL( String sql )
	{
		// The limit of 2 splits off only the first word, e.g. "  stop engine" gives STOP and topic
		// 104. An empty statement looks up an empty word and gets null.
		String words[] = sql.trim().split( "\\s+", 2 );
		String topic = HELP_TOPICS.get( words[0].toUpperCase() );
		return ( topic != null ) ? new String[] { topic } : null;
	}

	public String[] getPreferenceValues( ISQLConnection connection, String keys[] )
	{
		String values[] = new String[keys.length];
		for( int i = 0; i < keys.length; ++i ) {
			// Keys carry the plugin ID, e.g. truncationLength for ASE reads ASE.truncationLength,
			// so plugins keep separate settings; the connection argument is not used.
			values[i] = Preferences.getString( _pluginID + "." + keys[i] );
		}
		return values;
	}

	public void setPreferenceValue( String key, String value )
	{
		Preferences.setString( _pluginID + "." + key, value );
	}

	public int getTruncationLength()
	{
		// Falls back to 256 when the setting is unset or not a whole number, e.g. "abc" or an
		// empty string.
		String value = getPreferenceValues( null, new String[] { "truncationLength" } )[0];
		try {
			return ( value != null ) ? Integer.parseInt( value ) : DEFAULT_TRUNCATION_LENGTH;
		} catch( NumberFormatException e ) {
			return DEFAULT_TRUNCATION_LENGTH;
		}
	}

	static final int DEFAULT_TRUNCATION_LENGTH = 256;

	/**
	 * Several words share a topic, e.g. EXIT, QUIT and BYE all give 107. Keys are upper case
	 * because lookups upper-case the word.
	 */
	private static final Map<String,String> HELP_TOPICS = Map.ofEntries(
		Map.entry( "CONNECT", "101" ),
		Map.entry( "DISCONNECT", "102" ),
		Map.entry( "SET", "103" ),
		Map.entry( "START", "104" ),
		Map.entry( "STOP", "104" ),
		Map.entry( "CLEAR", "105" ),
		Map.entry( "HELP", "106" ),
		Map.entry( "EXIT", "107" ),
		Map.entry( "QUIT", "107" ),
		Map.entry( "BYE", "107" ),
		Map.entry( "READ", "108" ) );

	private final String _pluginID;
	private final int _databaseType;
	private final Class<? extends AbstractConnectionInfo> _connectionInfoClass;
}
