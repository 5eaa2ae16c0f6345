// Stand-in for the outside com.sybase.logon package: connection parameters.
package com.sybase.logon;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Connection parameters as NAME=value;NAME=value. Names match without regard to case and keep
 * the spelling and order in which they were first given.
 */
public abstract class AbstractConnectionInfo {

	// Upper-case name -> { name as given, value }
	private final Map<String, String[]> _parameters = new LinkedHashMap<String, String[]>();

	public AbstractConnectionInfo()
	{
	}

	/**
	 * Adds or replaces the parameters in the string. Blank parts and parts without '=' are skipped.
	 */
	public void parse( String connectionString )
	{
		for( String part : connectionString.split(";") ) {
			int eq = part.indexOf('=');
			if( eq > 0 && !part.substring(0, eq).trim().isEmpty() ) {
				setParameter(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
		}
	}

	/**
	 * @return the value, or null if the parameter is absent
	 */
	public String getParameter( String name )
	{
		String[] entry = _parameters.get(name.toUpperCase());
		return (entry != null) ? entry[1] : null;
	}

	/**
	 * A null value removes the parameter.
	 */
	public void setParameter( String name, String value )
	{
		String key = name.toUpperCase();
		if( value == null ) {
			_parameters.remove(key);
		} else if( _parameters.containsKey(key) ) {
			_parameters.get(key)[1] = value;
		} else {
			_parameters.put(key, new String[] { name, value });
		}
	}

	/**
	 * Sets the PWD parameter; null removes it.
	 */
	public void setPassword( String password )
	{
		setParameter("PWD", password);
	}

	public String getConnectionString()
	{
		StringBuilder out = new StringBuilder();
		for( String[] entry : _parameters.values() ) {
			if( out.length() > 0 ) {
				out.append(';');
			}
			out.append(entry[0]).append('=').append(entry[1]);
		}
		return out.toString();
	}
}
