package sybase.isql;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Writes to a ResultsPanel from any thread. Without a panel, errors go to a message box and the
 * rest is dropped.
 */
class GUIIO implements IO {

	static GUIIO create( ResultsPanel panel )
	{
		return new GUIIO( panel );
	}

	private GUIIO( ResultsPanel panel )
	{
		_panel = panel;
	}

	public void writeln( final String text, int level )
	{
		if( level == 2 ) {
			// Recorded before the panel check, so takeErrorSeen sees errors even when there is no
			// panel.
			_errorSeen = true;
		}
		if( _panel != null ) {
			// Swing components are touched only on the event thread, so writes from worker threads
			// are queued there.
			SwingUtilities.invokeLater( () -> _panel.appendMessage( text ) );
		} else if( level == 2 ) {
			SwingUtilities.invokeLater( () -> JOptionPane.showMessageDialog( (Component)isql.getJFrame(), text,
				ISQLResource.getISQLString( GeneralResources.getName(), "Interactive SQL" ), JOptionPane.ERROR_MESSAGE ) );
		}
	}

	public void showResults( final String columnNames[], final List<String[]> rows )
	{
		if( _panel != null ) {
			// The panel reads the rows later, on the event thread, so the caller must not change
			// the list afterwards.
			SwingUtilities.invokeLater( () -> _panel.showResults( columnNames, rows ) );
		}
	}

	/**
	 * Returns whether an error was written since the last call, and forgets it.
	 */
	boolean takeErrorSeen()
	{
		boolean errorSeen = _errorSeen;
		_errorSeen = false;
		return errorSeen;
	}

	private final ResultsPanel _panel;
	/**
	 * volatile, so a write on one thread is seen by takeErrorSeen on another.
	 */
	private volatile boolean _errorSeen;
}
