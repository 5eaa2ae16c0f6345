// Stand-in for the outside com.sybase.util package: one parsed command-line switch or argument.
package com.sybase.util;

public class CommandLineOption {

	private final int _id;
	private final String _value;

	CommandLineOption( int id, String value )
	{
		_id = id;
		_value = value;
	}

	/**
	 * The ID from the matching CommandLineOptionMetaData, or -1 for an unknown switch.
	 */
	public int getID()
	{
		return _id;
	}

	/**
	 * The switch's argument or the bare argument; null for a switch that takes none.
	 */
	public String getValue()
	{
		return _value;
	}
}
