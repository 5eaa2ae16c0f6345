// Stand-in JDBC driver for the vendor drivers that cannot be had here: it accepts the
// jdbc:asa:, jdbc:ase:, jdbc:iq: and jdbc:ultralite: URLs and hands the connection on to H2.
package com.sybase.stub;

import com.sybase.logon.AbstractConnectionInfo;
import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The part after the prefix is a connection string NAME=value;... . DBF=file opens an H2 file
 * database at that path; else DBN (or ServerName, or ENG) names an in-memory database that
 * lives as long as the JVM. UID and PWD (else the user and password properties) become H2's
 * user and password.
 */
public class StandInDriver implements Driver {

	private static final String[] PREFIXES = { "jdbc:asa:", "jdbc:ase:", "jdbc:iq:", "jdbc:ultralite:" };

	static {
		try {
			DriverManager.registerDriver(new StandInDriver());
		} catch( SQLException e ) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static class Parameters extends AbstractConnectionInfo {
	}

	private static String prefixOf( String url )
	{
		for( String prefix : PREFIXES ) {
			if( url != null && url.regionMatches(true, 0, prefix, 0, prefix.length()) ) {
				return prefix;
			}
		}
		return null;
	}

	public boolean acceptsURL( String url )
	{
		return prefixOf(url) != null;
	}

	public Connection connect( String url, Properties info ) throws SQLException
	{
		String prefix = prefixOf(url);
		if( prefix == null ) {
			return null;
		}
		Parameters parameters = new Parameters();
		parameters.parse(url.substring(prefix.length()));
		String h2Url;
		String file = parameters.getParameter("DBF");
		String name = parameters.getParameter("DBN");
		if( name == null ) {
			name = parameters.getParameter("ServerName");
		}
		if( name == null ) {
			name = parameters.getParameter("ENG");
		}
		if( file != null && !file.isEmpty() ) {
			h2Url = "jdbc:h2:file:" + new File(file).getAbsolutePath();
		} else if( name != null && !name.isEmpty() ) {
			h2Url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
		} else {
			throw new SQLException("No database was named: give DBF=<file> or DBN=<name>.", "08001");
		}
		Properties h2Info = new Properties();
		String user = parameters.getParameter("UID");
		String password = parameters.getParameter("PWD");
		if( info != null ) {
			user = (user != null) ? user : info.getProperty("user");
			password = (password != null) ? password : info.getProperty("password");
		}
		h2Info.setProperty("user", user != null ? user : "");
		h2Info.setProperty("password", password != null ? password : "");
		return DriverManager.getConnection(h2Url, h2Info);
	}

	public DriverPropertyInfo[] getPropertyInfo( String url, Properties info )
	{
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion()
	{
		return 1;
	}

	public int getMinorVersion()
	{
		return 0;
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
