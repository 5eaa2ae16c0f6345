/*
 * Shows a modal dialog that runs a script by sending a READ statement for the file through
 * isql.execute on the connection's worker. While it runs, the connection's IO is swapped for one
 * writing into the dialog's ResultsPanel, and the dialog cannot be closed. When the run ends, the
 * old IO is put back and the event thread marks progress as finished and enables closing.
 */
package sybase.isql;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Runs a script over a connection and shows its progress and messages.
 */
class RunScriptDialog extends JDialog {

	/**
	 * Call on the event thread: returns when the dialog closes, by itself when the script ran
	 * without an error and closeWhenFinished is true, else when the user closes it.
	 */
	static void create( JFrame parent, ISQLConnectionImpl connection, File scriptFile, String encoding, boolean closeWhenFinished )
	{
		// setVisible blocks here because the dialog is modal.
		new RunScriptDialog( parent, connection, scriptFile, encoding, closeWhenFinished ).setVisible( true );
	}

	private RunScriptDialog( JFrame parent, final ISQLConnectionImpl connection, File scriptFile, String encoding, final boolean closeWhenFinished )
	{
		super( parent, ISQLResource.getISQLString( GeneralResources.getName(), "Interactive SQL" ), true );
		// E.g. encoding UTF-8 and file a.sql give READ ENCODING UTF-8 "a.sql"; with no encoding
		// the ENCODING clause is left out.
		final String statement = "READ " + ( encoding != null ? "ENCODING " + encoding + " " : "" ) + "\"" + scriptFile.getPath() + "\"";
		final ResultsPanel panel = new ResultsPanel();
		final GUIIO io = GUIIO.create( panel );
		// Saved so the connection's own IO can be restored once the script ends.
		final IO previousIO = isql.getIO( connection );
		final JLabel status = new JLabel( ISQLResource.getFormattedString( GeneralResources.getName(), "Running {0}...", scriptFile.getName() ) );
		final JProgressBar progress = new JProgressBar();
		progress.setIndeterminate( true );
		final JButton close = new JButton( ISQLResource.getISQLString( GeneralResources.getName(), "Close" ) );
		close.setEnabled( false );
		close.addActionListener( e -> dispose() );
		JPanel top = new JPanel( new BorderLayout() );
		top.add( status, BorderLayout.NORTH );
		top.add( progress, BorderLayout.CENTER );
		add( top, BorderLayout.NORTH );
		add( panel, BorderLayout.CENTER );
		add( close, BorderLayout.SOUTH );
		// Closing is blocked until the run ends; the finish step then allows it.
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
		addWindowListener( new WindowAdapter() {
			public void windowOpened( WindowEvent e )
			{
				// The swap happens only once the dialog is open, so the script's output lands in a
				// visible panel.
				isql.setIO( connection, io );
				connection.callbackOnWorkerThread( () -> {
					try {
						isql.execute( isql._frontEnd, connection, statement, null );
					} finally {
						// Restored in finally so the old IO returns even when execute throws. The
						// error flag is read here on the worker and handed to the event thread.
						isql.setIO( connection, previousIO );
						final boolean errorSeen = io.takeErrorSeen();
						SwingUtilities.invokeLater( () -> {
							progress.setIndeterminate( false );
							progress.setValue( progress.getMaximum() );
							status.setText( ISQLResource.getISQLString( GeneralResources.getName(), "Finished." ) );
							close.setEnabled( true );
							setDefaultCloseOperation( DISPOSE_ON_CLOSE );
							if( closeWhenFinished && !errorSeen ) {
								dispose();
							}
						});
					}
				});
			}
		});
		setSize( 600, 400 );
		setLocationRelativeTo( parent );
	}
}
