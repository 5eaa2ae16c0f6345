package sybase.isql;

/**
 * A connection as the ISQL statements and the front ends see it.
 */
public interface ISQLConnection {

	boolean isConnected();

	/**
	 * In ISQLConnectionImpl, calling this when not connected does nothing.
	 */
	void disconnect();

	/**
	 * Returns the database type of the connection's plugin: 0 ASA, 1 ASE, 2 IQ,
	 * 3 UltraLite, 99 generic.
	 */
	int getDatabaseType();
}
