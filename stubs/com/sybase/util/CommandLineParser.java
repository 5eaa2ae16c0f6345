// Stand-in for the outside com.sybase.util package: splits a command line into options.
package com.sybase.util;

import java.util.ArrayList;
import java.util.List;

public class CommandLineParser {

	/**
	 * Switches start with '-' and match the table's names without regard to case; an unknown
	 * switch gives ID -1. A bare argument gives the ID of the table's "" entry (-1 if none).
	 * @throws IllegalArgumentException when a switch that takes a value is the last argument
	 */
	public static CommandLineOption[] parse( String program, String[] args, CommandLineOptionMetaData[] table )
	{
		List<CommandLineOption> options = new ArrayList<CommandLineOption>();
		if( args == null ) {
			return new CommandLineOption[0];
		}
		for( int i = 0; i < args.length; i++ ) {
			String arg = args[i];
			boolean isSwitch = arg.startsWith("-");
			String name = isSwitch ? arg.substring(1) : "";
			CommandLineOptionMetaData match = null;
			for( CommandLineOptionMetaData entry : table ) {
				if( entry.name.equalsIgnoreCase(name) && (isSwitch != entry.name.isEmpty()) ) {
					match = entry;
					break;
				}
			}
			if( match == null ) {
				options.add(new CommandLineOption(-1, arg));
			} else if( !isSwitch ) {
				options.add(new CommandLineOption(match.id, arg));
			} else if( match.argType == 1 ) {
				if( i + 1 >= args.length ) {
					throw new IllegalArgumentException(program + ": switch " + arg + " needs a value");
				}
				options.add(new CommandLineOption(match.id, args[++i]));
			} else {
				options.add(new CommandLineOption(match.id, null));
			}
		}
		return options.toArray(new CommandLineOption[options.size()]);
	}
}
