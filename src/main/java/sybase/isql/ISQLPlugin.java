package sybase.isql;

import com.sybase.logon.AbstractConnectionInfo;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A kind of database that ISQL can connect to.
 */
public interface ISQLPlugin {

	/**
	 * How strongly a plugin claims the connection options of a command line.
	 */
	enum CommandLineOptionAffinity { STRONG, WEAK, NONE }

	/**
	 * The key that namespaces this plugin's preferences and, lower-cased, the JDBC subprotocol.
	 */
	String getPluginID();

	String getPluginName();

	/**
	 * PluginMgr looks plugins up by this number, so each plugin needs its own.
	 */
	int getDatabaseType();

	/**
	 * Returns the connection information that the plugin reads from the options at this
	 * affinity, or null when it does not claim them.
	 */
	AbstractConnectionInfo getConnectionInfoFromCommandLineOptions( String argv[], CommandLineOptionAffinity affinity );

	/**
	 * Returns the arguments less those that the plugin consumes.
	 */
	String[] processCommandLineOptions( String argv[] );

	/**
	 * Returns a new, empty connection information of the plugin's kind.
	 */
	AbstractConnectionInfo createConnectionInfo();

	/**
	 * PluginMgr hands a connection information to the first plugin in its list that returns true.
	 */
	boolean supportsConnectionInfo( AbstractConnectionInfo connectionInfo );

	/**
	 * Opens a new JDBC connection; failures come back as SQLException.
	 */
	Connection connect( AbstractConnectionInfo connectionInfo ) throws SQLException;

	boolean supportsPlanViewer();

	/**
	 * Only meaningful when supportsPlanViewer returns true.
	 */
	String getPlanFileExtension();

	/**
	 * Returns the help topics for a statement, most specific first, or null.
	 */
	String[] getHelpIDForSQL( String sql );

	/**
	 * Returns the stored values of the plugin's preferences, null for each one not set.
	 */
	String[] getPreferenceValues( ISQLConnection connection, String keys[] );

	/**
	 * A null value removes the setting; nothing is written to disk until Preferences.save.
	 */
	void setPreferenceValue( String key, String value );

	/**
	 * The longest value shown in results; longer ones are cut.
	 */
	int getTruncationLength();
}
