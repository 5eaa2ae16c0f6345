/*
 * Prints a connection's output on the standard streams: level 2 text goes to standard error, all
 * other text to standard output, and each result set is printed as a plain-text table with a
 * dashed rule under the header and a row count below it.
 */
package sybase.isql;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes text and errors to standard output and standard error, results as a text table.
 */
class ConsoleIO implements IO {

	public void writeln( String text, int level )
	{
		( level == 2 ? System.err : System.out ).println( text );
	}

	public void showResults( String columnNames[], List<String[]> rows )
	{
		String nullText = ISQLResource.getISQLString( GeneralResources.getName(), "NullValue" );
		List<String[]> table = new ArrayList<String[]>();
		table.add( columnNames );
		for( String row[] : rows ) {
			// Cloned so that filling in the NULL text leaves the caller's rows unchanged.
			String cells[] = row.clone();
			for( int i = 0; i < cells.length; ++i ) {
				if( cells[i] == null ) {
					cells[i] = nullText;
				}
			}
			table.add( cells );
		}
		int widths[] = new int[columnNames.length];
		for( String cells[] : table ) {
			for( int i = 0; i < cells.length; ++i ) {
				widths[i] = Math.max( widths[i], cells[i].length() );
			}
		}
		String dashes[] = new String[widths.length];
		for( int i = 0; i < widths.length; ++i ) {
			dashes[i] = "-".repeat( widths[i] );
		}
		// The rule is added after the widths are measured, and its dashes equal those widths, so
		// it never widens a column.
		table.add( 1, dashes );
		for( String cells[] : table ) {
			StringBuilder line = new StringBuilder();
			for( int i = 0; i < cells.length; ++i ) {
				line.append( cells[i] ).append( " ".repeat( widths[i] - cells[i].length() + 1 ) );
			}
			System.out.println( line.toString().stripTrailing() );
		}
		System.out.println( ISQLResource.getFormattedString( GeneralResources.getName(), "RowCount", rows.size() ) );
	}
}
