/*
 * Supplies ISQL's texts other than errors as a ListResourceBundle: the command-line usage, help
 * pages, menu and dialog labels, the console prompt and row counts. Callers name the bundle with
 * getName and look up keys through ISQLResource, and getFormattedString fills patterns such as
 * {0}.
 */
package sybase.isql;

import java.util.ListResourceBundle;

/**
 * ISQL's texts other than error messages.
 */
public class GeneralResources extends ListResourceBundle {

	/**
	 * Returns the fully qualified class name, which ResourceBundle uses as the base name when it
	 * looks for this bundle and for locale variants named with suffixes such as _zh_CN.
	 */
	public static String getName()
	{
		return GeneralResources.class.getName();
	}

	/**
	 * ListResourceBundle reads this array to build its lookup table, so each entry must be a pair
	 * of a String key and its value.
	 */
	protected Object[][] getContents()
	{
		return _contents;
	}

	/**
	 * HelpTopic alone is the list of statements; FrontEnd.getHelpText appends the HELP argument to
	 * that key, so HELP 104 shows HelpTopic104 on logging, and an unknown number falls back to the
	 * list. RowCount and RowsAffected use MessageFormat choice patterns: 0 gives 0 rows, 1 gives 1
	 * row and 5 gives 5 rows, because 1< matches values above one. ConsolePrompt ends in a space
	 * so that typing starts after it.
	 */
	static final Object[][] _contents = {
		{ "Sybase Adaptive Server Anywhere ISQL Version {0}, build {1}", "Sybase Adaptive Server Anywhere ISQL Version {0}, build {1}" },
		{ "CommandLineHelp",
			"Interactive SQL version {0}\n"
			+ "Usage: isql [options] [statements | script.sql [parameter ...]]\n"
			+ "Options:\n"
			+ "  -c \"name=value;...\"  connection parameters (URL=... uses the generic JDBC plugin)\n"
			+ "  -d1                  print each statement before it runs\n"
			+ "  -f file              open the file in the window\n"
			+ "  -gui                 use the window\n"
			+ "  -nogui               use the console\n"
			+ "  -jconnect, -odbc     accepted; this build has one JDBC driver\n"
			+ "  -locale code         language of the texts, for example zh_CN\n"
			+ "  -n, -x               parse the statements without running them\n"
			+ "  -nohistory           keep no statement history\n"
			+ "  -onerror continue|exit  what to do after a failed statement\n"
			+ "  -q                   quiet: no informational messages\n"
			+ "  -we                  treat warnings as errors\n"
			+ "  -version             print the version\n"
			+ "  -terminate           end at once\n"
			+ "  -?                   print this help" },
		{ "HelpTopic",
			"ISQL statements (anything else is sent to the database):\n"
			+ "  CONNECT [USING 'string'] [AS name]\n"
			+ "  DISCONNECT [name | ALL | CURRENT]\n"
			+ "  SET CONNECTION name\n"
			+ "  START LOGGING 'file' / STOP LOGGING\n"
			+ "  CLEAR\n"
			+ "  HELP [statement]\n"
			+ "  EXIT [code] (also QUIT and BYE)\n"
			+ "  READ [ENCODING encoding] file [parameter ...]\n"
			+ "A statement ends with ; or with a line holding only go." },
		{ "HelpTopic101", "CONNECT [USING 'name=value;...'] [AS name]\nConnects to a database, as the named connection if AS is given." },
		{ "HelpTopic102", "DISCONNECT [name | ALL | CURRENT]\nCloses the named connection, all connections, or the current one." },
		{ "HelpTopic103", "SET CONNECTION name\nMakes the named connection the current one." },
		{ "HelpTopic104", "START LOGGING 'file'\nAppends each statement that runs to the file.\nSTOP LOGGING\nEnds the logging." },
		{ "HelpTopic105", "CLEAR\nClears the statements and the results." },
		{ "HelpTopic106", "HELP [statement]\nShows the help of an ISQL statement, or the list of them." },
		{ "HelpTopic107", "EXIT [code]\nEnds ISQL with the code as its exit code. QUIT and BYE do the same." },
		{ "HelpTopic108", "READ [ENCODING encoding] file [parameter ...]\nRuns the statements of the file; {1}, {2}, ... in it stand for the parameters." },
		{ "not connected", "not connected" },
		{ "TabTitle", "{0} on {1}" },
		{ "File", "File" },
		{ "Open file...", "Open file..." },
		{ "SQL", "SQL" },
		{ "Connect...", "Connect..." },
		{ "Disconnect", "Disconnect" },
		{ "Execute", "Execute" },
		{ "Tools", "Tools" },
		{ "Options...", "Options..." },
		{ "Help", "Help" },
		{ "Help topics", "Help topics" },
		{ "Connect", "Connect" },
		{ "Database type:", "Database type:" },
		{ "Connection string:", "Connection string:" },
		{ "Options", "Options" },
		{ "Truncation length:", "Truncation length:" },
		{ "Running {0}...", "Running {0}..." },
		{ "Finished.", "Finished." },
		{ "Close", "Close" },
		{ "NullValue", "(NULL)" },
		{ "RowCount", "({0,choice,0#0 rows|1#1 row|1<{0} rows})" },
		{ "RowsAffected", "{0,choice,0#0 rows|1#1 row|1<{0} rows} affected" },
		{ "Continue", "Continue" },
		{ "Stop", "Stop" },
		{ "Exit", "Exit" },
		{ "Continue, stop or exit?", "Continue, stop or exit?" },
		{ "Interactive SQL", "Interactive SQL" },
		{ "ConsolePrompt", "(ISQL) " },
		{ "TruncationLengthPreference", "{0}: truncationLength={1}" },
	};
}
