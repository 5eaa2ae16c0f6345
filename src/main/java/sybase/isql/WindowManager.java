/*
 * Runs the Swing front end. Each MainWindow has a tab bar whose tabs each carry a Page, holding a
 * connection, an editor, a ResultsPanel and a GUIIO bound to that connection. Connects, statements
 * and title lookups go to each connection's worker thread, while Swing changes go back to the
 * event thread through invokeLater or invokeAndWait. The window and page lists are copy-on-write
 * so both threads can scan them; a page leaves _pages when its tab closes, and queued updates
 * check membership first. Closing the last window, unless destroy is under way, ends the program.
 */
package sybase.isql;

import com.sybase.logon.AbstractConnectionInfo;

import sybase.isql.tabbar.Tab;
import sybase.isql.tabbar.TabBar;
import sybase.isql.tabbar.TabBarListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The window front end. Each run opens a window whose tabs each hold a connection, a SQL editor
 * and a ResultsPanel; closing the last window ends the program.
 */
class WindowManager extends FrontEnd {

	static FrontEnd create()
	{
		return new WindowManager();
	}

	/**
	 * With no parent frame the text shows in a dialog of its own, usable before any window exists.
	 */
	static void displayCommandLineHelp( String text )
	{
		showText( null, text );
	}

	/**
	 * Opens a window; off the event thread, waits until it is open.
	 */
	void run( final CommandLineOptions options )
	{
		// Building the window must happen on the event thread; when called from it, open runs at
		// once.
		invokeAndWait( () -> open( options ) );
	}

	private void open( CommandLineOptions options )
	{
		MainWindow window = new MainWindow();
		ISQLPlugin plugin = options.getPlugin();
		final AbstractConnectionInfo info = options.connectionInfo;
		// Without connection information from the command line, the plugin's empty information is
		// used and the tab starts unconnected.
		final ISQLConnectionImpl connection = new ISQLConnectionImpl( plugin, info != null ? info : plugin.createConnectionInfo() );
		// A new window's tab bar already has a selected tab, which becomes the first page.
		final Page page = window.addPage( window._tabBar.getSelectedTab(), connection );
		window.showPage( page );
		// The file, the initial SQL and the remaining arguments each replace the editor text, so
		// the last one present wins.
		if( options.file != null ) {
			load( page, options.file );
		}
		if( options.initialSQL != null ) {
			page._editor.setText( options.initialSQL );
		}
		if( options.tail.length() > 0 ) {
			page._editor.setText( options.tail.toString() );
		}
		window.setVisible( true );
		// Connects only with a non-empty connection string and the startup flag. The editor's text
		// then runs only when connect returns true and execution was asked for.
		if( info != null && options.connectOnStartup && !info.getConnectionString().isEmpty() ) {
			final boolean executeInitialSQL = options.executeInitialSQL;
			connection.callbackOnWorkerThread( () -> {
				if( connect( connection, null, info, PromptBehavior.NEVER, false, null ) && executeInitialSQL ) {
					execute( page );
				}
			});
		}
	}

	private void execute( final Page page )
	{
		final ISQLConnectionImpl connection = page._connection;
		// Text is read here on the event thread, before the worker runs.
		final String statements = page._editor.getText();
		connection.callbackOnWorkerThread( () -> {
			isql.enableUIForConnection( connection, false );
			// Discards any error flag left from an earlier run so only this run's errors count.
			page._io.takeErrorSeen();
			try {
				isql.execute( this, connection, statements, null );
			} finally {
				// Re-enables whichever connection the page holds when the run ends, since
				// changeWindowConnection can replace it.
				isql.enableUIForConnection( page._connection, true );
				final boolean errorSeen = page._io.takeErrorSeen();
				SwingUtilities.invokeLater( () -> {
					TabBar tabBar = page._window._tabBar;
					// Flags the tab only if this run saw an error, the page still exists and its
					// tab is not the one shown.
					if( errorSeen && _pages.contains( page ) && tabBar.getSelectedTab() != page._tab ) {
						tabBar.setTabNeedsAttention( page._tab, true );
					}
				});
			}
		});
	}

	private void connectLater( final ISQLConnectionImpl connection, final PromptBehavior promptBehavior )
	{
		// Runs on the connection's worker with its current information, leaving the event thread
		// free.
		connection.callbackOnWorkerThread( () -> connect( connection, null, connection.getConnectionInfo(), promptBehavior, false, null ) );
	}

	private void closeWindow( MainWindow window )
	{
		// remove returns false for a window already closed, so a second close does nothing.
		if( _windows.remove( window ) ) {
			window._tabBar.destroy();
			window.dispose();
			if( _activeWindow == window ) {
				// The active window passes to the first one left, or to null when none is.
				_activeWindow = _windows.isEmpty() ? null : _windows.get( 0 );
			}
			// During destroy the program keeps running; otherwise closing the last window finishes
			// and stops it.
			if( _windows.isEmpty() && !_destroying ) {
				isql.uiIndependentFini();
				isql.AppStopped();
			}
		}
	}

	private void closeAllWindows()
	{
		// The copy-on-write list iterates over a snapshot, so closeWindow can remove from it
		// inside this loop.
		for( MainWindow window : _windows ) {
			closeWindow( window );
		}
	}

	private Page findPage( ISQLConnection connection )
	{
		for( Page page : _pages ) {
			// Matches by identity; returns null when no page holds the connection, e.g. after its
			// tab closed.
			if( page._connection == connection ) {
				return page;
			}
		}
		return null;
	}

	private Page activePage()
	{
		MainWindow window = _activeWindow;
		Tab tab = ( window != null ) ? window._tabBar.getSelectedTab() : null;
		// Null when there is no active window or it has no selected tab.
		return ( tab != null ) ? (Page)tab.getUserData() : null;
	}

	private void updateTitle( final Page page )
	{
		if( page != null ) {
			SwingUtilities.invokeLater( () -> {
				// Skips pages whose tab closed before this ran.
				if( !_pages.contains( page ) ) {
					return;
				}
				page._tab.setTextAndIcon( title( page._connection ), page._tab.getIcon() );
				page._window._tabBar.revalidate();
				// Only the selected page's text goes into the window title, so showPage refreshes
				// it only then.
				if( page._window._tabBar.getSelectedTab() == page._tab ) {
					page._window.showPage( page );
				}
			});
		}
	}

	private static String title( ISQLConnectionImpl connection )
	{
		if( !connection.isConnected() ) {
			return text( "not connected" );
		}
		String database = connection.getName();
		// Uses the first present of the name, DBN, ENG, DBF and URL; e.g. no name, no DBN and
		// ENG=srv gives srv, and later parameters are not read.
		for( String parameter : new String[] { "DBN", "ENG", "DBF", "URL" } ) {
			if( database == null ) {
				database = connection.getConnectionInfo().getParameter( parameter );
			}
		}
		return ISQLResource.getFormattedString( GeneralResources.getName(), "TabTitle", connection.getUserID(), database );
	}

	private static void load( Page page, File file )
	{
		try {
			// Bytes are decoded with the platform's default charset, and the whole file replaces
			// the editor text.
			page._editor.setText( new String( Files.readAllBytes( file.toPath() ) ) );
		} catch( IOException e ) {
			// A read failure is reported on the page's IO at level 2 and leaves the editor as it
			// was.
			page._io.writeln( ISQLResource.getFormattedString( ErrorMessages.getName(), "CouldNotReadFile", file, e.getMessage() ), 2 );
		}
	}

	private static String text( String key )
	{
		return ISQLResource.getISQLString( GeneralResources.getName(), key );
	}

	private static void showText( Component parent, String text )
	{
		JTextArea area = new JTextArea( text );
		area.setEditable( false );
		area.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 12 ) );
		JOptionPane.showMessageDialog( parent, area, text( "Interactive SQL" ), JOptionPane.INFORMATION_MESSAGE );
	}

	/**
	 * Runs the task on the event thread and waits for it; IllegalStateException when it could
	 * not run there.
	 */
	static void invokeAndWait( Runnable task )
	{
		// EventQueue.invokeAndWait refuses to run on the event thread, so the task runs directly
		// there.
		if( EventQueue.isDispatchThread() ) {
			task.run();
		} else {
			try {
				EventQueue.invokeAndWait( task );
			} catch( InterruptedException | InvocationTargetException e ) {
				throw new IllegalStateException( e );
			}
		}
	}

	ISQLConnection getUIActiveConnection()
	{
		Page page = activePage();
		return ( page != null ) ? page._connection : null;
	}

	IO getIO()
	{
		Page page = activePage();
		return ( page != null ) ? page._io : null;
	}

	void enableUIForConnection( ISQLConnection connection, final boolean value )
	{
		// A connection without a page changes nothing.
		final Page page = findPage( connection );
		if( page != null ) {
			SwingUtilities.invokeLater( () -> {
				page._busy = !value;
				page._tab.setBusy( !value );
				if( _pages.contains( page ) ) {
					// Refreshes the selected page, which may not be this one, so the Execute item
					// follows the busy state of what is shown.
					page._window.showPage( page._window.selected() );
				}
			});
		}
	}

	void openHelp( final ISQLConnection connection, final String topic )
	{
		// Shown on the event thread, owned by the connection's window or else the active one.
		SwingUtilities.invokeLater( () -> showText( getJFrameForConnection( connection ), getHelpText( topic ) ) );
	}

	void openPreferencesDialog( ISQLConnection connection )
	{
		// Offers the current truncation length. A blank or non-numeric entry is stored trimmed as
		// typed, and getTruncationLength then reads it as 256; cancelling stores nothing.
		ISQLPlugin plugin = ( (ISQLConnectionImpl)connection ).getPlugin();
		Object value = JOptionPane.showInputDialog( getJFrameForConnection( connection ), text( "Truncation length:" ), text( "Options" ),
			JOptionPane.PLAIN_MESSAGE, null, null, Integer.toString( plugin.getTruncationLength() ) );
		if( value != null ) {
			plugin.setPreferenceValue( "truncationLength", value.toString().trim() );
			// Writes the file at once, with every other stored setting.
			Preferences.save();
		}
	}

	void clear( ISQLConnection connection )
	{
		final Page page = findPage( connection );
		if( page != null ) {
			SwingUtilities.invokeLater( () -> {
				page._editor.setText( "" );
				page._results.clear();
			});
		}
	}

	void changeWindowConnection( ISQLConnection oldConnection, ISQLConnection newConnection )
	{
		Page page = findPage( oldConnection );
		if( page != null ) {
			// The page keeps its tab, editor and IO; only the connection behind it changes, the
			// old connection's IO binding is dropped and the new one gets the page's IO.
			page._connection = (ISQLConnectionImpl)newConnection;
			isql.discardFrameIO( oldConnection );
			isql.setIO( newConnection, page._io );
			updateTitle( page );
		}
	}

	void closeUIForConnection( ISQLConnection connection )
	{
		final Page page = findPage( connection );
		if( page != null ) {
			// Closes the page's whole window, with all its tabs, not just the tab.
			SwingUtilities.invokeLater( () -> closeWindow( page._window ) );
		}
	}

	Object getActiveJFrame()
	{
		return _activeWindow;
	}

	JFrame getJFrameForConnection( ISQLConnection connection )
	{
		Page page = findPage( connection );
		// Falls back to the active window, which may be null, when the connection has no page.
		return ( page != null ) ? page._window : _activeWindow;
	}

	/**
	 * Asks for the plugin and the connection string on the event thread, and gives the
	 * connection the chosen plugin.
	 */
	AbstractConnectionInfo promptForConnectionInfo( final ISQLConnectionImpl connection, final AbstractConnectionInfo connectionInfo )
	{
		// A one-element array carries the answer out of the lambda; it stays null when the user
		// cancels.
		final AbstractConnectionInfo result[] = new AbstractConnectionInfo[1];
		invokeAndWait( () -> {
			ISQLPlugin plugins[] = PluginMgr.getPluginList();
			JComboBox<String> pluginBox = new JComboBox<String>();
			for( ISQLPlugin plugin : plugins ) {
				pluginBox.addItem( plugin.getPluginName() );
				if( plugin == connection.getPlugin() ) {
					// Preselects the connection's current plugin. Items follow the plugins array
					// order, so the selected index later maps back into it.
					pluginBox.setSelectedIndex( pluginBox.getItemCount() - 1 );
				}
			}
			JTextField connectionString = new JTextField( connectionInfo != null ? connectionInfo.getConnectionString() : "", 40 );
			JPanel panel = new JPanel( new GridLayout( 0, 1 ) );
			panel.add( new JLabel( text( "Database type:" ) ) );
			panel.add( pluginBox );
			panel.add( new JLabel( text( "Connection string:" ) ) );
			panel.add( connectionString );
			if( JOptionPane.showConfirmDialog( getJFrameForConnection( connection ), panel, text( "Connect" ),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) == JOptionPane.OK_OPTION ) {
				ISQLPlugin plugin = plugins[pluginBox.getSelectedIndex()];
				// The connection takes the chosen plugin before the information is built, and the
				// returned information is of that plugin's kind rather than the one passed in.
				connection.setPlugin( plugin );
				result[0] = plugin.createConnectionInfo();
				result[0].parse( connectionString.getText() );
			}
		});
		return result[0];
	}

	/**
	 * The title follows on the connection's worker, after the user ID has been looked up there.
	 */
	void notifyCurrentUserChanged( final ISQLConnection connection )
	{
		super.notifyCurrentUserChanged( connection );
		( (ISQLConnectionImpl)connection ).callbackOnWorkerThread( () -> updateTitle( findPage( connection ) ) );
	}

	void notifyConnectionClosed( ISQLConnection connection )
	{
		super.notifyConnectionClosed( connection );
		// Retitles the tab, e.g. to the not-connected text.
		updateTitle( findPage( connection ) );
	}

	void requestShutdown()
	{
		super.requestShutdown();
		// Windows close later on the event thread; the last one ends the program.
		SwingUtilities.invokeLater( () -> closeAllWindows() );
	}

	/**
	 * Closes every window without ending the program; a second call does nothing more.
	 */
	boolean destroy()
	{
		// Set before closing so closeWindow skips the end-of-program calls.
		_destroying = true;
		invokeAndWait( () -> closeAllWindows() );
		return super.destroy();
	}

	/**
	 * Copy-on-write because these lists are scanned from worker threads and changed during
	 * iteration.
	 */
	private final List<MainWindow> _windows = new CopyOnWriteArrayList<MainWindow>();
	private final List<Page> _pages = new CopyOnWriteArrayList<Page>();
	/**
	 * Volatile so reads off the event thread see the latest window.
	 */
	private volatile MainWindow _activeWindow;
	private boolean _destroying;

	/**
	 * A tab's connection, editor and results.
	 */
	private class Page {

		Page( MainWindow window, Tab tab, ISQLConnectionImpl connection )
		{
			_window = window;
			_tab = tab;
			_connection = connection;
			_editor.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 12 ) );
			_component.setResizeWeight( 0.4 );
		}

		final MainWindow _window;
		final Tab _tab;
		/**
		 * Volatile because changeWindowConnection can replace it while worker tasks read it.
		 */
		volatile ISQLConnectionImpl _connection;
		/**
		 * Set on the event thread; showPage disables Execute while it is true.
		 */
		boolean _busy;
		final JTextArea _editor = new JTextArea( 12, 80 );
		final ResultsPanel _results = new ResultsPanel();
		/**
		 * Writes into this page's results panel; addPage registers it as the connection's IO.
		 */
		final GUIIO _io = GUIIO.create( _results );
		final JSplitPane _component = new JSplitPane( JSplitPane.VERTICAL_SPLIT, new JScrollPane( _editor ), _results );
	}

	private class MainWindow extends JFrame implements TabBarListener {

		MainWindow()
		{
			super( text( "Interactive SQL" ) );
			// The tab bar starts with a selected tab, and its icon is reused for tabs added later.
			_icon = _tabBar.getSelectedTab().getIcon();
			_tabBar.addTabBarListener( this );
			JMenuBar menuBar = new JMenuBar();
			JMenu menu = menu( menuBar, "File" );
			item( menu, "Open file...", null, () -> openFile() );
			item( menu, "Exit", null, () -> closeByUser() );
			menu = menu( menuBar, "SQL" );
			item( menu, "Connect...", null, () -> connectLater( selected()._connection, PromptBehavior.ALWAYS ) );
			item( menu, "Disconnect", null, () -> isql.closeConnection( selected()._connection ) );
			// Kept so showPage can disable it while the shown page is busy; F5 runs the editor's
			// text.
			_execute = item( menu, "Execute", KeyStroke.getKeyStroke( KeyEvent.VK_F5, 0 ), () -> execute( selected() ) );
			menu = menu( menuBar, "Tools" );
			item( menu, "Options...", null, () -> isql.openPreferencesDialog( selected()._connection ) );
			menu = menu( menuBar, "Help" );
			item( menu, "Help topics", null, () -> isql.help( selected()._connection, null ) );
			setJMenuBar( menuBar );
			add( _tabBar, BorderLayout.NORTH );
			// The close box goes through closeByUser instead of disposing the window directly.
			setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );
			addWindowListener( new WindowAdapter() {
				public void windowClosing( WindowEvent e )
				{
					closeByUser();
				}

				public void windowActivated( WindowEvent e )
				{
					// Tracks the last activated window for activePage and dialog ownership.
					_activeWindow = MainWindow.this;
				}
			});
			setSize( 800, 600 );
			setLocationByPlatform( true );
			// Registered from the constructor, so creating a MainWindow counts it as open.
			_windows.add( this );
			_activeWindow = this;
		}

		private JMenu menu( JMenuBar menuBar, String key )
		{
			return menuBar.add( new JMenu( text( key ) ) );
		}

		private JMenuItem item( JMenu menu, String key, KeyStroke accelerator, Runnable action )
		{
			JMenuItem item = menu.add( text( key ) );
			// A null accelerator leaves the item without a shortcut.
			item.setAccelerator( accelerator );
			item.addActionListener( e -> action.run() );
			return item;
		}

		Page addPage( Tab tab, ISQLConnectionImpl connection )
		{
			Page page = new Page( this, tab, connection );
			tab.setUserData( page );
			// The IO is bound before the page joins _pages, and the title update is queued after.
			isql.setIO( connection, page._io );
			_pages.add( page );
			updateTitle( page );
			return page;
		}

		Page selected()
		{
			// Tabs get their Page through addPage, which this cast relies on.
			return (Page)_tabBar.getSelectedTab().getUserData();
		}

		void showPage( Page page )
		{
			// The component is swapped only when another page is shown; the title and the Execute
			// state are refreshed on every call.
			if( _shown != page._component ) {
				if( _shown != null ) {
					remove( _shown );
				}
				_shown = page._component;
				add( _shown, BorderLayout.CENTER );
				revalidate();
				repaint();
				page._editor.requestFocusInWindow();
			}
			setTitle( text( "Interactive SQL" ) + " - " + page._tab.getText() );
			_execute.setEnabled( !page._busy );
		}

		/**
		 * A window that the user closes ends the program, when it is the last, with EXIT_OK
		 * whatever its statements returned.
		 */
		private void closeByUser()
		{
			isql.returnCode = isql.EXIT_OK;
			closeWindow( this );
		}

		private void openFile()
		{
			JFileChooser chooser = new JFileChooser();
			if( chooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION ) {
				// The chosen file replaces the selected page's editor text.
				load( selected(), chooser.getSelectedFile() );
			}
		}

		public boolean tabAddButtonClicked( TabBar tabBar, int modifiers )
		{
			ISQLConnectionImpl selected = selected()._connection;
			// Ctrl-click opens a tab with empty information of the same plugin; a plain click
			// copies the selected tab's connection string.
			boolean unconnected = ( modifiers & ActionEvent.CTRL_MASK ) != 0;
			AbstractConnectionInfo info = selected.getPlugin().createConnectionInfo();
			if( !unconnected ) {
				info.parse( selected.getConnectionInfo().getConnectionString() );
			}
			ISQLConnectionImpl connection = new ISQLConnectionImpl( selected.getPlugin(), info );
			Page page = addPage( _tabBar.addTab( "", _icon ), connection );
			_tabBar.setSelectedTab( page._tab );
			// Connects at once only when copying from a tab that is connected.
			if( !unconnected && selected.isConnected() ) {
				connectLater( connection, PromptBehavior.NEVER );
			}
			return true;
		}

		public boolean tabSelected( TabBar tabBar, Tab oldTab, Tab newTab )
		{
			// Selecting a tab clears the attention mark that execute sets.
			tabBar.setTabNeedsAttention( newTab, false );
			showPage( (Page)newTab.getUserData() );
			return true;
		}

		public boolean tabClosing( TabBar tabBar, Tab tab )
		{
			return true;
		}

		public void tabClosed( TabBar tabBar, Tab tab )
		{
			Page page = (Page)tab.getUserData();
			// Leaving _pages first makes pending title and execute updates skip the page; its
			// connection is then closed and its IO dropped.
			_pages.remove( page );
			isql.closeConnection( page._connection );
			isql.discardFrameIO( page._connection );
		}

		public void tabPinned( TabBar tabBar, Tab tab )
		{
		}

		public void tabUnpinned( TabBar tabBar, Tab tab )
		{
		}

		final TabBar _tabBar = new TabBar( true );
		private final Icon _icon;
		private JMenuItem _execute;
		private Component _shown;
	}
}
