package sybase.isql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows a result set on an IO.
 */
class ResultsProcessor {

	/**
	 * Reads the whole result set and hands it to io.showResults, each value cut to
	 * truncationLength characters.
	 */
	void process( ResultSet resultSet, IO io, int truncationLength ) throws SQLException
	{
		ResultSetMetaData metaData = resultSet.getMetaData();
		String columnNames[] = new String[metaData.getColumnCount()];
		for( int i = 0; i < columnNames.length; ++i ) {
			// JDBC columns count from 1. The label is used, so an alias shows instead of the
			// column name.
			columnNames[i] = metaData.getColumnLabel( i + 1 );
		}
		List<String[]> rows = new ArrayList<String[]>();
		while( resultSet.next() ) {
			String row[] = new String[columnNames.length];
			for( int i = 0; i < row.length; ++i ) {
				String value = resultSet.getString( i + 1 );
				// truncationLength must be zero or more. With 5, "abcdefgh" shows as "abcde"; SQL
				// NULL stays null.
				row[i] = ( value != null && value.length() > truncationLength ) ? value.substring( 0, truncationLength ) : value;
			}
			rows.add( row );
		}
		// All rows are held in memory before anything is shown.
		io.showResults( columnNames, rows );
	}
}
