// Stand-in for the outside com.sybase.util package: describes one command-line switch.
package com.sybase.util;

public class CommandLineOptionMetaData {

	final String name;
	final int argType;
	final int id;

	/**
	 * @param name the switch without its leading '-'; "" stands for bare arguments
	 * @param argType 1 when the switch takes the next argument as its value
	 * @param id the ID that the parsed option reports
	 */
	public CommandLineOptionMetaData( String name, int argType, int id )
	{
		this.name = name;
		this.argType = argType;
		this.id = id;
	}
}
