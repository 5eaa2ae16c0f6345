/*
 * Supplies ISQL's error texts as a ListResourceBundle; callers pass getName, the class's full
 * name, as the bundle base name to ISQLResource lookups. Some keys are short identifiers and some
 * are the English sentence itself.
 */
package sybase.isql;

import java.util.ListResourceBundle;

/**
 * ISQL's error messages.
 */
public class ErrorMessages extends ListResourceBundle {

	public static String getName()
	{
		return ErrorMessages.class.getName();
	}

	protected Object[][] getContents()
	{
		return _contents;
	}

	/**
	 * Values holding {0} and {1} are patterns filled from the arguments that follow the key in
	 * getFormattedString, for example the line number in UnterminatedString.
	 */
	static final Object[][] _contents = {
		{ "You are not connected to a database.", "You are not connected to a database." },
		{ "Could not execute statement.", "Could not execute statement." },
		{ "FileDoesNotExist", "The file \"{0}\" does not exist." },
		{ "NotAFile", "\"{0}\" is not a file." },
		{ "BadOnErrorCmdLineArgument", "\"{0}\" is not a valid -onerror value: use continue or exit." },
		{ "NoSQLState", "none" },
		{ "SQLCodeAndODBC3State", "SQLCODE={0}, ODBC 3 State=\"{1}\"" },
		{ "SybaseErrorCode", "Error code={0}" },
		{ "SybaseErrorCodeAndSQLState", "Error code={0}, SQL state=\"{1}\"" },
		{ "NoURL", "The connection string has no URL parameter." },
		{ "CouldNotOpenLogFile", "Could not open the log file \"{0}\": {1}" },
		{ "UnterminatedString", "The string that starts on line {0} is not closed." },
		{ "UnterminatedComment", "The comment that starts on line {0} is not closed." },
		{ "BadISQLStatement", "Syntax error in the statement: {0}" },
		{ "UnknownConnection", "There is no connection named \"{0}\"." },
		{ "CouldNotReadFile", "Could not read the file \"{0}\": {1}" },
	};
}
