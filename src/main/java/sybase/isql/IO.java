package sybase.isql;

import java.util.List;

/**
 * Where a connection's messages and results go.
 */
interface IO {

	/**
	 * @param level 0 for text, 1 for a warning, 2 for an error.
	 */
	void writeln( String text, int level );

	/**
	 * Shows one result set; each row holds the columns' values as text, null for SQL NULL.
	 */
	void showResults( String columnNames[], List<String[]> rows );
}
