/*
 * Lays a read-only table over a monospaced message area in a vertical split pane. Also provides
 * SilentIO, an IO that forwards only level 2 writes to another IO and drops results.
 */
package sybase.isql;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a connection's last result set in a table and its messages below it. Call on the event
 * thread.
 */
class ResultsPanel extends JPanel {

	ResultsPanel()
	{
		super( new BorderLayout() );
		_messages.setEditable( false );
		_messages.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 12 ) );
		JSplitPane split = new JSplitPane( JSplitPane.VERTICAL_SPLIT, new JScrollPane( _table ), new JScrollPane( _messages ) );
		// The table gets 70 percent of any extra height, the messages the rest.
		split.setResizeWeight( 0.7 );
		add( split, BorderLayout.CENTER );
	}

	void showResults( String columnNames[], List<String[]> rows )
	{
		// Each call replaces the whole model, dropping earlier rows and columns; each String[] row
		// serves as an Object[] row.
		_table.setModel( new DefaultTableModel( rows.toArray( new Object[rows.size()][] ), columnNames ) );
	}

	void appendMessage( String text )
	{
		_messages.append( text + "\n" );
	}

	void clear()
	{
		_table.setModel( new DefaultTableModel() );
		_messages.setText( "" );
	}

	private final JTable _table = new JTable();
	private final JTextArea _messages = new JTextArea( 6, 80 );

	/**
	 * Passes errors on to another IO and drops everything else.
	 */
	static class SilentIO implements IO {

		SilentIO( IO io )
		{
			_io = io;
		}

		public void writeln( String text, int level )
		{
			// Level 2 is the level this IO treats as an error; writes at any other level are
			// dropped.
			if( level == 2 ) {
				_io.writeln( text, level );
			}
		}

		public void showResults( String columnNames[], List<String[]> rows )
		{
		}

		private final IO _io;
	}
}
