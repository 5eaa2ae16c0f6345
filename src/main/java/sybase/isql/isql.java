package sybase.isql;

import com.ianywhere.errorreporting.ExceptionHandler;
import com.sybase.asa.logon.ASAConnectionInfo;
import com.sybase.asa.logon.GenericConnectionInfo;
import com.sybase.asa.logon.IQConnectionInfo;
import com.sybase.asa.logon.UltraLiteConnectionInfo;
import com.sybase.ase.logon.ASEConnectionInfo;
import com.sybase.logon.AbstractConnectionInfo;
import com.sybase.util.AppCounter;
import com.sybase.util.CommandLineOption;
import com.sybase.util.CommandLineOptionMetaData;
import com.sybase.util.CommandLineParser;
import com.sybase.util.DLLLoader;
import com.sybase.util.FeatureTracker;
import com.sybase.util.LineSplitter;
import com.sybase.util.Platform;
import com.sybase.util.UIUtils;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * This class contains the main entry point for the ISQL application and includes
 * methods for sharing data across instances.
 */
public class isql {

	/**
	 * Counts one more running ISQL instance. An embedding application's AppCounter takes the count
	 * when one was supplied; otherwise the static applicationCount is used, and AppStopped exits
	 * the process when it drops below 1.
	 */
	public static void AppStarted() {
		if( _appCounter != null ) {
			_appCounter.AppStarted();
		} else {		
			applicationCount++;
		}
	}

	/**
	 * Tears down the front end, the default IO and the per-connection IO table, then decrements
	 * the count. With no AppCounter, the last stop calls System.exit with returnCode, so
	 * returnCode must be set before this runs.
	 */
	public static void AppStopped() {
		if( _frontEnd != null ) {
			_frontEnd.destroy();
			_frontEnd = null;
		}

		_defaultIO = null;
		if( _ioTable != null ) {
			_ioTable.clear();		
		}

		// Clearing options means useGUI() reports false after this point.
		options = null;
	
		if( _appCounter != null ) {
			_appCounter.AppStopped();		
		} else {		
			applicationCount--;
			if( applicationCount < 1 ) {
				System.exit(returnCode);
			}
		}
	}

	static void logStartupProgress( String message )
	{
	}

	/**
	 * The current user is refreshed before the front end is told, so listeners see the updated
	 * user ID for the new database.
	 */
	static void notifyDatabaseSelected( ISQLConnection connection, String database )
	{
		notifyCurrentUserChanged( connection );
		if( _frontEnd != null ) {
			_frontEnd.notifyDatabaseSelected( connection, database );
		}
	}

	static  void notifyDatabaseListChanged( ISQLConnection connection )
	{
		if( _frontEnd != null ) {
			_frontEnd.notifyDatabaseListChanged( connection );
		}
	}

	/**
	 * Looks up the JDBC user name on the connection's worker thread and stores it as the user ID.
	 * A SQLException from the metadata call, or any failure to schedule the task, is ignored and
	 * leaves the old user ID in place. The cast requires an ISQLConnectionImpl.
	 */
	static  void notifyCurrentUserChanged( ISQLConnection connection )
	{
		final ISQLConnectionImpl ci = (ISQLConnectionImpl)connection;
		Runnable task = new Runnable()
		{
			public void run()
			{
				try {
					String username = ci.getJDBCConnection().getMetaData().getUserName();
					ci.setUserID(username);
					return;
				} catch( SQLException ignored ) {
					/* nothing to do */
				}
			}
		};
		try {
			ci.callbackOnWorkerThread(task);
		} catch( Exception ignored ) {
			/* nothing to do */
		}
		// The front end is notified after the task is handed to the worker thread, so it may be
		// told before the user ID has actually been updated.
		if( _frontEnd != null ) {
			_frontEnd.notifyCurrentUserChanged( connection );
		}
	}

	static ISQLConnection getUIActiveConnection()
	{
		return( _frontEnd != null ) ? _frontEnd.getUIActiveConnection() : null;
	}

	/**
	 * Returns -1 when no connection is active in the UI.
	 */
	static int getUIActiveDatabaseType()
	{
		ISQLConnection connection = getUIActiveConnection();
		return (connection != null) ? connection.getDatabaseType() : -1;
	}

	/**
	 * Returns false for a null connection without writing anything. For a disconnected connection
	 * it first offers the GUI connect dialog, then falls back to writing "not connected" at level
	 * 2 to the connection's IO.
	 */
	static boolean ensureConnected( ISQLConnection connection )
	{
		boolean isConnected = false;
		
		if( connection == null ) {
			return isConnected;
		}		
		isConnected = connection.isConnected();
		if( !isConnected ) {
			if( _frontEnd != null ) {

				// If a connection attempt needs to be made 
				// then creating a popup dialog seems to be appropriate
				AbstractConnectionInfo connectionInfo = ((ISQLConnectionImpl)connection).getConnectionInfo();
				if( connectionInfo != null ) {
					// The stored password is cleared so that the dialog, which always prompts,
					// asks for it again.
					connectionInfo.setPassword( null );
				}
				if( _frontEnd.connect(connection, ((ISQLConnectionImpl)connection).getPlugin(),  connectionInfo,
						FrontEnd.PromptBehavior.ALWAYS, false, null) ) {
					return true;
				}
			}
			getIO(connection).writeln(ISQLResource.getISQLString(ErrorMessages.getName(), "You are not connected to a database."), 2);
		}
		return isConnected;
	}

	/**
	 * Only acts on a live connection. This dereferences _frontEnd without a check, so a front end
	 * must exist whenever the connection is connected.
	 */
	static void closeConnection( ISQLConnection connection )
	{
		if( connection != null && connection.isConnected() ) {
			connection.disconnect();
			_frontEnd.notifyConnectionClosed( connection );
		}
	}

	/**
	 * Requires a non-null front end.
	 */
	static ISQLConnection findNamedConnection( String connectionName )
	{
		return _frontEnd.findConnectionByName( connectionName );
	}

	/**
	 * Disconnects whatever connection the front end finds under the name, without checking
	 * isConnected first.
	 */
	static void closeNamedConnection( String connectionName )
	{
		ISQLConnection connection = _frontEnd.findConnectionByName( connectionName );
		if( connection != null ) {
			connection.disconnect();
			_frontEnd.notifyConnectionClosed( connection );
		}
	}

	static boolean activateNamedConnection( String connectionName )
	{
		return( _frontEnd != null ) ? _frontEnd.activateNamedConnection(connectionName) : false;
	}

	static void closeAllConnections()
	{
		if( _frontEnd != null ) {
			_frontEnd.closeAllConnections();
		}
	}

	/**
	 * Shared startup for the command line, embedded and script entry points. The native loader
	 * must be told the UI type before anything else touches native code. If plugins fail to load,
	 * the process exits with EXIT_FAIL.
	 */
	private static void uiIndependentInit()
	{
		/*
		 * Initialize the native library loader for the console or windowed UI.
		 */		
		DLLLoader.initialize( processHasConsole() ? DLLLoader.UIType.CONSOLE : DLLLoader.UIType.WINDOWED );
		
		FeatureTracker.trackApplicationLaunch("isql", 17, 0, 10, 6175);
		// The two environment variables are only tested for presence, not for value.
		if( System.getenv("sqlconnect") != null ) {
			FeatureTracker.increment( "isql.sqlconnect");
		}
		if( System.getenv("ulsqlconnect") != null ) {
			FeatureTracker.increment( "isql.ulsqlconnect");
		}
		FeatureTracker.autosubmit();
		Preferences.load();
		if( !PluginMgr.load() ) {
			System.exit(EXIT_FAIL);
		}
		
	}
	
	// Recording features tracked should be recorded only once
	// no matter how many ISQL windows are running.
	private static boolean FeaturesTracked = false;
	
	/**
	 * Records plugin preference values and the maxWindowCount property, then saves the tracker.
	 * The FeaturesTracked flag makes every call after the first a no-op, even across several
	 * windows.
	 */
	static void uiIndependentFini()
	{
		if( !FeaturesTracked ) {
			FeaturesTracked = true;
			String keys[] = {"truncationLength"};
			// Only preference values that are present are counted. Each one becomes a 4-part
			// feature name such as {"isql", pluginID, "truncationLength", value}.
			for( ISQLPlugin plugin : PluginMgr.getPluginList() ) {
				String[] preferenceValues = plugin.getPreferenceValues( null, keys );
				if( preferenceValues != null ) {
					for(int i=0; i < keys.length; ++i ) {
						if( preferenceValues[i] != null ) {
							String featureName[] = new String[4];
							featureName[0] = "isql";
							featureName[1] = plugin.getPluginID();
							featureName[2] = keys[i];
							featureName[3] = preferenceValues[i];
							FeatureTracker.increment(featureName);
						}
					}
					
				}
			}
			String maxWindowCount = System.getProperty("isql.maxWindowCount");
			if( maxWindowCount != null ) {
				String featureName[] = new String[3];
				featureName[0] = "isql";
				featureName[1] = "maxWindowCount";
				featureName[2] = maxWindowCount;
				FeatureTracker.increment(featureName);
			}
			FeatureTracker.save();
		}
	}

	/**
	 * Requires a non-null front end.
	 */
	static void shutdown()
	{
		_frontEnd.requestShutdown();
	}
	
	/**
	 * With no front end yet, this reports true so that callers treat ISQL as shutting down.
	 */
	static boolean isShutdownRequested()
	{
		// Ensure returning true if the frontEnd is not yet initialised.
		if( _frontEnd == null ) {
			return true;
		}
		return _frontEnd.isShutdownRequested();
	}

	static void log( ISQLConnection connection, String text )
	{
		if( _frontEnd != null ) {
			_frontEnd.log( connection, text );
		}
	}

	/**
	 * The main method for ISQL. Parses command line arguments (if any) and executes
	 * the command (basic), enters an interactive mode (basic), or displays a GUI (enhanced).
	 */	
	public static void main( String args[] )
	{
		// AppStarted runs before anything that can fail, so the counter is balanced by the
		// AppStopped that the front end drives.
		com.sybase.util.Platform.installJREFixes();
	
		AppStarted();

		ExceptionHandler.init( new ISQLExceptionHandlerClient() );

		try {
			uiIndependentInit();

			// A null result means usage or version output has already been shown, so the process
			// exits with EXIT_USAGE (255).
			options = parseCommandLine(args);
			if( options != null ) {
				if( options.useGUI ) {
					// The GUI front end runs on the event dispatch thread. The console front end
					// instead runs on the main thread and blocks there.
					_frontEnd = WindowManager.create();
					SwingUtilities.invokeLater(new Runnable(){
						public void run()
						{
							_frontEnd.run( options );
						}
					});
				} else {
					_frontEnd = Console.create();
					_frontEnd.run( options );
				}
			} else {
				System.exit(EXIT_USAGE);
			}
		}
		catch( Throwable t ) {
			ExceptionHandler.handleException( t );
		}
	}

	/**
	 * Opens an ISQL window for the specified connection information
	 * using the current thread.
	 * 
	 * @param appCounter the instance of {@link com.sybase.util.AppCounter} to use for controlling application
	 * start-count and stop-count. This allows the embedder application to determine when it is OK to exit.
	 * If appCounter is null then ISQL will call {@link java.lang.System#exit(int)} when the last ISQL window is closed.
	 * 
	 * @param connectionInfo info for the connection that the user is to connect to. 
	 * Can be null, in which case no default log parameters are specified.
	 * 
	 * @param initialSql a statement, or statements to be placed in the SQL pane.
	 * Can be null, in which case no default statements are put in the SQL pane.
	 * 
	 * @param executeInitialSql if connectionInfo is provided and this is true then
	 * the statement or statements in initialSql will be executed immediately.
	 */
	public static void openISQL( AppCounter appCounter, AbstractConnectionInfo connectionInfo, String initialSql, boolean executeInitialSql )
	{
		// Database type 0 is not one of the listed cases, so it falls to the default and selects
		// SQL Anywhere.
		openISQL( appCounter, connectionInfo, initialSql, executeInitialSql, 0 );
	}

	/**
	 * Opens an ISQL window for the specified connection information
	 * using the current thread.
	 * 
	 * @param appCounter the instance of {@link com.sybase.util.AppCounter} to use for controlling application
	 * start-count and stop-count. This allows the embedder application to determine when it is OK to exit.
	 * If appCounter is null then ISQL will call {@link java.lang.System#exit(int)} when the last ISQL window is closed.
	 * 
	 * @param connectionInfo info for the connection that the user is to connect to. 
	 * Can be null, in which case no default log parameters are specified.
	 * 
	 * @param initialSql a statement, or statements to be placed in the SQL pane.
	 * Can be null, in which case no default statements are put in the SQL pane.
	 * 
	 * @param executeInitialSql if connectionInfo is provided and this is true then
	 * the statement or statements in initialSql will be executed immediately.
	 * 
	 * @param databaseType indicates what sort of database connection ISQL should present 
	 * to the user by default: 1 for ASE, 2 for IQ, 3 for UltraLite, 99 for the generic plugin,
	 * anything else for SQL Anywhere.
	 */
	public static void openISQL( AppCounter appCounter, AbstractConnectionInfo connectionInfo, String initialSql, boolean executeInitialSql, int databaseType )
	{
		// Disable the splash page in embedded uses.
		System.setProperty("isql.splashPage","0");

		try {
			// Replaces the shared static options on every call, which also affects any windows
			// already open.
			options = new CommandLineOptions();
			if( connectionInfo == null ) {
				// Determine a default database type choice
				switch( databaseType ) {
				default:				
					connectionInfo = new ASAConnectionInfo();
					break;
				case 1:
					connectionInfo = new ASEConnectionInfo();
					break;
				case 2:
					connectionInfo = new IQConnectionInfo();
					break;
				case 3:
					connectionInfo = new UltraLiteConnectionInfo();
					break;
				case 99:
					connectionInfo = new GenericConnectionInfo();
					break;
				}
			}
			options.connectionInfo = connectionInfo;
			// This sets the plugin from the type code, but a plugin found below for the supplied
			// connection info takes precedence.
			options.setPlugin( PluginMgr.getPluginForDatabaseType( databaseType ));			
			options.useGUI = true;
			options.executeInitialSQL = executeInitialSql;
			if( initialSql != null ) {
				options.initialSQL = initialSql;
			}

			// Init and counting happen only for the first embedded window. Later calls reuse the
			// existing front end and keep the first caller's AppCounter.
			if( _frontEnd == null ) {
				_appCounter = appCounter;
				uiIndependentInit();

				_frontEnd = WindowManager.create();
				
				AppStarted();
			}

			// Try to find the right plug-in for the connection info provided
			if( options.connectionInfo != null ) {
				ISQLPlugin plugin = PluginMgr.getPluginForConnectionInfo(options.connectionInfo);
				if( plugin != null ) {
					options.setPlugin( plugin );
				}
			}

			_frontEnd.run( options );

		}
		catch( Throwable t ) {
			ExceptionHandler.handleException( t );
		}
	}

	/**
	 * Runs a script. This is intended for running a script immediately after connecting.
	 * 
	 * @param parent the frame that owns the script dialog.
	 * 
	 * @param connectionInfo info for the connection that the user is to connect to. 
	 * Cannot be null.
	 * 
	 * @param scriptFile the script file to run.
	 * 
	 * @param scriptFileEncoding Can be null, in which case the default system locale's encoding is used.       
	 *
	 * @param closeWhenFinished if true the window will be auto-closed when the script execution succeeds.
	 * If false then the user will have to manually close the window for execution to complete.
	 *
	 * @throws Exception if the process failed somehow.
	 * 
	 */
	public static void runScript( Object parent, AbstractConnectionInfo connectionInfo, File scriptFile, String scriptFileEncoding, final boolean closeWhenFinished ) throws Exception
	{
		// These are only assertions, so they are not checked unless assertions are enabled.
		assert connectionInfo != null;
		assert scriptFile != null;

		Exception failure = null;
		try {
			uiIndependentInit();

			options = new CommandLineOptions();

			// Disable the splash page.
			System.setProperty("isql.splashPage","0");

			// The front end is replaced unconditionally and destroyed again at the end. An
			// existing windowed front end is discarded.
			_frontEnd = WindowManager.create();
			
			// Create a headless GUI IO instance that serves as the default IO.
			setDefaultIO( GUIIO.create((ResultsPanel)null) );

			// Find a plugin that supports the specified connection info
			final ISQLPlugin plugin =  PluginMgr.getPluginForConnectionInfo(connectionInfo);
			// When no plugin supports the connection info, this returns silently. It also skips
			// the destroy and fini steps below, so the front end created above is left in place.
			if( plugin == null ) {
				return;
			}

			// Get ready to connect up
			final ISQLConnectionImpl connection = new ISQLConnectionImpl( plugin, connectionInfo );
			try {
				// A failure to connect or to show the dialog is thrown to the caller once the
				// connection and the front end have been closed.
				connection.connect(null);
				if( connection.isConnected() ) {
				
					// Associate a silent IO instance that wraps the default IO with the connection
					setIO( connection, new ResultsPanel.SilentIO(getDefaultIO()));

					// The dialog must be created on the event dispatch thread. Off that thread,
					// invokeAndWait blocks until it has been created. An interrupt is swallowed.
					if( EventQueue.isDispatchThread() )
						RunScriptDialog.create((JFrame)parent,connection, scriptFile, scriptFileEncoding, closeWhenFinished);
					else
					try {
						SwingUtilities.invokeAndWait(new Runnable(){
							public void run()
							{
								RunScriptDialog.create((JFrame)parent,connection, scriptFile, scriptFileEncoding, closeWhenFinished);
							}
						});
					} catch( InterruptedException ignored ) 
					 {
						/* nothing to do */;
					}
				}

			} catch( Exception ex ) {
				failure = ex;
			} finally {
				if( connection != null && connection.isConnected() ) {
					connection.disconnect();
				}
			}

			_frontEnd.destroy();
			_frontEnd = null;

			uiIndependentFini();

		}
		catch( Throwable t ) {
			ExceptionHandler.handleException( t );
		}
		if( failure != null ) {
			throw failure;
		}
	}

	/**
	 * Returns true when there is no front end. AppStopped, and so a possible System.exit, runs
	 * only if the front end agrees to be destroyed.
	 */
	public static boolean closeAllIsqlWindows()
	{
		boolean rc = true;
		if( _frontEnd != null ) {
			rc = _frontEnd.destroy();
			if( rc ) {
				uiIndependentFini();
				AppStopped();
			}
		}
		return rc;
	}

	/**
	 * Creates a CommandLineOptions instance based on command line switches and arguments.
	 */
	protected static CommandLineOptions parseCommandLine( String args[] ) 
	{
		CommandLineOptions options = new CommandLineOptions();
			
		// The ID numbers in the table below are what the switch matches on. CONNECTION_INFO (17)
		// is the ID for bare arguments that are not switches, and TAIL is 16. Changing any ID
		// requires changing the matching case.
		final int CONNECTION_INFO = 17;
		final int TAIL = 16;	
		boolean performedAPIConnection = false;
		boolean localeOptionSpecified = false;
		List<String> argumentList = new ArrayList<String>();

		CommandLineOptionMetaData cmdOptionTable[] = {				
				new CommandLineOptionMetaData("c", 1, 0),		
				new CommandLineOptionMetaData("d1", 0, 2),		
				new CommandLineOptionMetaData("f", 1, 12),		
				new CommandLineOptionMetaData("gui", 0, 8),		
				new CommandLineOptionMetaData("nohistory", 0, 13),		
				new CommandLineOptionMetaData("jconnect", 0, 3),		
				new CommandLineOptionMetaData("locale", 1, 10),		
				new CommandLineOptionMetaData("n", 0, 14),		
				new CommandLineOptionMetaData("nogui", 0, 9),		
				new CommandLineOptionMetaData("odbc", 0, 4),		
				new CommandLineOptionMetaData("onerror", 1, 11),		
				new CommandLineOptionMetaData("q", 0, 6),		
				new CommandLineOptionMetaData("x", 0, 7),		
				new CommandLineOptionMetaData("version", 0, 5),		
				new CommandLineOptionMetaData("we", 0, 15),		
				new CommandLineOptionMetaData("", 6, CONNECTION_INFO),		
		};
	
		// If any argument is -terminate then indicate a clean early exit. 
		if( args != null ) {
			// -terminate is checked before any parsing and exits with code 0, whatever else
			// appears on the line.
			for( String arg : args ) {
				if( arg.equalsIgnoreCase("-terminate") ) {
					System.exit(0);
				}
			}
		}
			
		boolean useGUI = false;		
		boolean processHasConsole = processHasConsole();
		// Without a console, output cannot be shown in text mode, so the GUI is the default unless
		// -nogui overrides it.
		if( !processHasConsole ) {
			useGUI = true;
		}
			
		try {
			CommandLineOption[] cmdOption  = CommandLineParser.parse("dbisql",args,cmdOptionTable);				
			if( cmdOption != null ) {

				// Detect -locale first
				for( int i = 0; i < cmdOption.length; ++i ) {
					if( cmdOption[i].getID() == 10 ) {
						localeOptionSpecified = true;
						UIUtils.setLocale(cmdOption[i].getValue());
					}
				}

				// If no -locale option specified then try to detect the locale from the
				// installed SQL Anywhere
				if( !localeOptionSpecified ) {
					String languageCode = UIUtils.getLanguageCode(
											"SALANG",
											"SOFTWARE\\SAP\\SQL Anywhere\\"+Integer.toString(17)+"."+Integer.toString(0));
					UIUtils.setLocale(languageCode);
				}
				
				for (int i = 0; i < cmdOption.length; i++) {
					switch (cmdOption[i].getID()) {
						// ID -1 is an unrecognized switch. Syntax help is printed and null makes
						// main exit with the usage code.
						case -1 :
							// if this is anything other than a connection
							// string, then print the syntax and return
							printCommandLineSyntax(null);
							return null;
						case CONNECTION_INFO :
							// Build up a command line argument list
							argumentList.add(cmdOption[i].getValue());
							break;
						case 0 : // -c connect string
							performedAPIConnection = true;
							argumentList.add("-c");
							argumentList.add(cmdOption[i].getValue());
							break;
						case 2: // d1 user debugging
							// -d1 is ignored when there is no console to print debugging output
							// to.
							if( processHasConsole ) {
								options.userDebuggingLevel = 1;
							}
							break;
						case 12: // f filename
							options.file = new File(cmdOption[i].getValue());
							if (!options.file.exists()) {
								System.err.println(ISQLResource.getFormattedString(ErrorMessages.getName(), "FileDoesNotExist", cmdOption[i].getValue()));
								return null;
							}
							if( options.file.isDirectory()) {
								System.err.println(ISQLResource.getFormattedString(ErrorMessages.getName(), "NotAFile",cmdOption[i].getValue()));
								return null;
							}
							break;
						case 8: // gui
							options.useGUI = true;
							useGUI = true;
							break;
						case 9: // nogui
							options.useGUI = false;
							useGUI = false;
							break;
						case 5: // version
							printVersion();
							return null;
						case 6: // q quiet mode
							options.quiet = true;
							break;
						case 7: // x check syntax only
							options.checkSyntaxOnly = true;
							break;
						case 11: // onerror
							if( cmdOption[i].getValue().equalsIgnoreCase("exit")) {
								options.defaultOnErrorAction = ON_ERROR_EXIT;
							} else if( cmdOption[i].getValue().equalsIgnoreCase("continue")) {
								options.defaultOnErrorAction = ON_ERROR_CONTINUE;
							} else {
								printCommandLineSyntax(ISQLResource.getFormattedString(ErrorMessages.getName(), "BadOnErrorCmdLineArgument",cmdOption[i].getValue()));
								return null;
							}
							break;
						case 13: // nohistory
							options.saveHistory = false;
							break;
						case 14: // n
							options.noExecute = true;
							break;
						case 15: // we treat warnings as errors
							options.treatWarningsAsErrors = true;
							break;
						case TAIL: // the rest of the command line
							options.tail.append(cmdOption[i].getValue());
							break;
						case 10: // locale has already been handled
							break;
						
						default:
							break;
					}
				} // end for command line options
			}
			
			// Allow any of the installed plugins to pick apart remaining command line options
			options.connectionInfo = null;
			if( argumentList.size() > 0 ) {
				String argv[] = new String[argumentList.size()];
				argumentList.toArray(argv);
				
				ISQLPlugin[] plugins = PluginMgr.getPluginList();
				ISQLPlugin.CommandLineOptionAffinity affinities[] = new ISQLPlugin.CommandLineOptionAffinity[] 
				                                                                  {ISQLPlugin.CommandLineOptionAffinity.STRONG,ISQLPlugin.CommandLineOptionAffinity.WEAK,ISQLPlugin.CommandLineOptionAffinity.NONE};
				
				// Go thru all possibilities of affinity until we find someone who can interpret the options
				allAffinities: for( int affinityIndex = 0; affinityIndex < affinities.length; ++affinityIndex ) {
					// In GUI mode, prefer the last connected plug-in when trying the weakest affinity
                    if( useGUI && affinities[affinityIndex] == ISQLPlugin.CommandLineOptionAffinity.NONE ) {
	                    String pluginID = Preferences.getString( "lastConnectedPlugin" );
	                    if( pluginID != null && !pluginID.isEmpty()) {
			                for (int index = 0; index < plugins.length; ++index) {
			                	if( plugins[index].getPluginID().equals(pluginID)) {
			                		// Make sure that the plugin can find its connection info where pass a NULL affinity
			                		options.setPlugin( plugins[index]);
			                		options.connectionInfo = plugins[index].getConnectionInfoFromCommandLineOptions(argv, ISQLPlugin.CommandLineOptionAffinity.NONE);
					                break allAffinities;
			                	}
			                }
	                    }
                    }
                    for (int index = 0; index < plugins.length; ++index) {
                    	options.connectionInfo = plugins[index].getConnectionInfoFromCommandLineOptions(argv, affinities[affinityIndex]);
						if ( options.connectionInfo != null ) {
							options.setPlugin( plugins[index] );
							break allAffinities;
						}
                    }
				}
				
				// Filter out all plug-in acknowledged command line options
				for (int index = 0; index < plugins.length; ++index) {
					// Each plugin strips the options it recognizes, so whatever survives is
					// treated as a script name or SQL.
					argv = plugins[index].processCommandLineOptions(argv);
				}
				
				List<String> newTailArray = new ArrayList<String>();

				// Remove command line parameters that we know are important for connecting but should
				// not be treated as part of a SQL script name
				for (int index = 0; index < argv.length; ++index) {
					String lcParameter = argv[index];
					// A connection switch is dropped together with the value that follows it. A
					// trailing switch with no value is kept as ordinary text. For example, "-host
					// h x.sql" leaves "x.sql".
					if ((lcParameter.equalsIgnoreCase("-c") ||
						 lcParameter.equalsIgnoreCase("/c") || 
						 lcParameter.equalsIgnoreCase("-datasource") || 
						 lcParameter.equalsIgnoreCase("/datasource") || 
						 lcParameter.equalsIgnoreCase("-host") || 
						 lcParameter.equalsIgnoreCase("/host") || 
						 lcParameter.equalsIgnoreCase("-port") ||
						 lcParameter.equalsIgnoreCase("/port")) &&
						 index < argv.length-1)
					{
						++index;
						continue;
					}
					newTailArray.add(lcParameter);
				}
				argv = new String[newTailArray.size()];
				newTailArray.toArray(argv);
				
				/*
				 * As a special case, support the running of a script just by running ISQL using it as a command line argument
				 * Do this only if possible script name is the only thing left on the command line and the remaining
				 * command line arguments are bracketed.
				 */
				if (!useGUI && argv.length > 1 ) {
					final String scriptPath = stripQuotes(argv[0]);
					if (scriptPath.toLowerCase().endsWith(".sql")) {
						File test = new File(scriptPath);
						if (test.exists() && test.isFile() ) {
							
							if( scriptPath.indexOf(' ') != -1 ) {
								// The path is quoted again when it contains a space, so that the
								// READ statement treats it as one token.
								argv[0] = '\"' + scriptPath + '\"';
							}
							boolean allBracketed = true;
							for( int index = 1; index < argv.length; ++index ) {
								String remainingargv = argv[index];
								if( !(remainingargv.length() >= 2 && remainingargv.charAt(0) == '[' && remainingargv.charAt(remainingargv.length()-1) == ']') ) {
									allBracketed = false;
									break;
								}
							}
							if( allBracketed ) {
								List<String> newargv = new ArrayList<String>(Arrays.asList(argv));
								newargv.add(0, "READ");
								argv = new String[newargv.size()];
								argv = newargv.toArray(argv);
							}
						}
					}
				}

				for (int index = 0; index < argv.length; ++index) {
					if( options.tail.length() > 0 )
						options.tail.append(' ');
					options.tail.append(argv[index]);
				}
			}	

            // Is this a request to explore a query plan?
            if( options.tail.length() != 0 ) {
    			String providedfnamer = stripQuotes(options.tail.toString());
				File filer = ParserUtils.searchForFile(providedfnamer, null);
				if( filer != null ) {
					String fname = filer.getName();
					int indexOfLastPeriod = fname.lastIndexOf(".");
					if( indexOfLastPeriod != -1 ) {
						ISQLPlugin[] pluginList =  PluginMgr.getPluginList();
						boolean isWindows = Platform.isWindows();
						for( int i=0; i < pluginList.length; ++i ) {
							if( pluginList[i].supportsPlanViewer() ) {
								String planFileExtension = pluginList[i].getPlanFileExtension();
								if( planFileExtension != null && !planFileExtension.isEmpty()) {
									if( planFileExtension.regionMatches(isWindows, 0, fname, indexOfLastPeriod+1, planFileExtension.length()) ) {
										options.file = filer;
										options.tail.setLength(0);
										options.connectOnStartup = false;
										break;
									}
								}
							}
						}
						if( providedfnamer.toLowerCase().endsWith(".sqlap") ) {
							options.file = filer;
							options.tail.setLength(0);
							options.connectOnStartup = false;
						}
					}
				}		        
		    
            }

			if (options.tail.length() > 0) {
				if( !useGUI ) {
					options.useGUI = false;
				}
			}
			
			// Without a console, if the GUI was turned off and there is nothing to run, "exit" is
			// queued so the process does not wait for input it cannot get.
			if( options.tail.length() == 0 && !processHasConsole ) {
				if( !useGUI ) {
					options.tail.append("exit");
				}
			}

			// Did we see an isql -c startup parameter or any command line parameter?
			if (performedAPIConnection == false && useGUI && options.file == null && options.tail.length() != 0 ) {
				// Is the string that looks like a connection parameter actually the name of an existing file?
				File filer = new File(stripQuotes(options.tail.toString()));
				if( filer.exists() && filer.isFile() ) {
					options.file = filer;
					options.tail.setLength(0);
					options.connectOnStartup = false;
				}
			}	
			
			// If by this point we havent figured out a connection plug-in then use the last connected
			// plug-in, or else the first registered plug-in, as a default
			if( options.getPlugin() == null ) {
				ISQLPlugin[] plugins = PluginMgr.getPluginList();	
				if( plugins != null ) {
					String pluginID = Preferences.getString( "lastConnectedPlugin" );
					if( pluginID != null && !pluginID.isEmpty()) {
						for( int i=0; i < plugins.length; ++i ) {
		                	if( plugins[i].getPluginID().equals(pluginID)) {
		                		options.setPlugin( plugins[i]);
		                		break;
		                	}			
						}
					}
					if( options.getPlugin() == null ) {
						// When the last connected plugin is unknown, the first registered plugin
						// is used. This assumes the list is non-empty.
						options.setPlugin( plugins[0] );
					}
				}
			}
		} catch( IllegalArgumentException e ) {
			printCommandLineSyntax( e.getMessage() );
			options = null;
		}
		if( options != null && Dbg.enabled("JLogon") ) {
			if( options.getPlugin() == null ) {
				Dbg.printlnEx( "Could not infer plug-in from command line" );
			} else {
				Dbg.printlnEx( "Using the \""+options.getPlugin().getPluginName()+"\" plug-in to process the command line" );			
			}
		}
		return options;		
	}
		
	/**
	 * Removes one pair of surrounding double quotes, but only when no quote is left inside. For
	 * example, "\"a b\"" gives "a b", while "\"a\"b\"" is returned unchanged. An empty string
	 * throws, because charAt(0) is called before the length check.
	 */
	static String stripQuotes( String original ) {			
		String result = original;		
		char startingQuote = original.charAt(0);
		if( startingQuote == '"' && original.length() >= 2 && startingQuote == original.charAt(original.length()-1) ) {
			result = original.substring(1,original.length()-1);
			if( result.indexOf('"') != -1 ) {
				result = original;
			}
		}
		return result;	
	}
				
	/**
	 * Parse errors are written to the connection's IO at level 2. A user abort is silent.
	 * currentlyExectuingStatments is not reset if any other throwable escapes.
	 */
	static void execute(FrontEnd frontEnd, ISQLConnection connection, String statements, ResultsProcessor forcedResultsProcessor )
	{
		assert connection != null;
			
		ISQLParser parser = ParserUtils.getParser(null, connection, new ParserStringReader(statements));			
		parser.setResultsProcessor( forcedResultsProcessor );
		currentlyExectuingStatments = statements;
		try {
			parser.parse(connection, options.quiet);
		} catch( TokenMgrError e ) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(ISQLResource.getISQLString(ErrorMessages.getName(), "Could not execute statement."));
			buffer.append( "\n"); 
			buffer.append( e.getMessage());
			getIO(connection).writeln(buffer.toString(),2);
		} catch( ParseException e ){
			getIO(connection).writeln(e.getMessage(),2);
		} catch( UserAbortedParsingError e ) {
			/* nothing to do */
		}
		currentlyExectuingStatments = null;
	}
			
		
	/**
	 * Returns false when there is no front end. promptIfQueriesExist chooses between the IF_NEEDED
	 * and NEVER prompt behaviours.
	 */
	static boolean connect( ISQLConnection connection, ISQLPlugin plugin, AbstractConnectionInfo connectionInfo, boolean promptIfQueriesExist, boolean disablePrompting, Vector<String> closingEvents )
	{
		if( _frontEnd != null ) {
			return _frontEnd.connect( connection, plugin, connectionInfo, promptIfQueriesExist ? FrontEnd.PromptBehavior.IF_NEEDED : FrontEnd.PromptBehavior.NEVER, disablePrompting, closingEvents );
		} else {
			return false;
		}
	}

	
	private static boolean processHasConsole()
	{
		boolean rc = true;

		if( Platform.isWindows() ) {
			// A native executable ending in ".exe" indicates a windowed launch without a console
			String realExecutable = System.getProperty("sybase.native.executable");
			// The length must be greater than 4 so that a name such as "x.exe" can hold an
			// extension. The extension is compared without regard to case.
			if( realExecutable != null && realExecutable.length() > 4 ) {
				int indexOfLastPeriod = realExecutable.lastIndexOf('.');
				if( indexOfLastPeriod != -1 ){
					if( realExecutable.regionMatches(true,indexOfLastPeriod+1,"exe",0,3 ) ) {
						rc = false;
					}				
				}
			}
		}
		return rc;
	}
	
	private static void printVersion()
	{
		// With no console, the help window is shown instead of the version line, because stdout
		// would not be visible.
		if (processHasConsole()) {
			String version = Integer.toString(17)+"."+Integer.toString(0)+"."+Integer.toString(10);
			String productName = ISQLResource.getFormattedString(GeneralResources.getName(), "Sybase Adaptive Server Anywhere ISQL Version {0}, build {1}", version, Integer.toString(6175));
			System.out.println(productName);	
		} else {
			printCommandLineSyntax(null);
		}
	}

	private static void printCommandLineSyntax(String errorMessage)
	{
		String version = new StringBuilder()
							.append(Integer.toString(17))
							.append(".")
							.append(Integer.toString(0))
							.append(".")
							.append(6175)
							.toString();
		String syntax = ISQLResource.getFormattedString(GeneralResources.getName(), "CommandLineHelp", version);
		if( errorMessage != null ) {
			syntax = errorMessage+"\n\n"+syntax;
		}
		if( processHasConsole() ) {
			Console.correctSTDIOStreamEncoding();
			System.err.println(syntax);
		} else {
			// Disable the splash page.
			System.setProperty("isql.splashPage","0");

			// WindowManager is looked up by reflection, so this code path has no compile-time
			// dependency on it. Runtime exceptions from the help display are rethrown; any other
			// failure falls back to printing on stderr.
			try {

				// Let the WindowManager display the help in GUI mode
				Class managerClass  = Class.forName("sybase.isql.WindowManager");
				Method diplayMethod = managerClass.getDeclaredMethod("displayCommandLineHelp",new Class[] { String.class });
				diplayMethod.invoke( null, new Object[] { syntax } );
			} catch (Exception e ) {
				if( e instanceof RuntimeException ) {
					throw ((RuntimeException)e);
				} else {
					Console.correctSTDIOStreamEncoding();
					System.err.println(syntax);
				}
			}
		}
	}
	
	/**
	 * Displays online help
	 * 
	 * @param connection is the connection to be associated with the help.
	 * @param topic is the topic to display help about. 
	 */
	static void help(ISQLConnection connection, String topic)
	{
		// A numeric topic is passed through as a help ID. Anything else may be mapped to a help ID
		// by the connection's plugin, and the first returned element is used.
		if (topic != null && topic.length() > 0) {
			try {
				Integer.valueOf(topic);
			} catch (NumberFormatException e) {
				// If this is a plug-in specific command, ask the plugin if it 
				// was "help [command]"
				ISQLPlugin plugin = ((ISQLConnectionImpl)connection).getPlugin();
				if( plugin != null ) {
					String result[] = plugin.getHelpIDForSQL(topic);
					if( result != null ) {
						topic = result[0];
					}
				}
			}		
		}

		_frontEnd.openHelp(connection, topic);
	}

	/**
	 * Starts logging to the specified file if the connection is connected.
	 * 
	 * @pre connection != null
	 * @pre logFileSpec != null
	 */
	static boolean startLogging(ISQLConnection connection, String logFileSpec)
	{
		boolean rc = false;
		if( ensureConnected(connection) ) {
			rc = _frontEnd.startLogging(connection, logFileSpec);
		}
		return rc;
	}
	
	/**
	 * stop the logging
	 * 
	 * @pre connection != null
	 */
	static void stopLogging(ISQLConnection connection)
	{
		if( _frontEnd != null && connection != null && connection.isConnected() ) {
			_frontEnd.stopLogging(connection);
		}
	}
		
	/**
	 * The IO is chosen in this order: the one bound to the connection, then the front end's, then
	 * the default, then a new ConsoleIO. The result is never null.
	 */
	static IO getIO(ISQLConnection connection)
	{
		IO io = null; 
		if( connection != null ) {
			io = _ioTable.get(connection);
		}
		if (io == null  && _frontEnd != null ) {
			io = _frontEnd.getIO();
		}
		if( io == null ) {
			io = _defaultIO;
		}
		if (io == null) {
			io = new ConsoleIO();
		}
		return io;
	}

	/**
	 * Returns the IO instance associated with the connection that is currently
	 * active in the UI, or the default IO instance if there is no front end.
	 * 
	 * @return the IO instance currently in use.
	 */
	static IO getIO()
	{
		IO io;
		if( _frontEnd != null ) {
			io = getIO( _frontEnd.getUIActiveConnection() );
		} else {
			io =  _defaultIO;
		}
		return io;
	}
	
	/**
	 * Returns the default IO instance.
	 * 
	 * @return the default IO instance or null.
	 */
	static IO getDefaultIO()
	{
		return _defaultIO;
	}
	
	/**
	 * Sets the default IO instance.
	 * @param io is the default IO instance. Can be null.
	 */
	static void setDefaultIO( IO io )
	{
		_defaultIO = io;
	}

	/**
	 * Disassociate an IO instance from the given connection.
	 * @param connection cannot be null.
	 */
	static void discardFrameIO( ISQLConnection connection )
	{
		_ioTable.remove(connection);	
	}
	
	/**
	 * Returns the connection associated with the specified IO instance
	 * @param io cannot be null.
	 */
	static ISQLConnection getConnectionFromIO( IO io )
	{
		ISQLConnection connection = null;
		assert io != null:"IO device was not specified";
		// This is a linear reverse lookup that compares by identity. When several connections
		// share one IO instance, whichever connection is found first is returned.
		Enumeration<ISQLConnection> e = _ioTable.keys();
		while( e.hasMoreElements() ) {
			ISQLConnection v = e.nextElement();
			if( _ioTable.get(v) == io ) {
				connection = v;
				break;
			}
		}
		return connection;
	}

	/**
	 * A null IO only removes the binding, because a Hashtable cannot hold null values. A null
	 * connection is ignored.
	 */
	static void setIO( ISQLConnection connection, IO io )
	{
		if (connection != null) {
			_ioTable.remove(connection);
			if (io != null) {
				_ioTable.put(connection, io);
			}
		}
	}

	static void enableUIForConnection( ISQLConnection connection, boolean value )
	{
		assert connection != null;
		if( _frontEnd  != null ) {
			_frontEnd.enableUIForConnection(connection, value);
		}
	}

	static void openPreferencesDialog( ISQLConnection connection )
	{
		if( connection == null ) {
			throw new IllegalArgumentException( "connection cannot be null");
		}
		_frontEnd.openPreferencesDialog( connection );
	}

	static boolean useGUI() {
		return options != null && options.useGUI;
	}

     /**
	 * Returns the active frame in the UI
 	 * @return the frame or null
	 */
	static Object getJFrame() {
		return( _frontEnd != null ) ? _frontEnd.getActiveJFrame() : null;
	}

     /**
	 * Returns the frame associated with the provided connection.
 	 * @return the frame or null.
 	 * @param connection can be null.
	 */
	static Object getJFrame( ISQLConnection connection ) {
		return( _frontEnd != null ) ? _frontEnd.getJFrameForConnection( connection ) : null;
	}


	static void clear(ISQLConnection connection) {
		_frontEnd.clear(connection);
	}

	/**
	 * Change the active window so that it displays the new connection instead of the old connection 
	 */
	static void changeWindowConnection( ISQLConnection oldConnection, ISQLConnection newConnection)
	{
		_frontEnd.changeWindowConnection(oldConnection, newConnection);
	}

	static void closeUIForConnection(ISQLConnection connection)
	{
		if( _frontEnd != null ) {
			_frontEnd.closeUIForConnection(connection);
		}
	}
	
	/**
	 * Produces a multi-line display of the exception's text message, with
	 * leading bracketed prefixes such as "[jdbc]" stripped, followed by the
	 * error code and SQL state.
	 * @pre except != null
	 */
	public static String formatSQLExceptionMessage(SQLException except)
	{
		StringBuffer buffer = new StringBuffer();
		String text = except.getLocalizedMessage();
		if( text != null && text.length() > 0 ) {
			// This strips any run of leading bracketed tags, for example "[jdbc][x]Error" becomes
			// "Error". The text is then wrapped to 72-column lines.
			Pattern pattern = Pattern.compile("\\A(\\[[^\\]]+\\])+");
			Matcher matcher = pattern.matcher(text);
			LineSplitter splitter;
			if (matcher.find() ) {
				int index = matcher.end();
				splitter = new LineSplitter( text.substring(index), 72);
			} else splitter = new LineSplitter( text, 72);

			while( splitter.hasMoreLines() ) {
				if( buffer.length() > 0) {
					buffer.append("\n");
				}
				buffer.append(splitter.nextLine());
			}
		}
		String SQLState = except.getSQLState();
		if (SQLState == null) {
			SQLState = ISQLResource.getISQLString(ErrorMessages.getName(), "NoSQLState");
		}
		// The class is matched by name so that the jConnect driver classes are not required at
		// compile time.
		boolean isSybaseException = except.getClass().getName().endsWith(".SybSQLException");
							
		buffer.append("\n");
		if( isSybaseException ) {
			buffer.append(formatJConnectSQLCodeAndState( except.getErrorCode(),SQLState) );
		} else {
			buffer.append(ISQLResource.getFormattedString(ErrorMessages.getName(), "SQLCodeAndODBC3State", Integer.toString(except.getErrorCode()), SQLState));
		}
		return buffer.toString();
	}
	
	public static String formatJConnectSQLCodeAndState( int errorCode, String SQLState )
	{
		StringBuffer buffer = new StringBuffer();
		// A state of "ZZZZZ", or none at all, is treated as no state, so only the error code is
		// shown.
		if( SQLState == null || SQLState.equals("ZZZZZ")) {
			buffer.append(ISQLResource.getFormattedString(ErrorMessages.getName(), "SybaseErrorCode", Integer.toString(errorCode)));		
		} else {
			buffer.append(ISQLResource.getFormattedString(ErrorMessages.getName(), "SybaseErrorCodeAndSQLState", Integer.toString(errorCode), SQLState));		
		}
		return buffer.toString();
	}
		 
	/**
	 * Returns true if ISQL must make use of a query editor rather than a results pane
	 * for the type of database of the connection (or the default database type).
	 * @param connection can be null
	 * @return whether or not the UI should be query pane based or a results pane based
	 */
	public static boolean shouldUseQueryEditor( ISQLConnection connection )
	{
		boolean rc = false; 
		// Falls back to the options' default type, so options must not be null; it is null after
		// AppStopped. Types 0 and 2 always use the query editor, and type 1 uses it unless the
		// preference disables it.
		int databaseType = ( connection != null && connection.isConnected() ) ? connection.getDatabaseType() : options.getDefaultDatabaseType();
		switch (databaseType) {
			case 0:
			case 2:
				rc = true;
				break;
			case 1:
				rc = !Preferences.getBoolean( "disableQueryEditor" );
				break;
			default:
				rc = false; // use a results pane
		}
		return rc;
	}

	static final String ON_ERROR_PROMPT = "Prompt";
	static final String ON_ERROR_CONTINUE = "Continue";
	static final String ON_ERROR_STOP = "Stop";
	static final String ON_ERROR_EXIT  = "Exit";
	static final String ON_ERROR_NOTIFY_CONTINUE = "Notify_continue";
	static final String ON_ERROR_NOTIFY_STOP = "Notify_stop";
	static final String ON_ERROR_NOTIFY_EXIT = "Notify_exit";

	static final int EXIT_OK                      = 0;
	static final int EXIT_FAIL	                  = 1;
	static final int EXIT_BAD_DATA                = 2;
	static final int EXIT_FILE_ERROR              = 3;
	static final int EXIT_OUT_OF_MEMORY           = 4;
	static final int EXIT_BREAK                   = 5;
	static final int EXIT_COMMUNICATIONS_FAIL     = 6;
	static final int EXIT_MISSING_DATABASE        = 7;
	static final int EXIT_PROTOCOL_MISMATCH       = 8;
	static final int EXIT_UNABLE_TO_CONNECT       = 9;
	static final int EXIT_ENGINE_NOT_RUNNING      = 10;
	static final int EXIT_SERVER_NOT_FOUND	      = 11;
	static final int EXIT_USAGE                   = 255;

	static CommandLineOptions options = new CommandLineOptions();
	static int returnCode = EXIT_OK;
	static AppCounter _appCounter = null;
	static int applicationCount = 0;
	private static Hashtable <ISQLConnection,IO> _ioTable = new Hashtable<ISQLConnection,IO>();
	private static IO _defaultIO = null;
	static FrontEnd _frontEnd = null;
	static String currentlyExectuingStatments = null;
	
	private static ArrayList<String> _timingLog = null;
	private static long _lastTimingLogEntryTime = 0;
	private static long _startupTime = 0;
		
}
