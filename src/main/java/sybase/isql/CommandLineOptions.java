package sybase.isql;

import com.sybase.logon.AbstractConnectionInfo;

import java.io.File;

/**
 * What the command line, or an embedding call, asks ISQL to do.
 */
class CommandLineOptions {

	/**
	 * A false value makes Console.create the front end that runs.
	 */
	boolean useGUI = true;
	AbstractConnectionInfo connectionInfo;
	boolean connectOnStartup = true;
	String initialSQL;
	boolean executeInitialSQL;
	File file;
	/**
	 * Statements given on the command line itself. When it is not empty, the console runs them and
	 * never reads standard input.
	 */
	StringBuilder tail = new StringBuilder();
	int userDebuggingLevel;
	boolean quiet;
	boolean checkSyntaxOnly;
	boolean noExecute;
	boolean treatWarningsAsErrors;
	boolean saveHistory = true;
	/**
	 * One of isql's ON_ERROR_ values, or null for the front end's default.
	 */
	String defaultOnErrorAction;

	ISQLPlugin getPlugin()
	{
		return _plugin;
	}

	void setPlugin( ISQLPlugin plugin )
	{
		_plugin = plugin;
	}

	/**
	 * Returns the database type of the chosen plugin, or 0 when there is none.
	 */
	int getDefaultDatabaseType()
	{
		return ( _plugin != null ) ? _plugin.getDatabaseType() : 0;
	}

	private ISQLPlugin _plugin;
}
