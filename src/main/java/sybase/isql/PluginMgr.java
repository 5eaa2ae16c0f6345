package sybase.isql;

import com.sybase.asa.logon.ASAConnectionInfo;
import com.sybase.asa.logon.GenericConnectionInfo;
import com.sybase.asa.logon.IQConnectionInfo;
import com.sybase.asa.logon.UltraLiteConnectionInfo;
import com.sybase.ase.logon.ASEConnectionInfo;
import com.sybase.logon.AbstractConnectionInfo;

/**
 * Holds the plugins, one for each kind of database.
 */
class PluginMgr {

	/**
	 * Loads the plugins once; later calls keep them. Returns false when none could be loaded.
	 */
	static synchronized boolean load()
	{
		// Synchronized, so concurrent first calls build the list only once.
		if( _plugins == null ) {
			// Order matters. The first entry is the fallback for unknown types,
			// getPluginForConnectionInfo returns the first match, and the connect dialog lists
			// plugins in this order.
			_plugins = new ISQLPlugin[] {
				new ISQLPluginImpl( "ASA", 0, ASAConnectionInfo.class ),
				new ISQLPluginImpl( "ASE", 1, ASEConnectionInfo.class ),
				new ISQLPluginImpl( "IQ", 2, IQConnectionInfo.class ),
				new ISQLPluginImpl( "UltraLite", 3, UltraLiteConnectionInfo.class ),
				new ISQLPluginImpl( "Generic", ISQLPluginImpl.GENERIC_DATABASE_TYPE, GenericConnectionInfo.class ),
			};
		}
		return _plugins.length > 0;
	}

	/**
	 * Returns the shared array itself; callers must not modify it.
	 */
	static ISQLPlugin[] getPluginList()
	{
		load();
		return _plugins;
	}

	/**
	 * Returns the plugin of the type, or the first plugin for a type that none has.
	 */
	static ISQLPlugin getPluginForDatabaseType( int databaseType )
	{
		for( ISQLPlugin plugin : getPluginList() ) {
			if( plugin.getDatabaseType() == databaseType ) {
				return plugin;
			}
		}
		// A type no plugin has gives the first entry, ASA.
		return _plugins[0];
	}

	static ISQLPlugin getPluginForConnectionInfo( AbstractConnectionInfo connectionInfo )
	{
		for( ISQLPlugin plugin : getPluginList() ) {
			if( plugin.supportsConnectionInfo( connectionInfo ) ) {
				return plugin;
			}
		}
		// Null also for a null connection information.
		return null;
	}

	private static ISQLPlugin _plugins[];
}
