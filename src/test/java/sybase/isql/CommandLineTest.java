/*
 * Tests the command-line parsing and helper methods of the isql class: switches, -onerror values,
 * script and plan files, plugin choice from connection strings and saved preferences, result
 * truncation, quote stripping and SQLException formatting. Most tests call isql.parseCommandLine
 * directly and expect null for any rejected input. startFromTheCommandLine instead launches a
 * child JVM through ConsoleRunner to check exit codes and printed output.
 * queryEditorByDatabaseType and resultsAreCutToThePluginsTruncationLength put back the static
 * settings they change.
 */
package sybase.isql;

import static org.junit.jupiter.api.Assertions.*;

import com.sybase.asa.logon.ASAConnectionInfo;
import com.sybase.asa.logon.GenericConnectionInfo;
import com.sybase.asa.logon.IQConnectionInfo;
import com.sybase.asa.logon.UltraLiteConnectionInfo;
import com.sybase.ase.logon.ASEConnectionInfo;
import com.sybase.logon.AbstractConnectionInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandLineTest {

	/**
	 * JUnit creates a fresh temporary directory for each test method and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	@Test
	void switchesAndTheirValues()
	{
		// Combines the boolean switches with a connection string and one trailing statement; the
		// -c value is parsed into connectionInfo and the leftover argument lands in tail.
		CommandLineOptions o = isql.parseCommandLine( new String[] { "-nogui", "-q", "-X", "-n", "-we", "-d1", "-nohistory",
				"-c", "UID=dba;DBN=t", "select 1" } );
		assertFalse( o.useGUI );
		assertTrue( o.quiet && o.checkSyntaxOnly && o.noExecute && o.treatWarningsAsErrors );
		assertEquals( 1, o.userDebuggingLevel );
		assertFalse( o.saveHistory );
		assertEquals( "ASA", o.getPlugin().getPluginID() );
		assertEquals( "t", o.connectionInfo.getParameter( "dbn" ) );
		assertEquals( "select 1", o.tail.toString() );

		// An unknown switch, the help switch and a -c with no value all make parsing return null
		// rather than throw.
		assertNull( isql.parseCommandLine( new String[] { "-bogus" } ) );
		assertNull( isql.parseCommandLine( new String[] { "-?" } ) );
		assertNull( isql.parseCommandLine( new String[] { "-c" } ) );
	}

	@Test
	void onError()
	{
		// The -onerror value is matched without regard to case: EXIT and continue are both
		// accepted, any other word is rejected.
		assertEquals( isql.ON_ERROR_EXIT, isql.parseCommandLine( new String[] { "-onerror", "EXIT" } ).defaultOnErrorAction );
		assertEquals( isql.ON_ERROR_CONTINUE, isql.parseCommandLine( new String[] { "-onerror", "continue" } ).defaultOnErrorAction );
		assertNull( isql.parseCommandLine( new String[] { "-onerror", "bogus" } ) );
	}

	@Test
	void fileChecks() throws Exception
	{
		File script = Files.writeString( dir.resolve( "a.sql" ), "select 1;" ).toFile();
		// -f must name an existing regular file: a missing path and a directory both fail, and the
		// accepted File equals the one written.
		assertNull( isql.parseCommandLine( new String[] { "-f", dir.resolve( "missing.sql" ).toString() } ) );
		assertNull( isql.parseCommandLine( new String[] { "-f", dir.toString() } ) );
		assertEquals( script, isql.parseCommandLine( new String[] { "-f", script.toString() } ).file );
	}

	@Test
	void scriptWithParametersBecomesRead() throws Exception
	{
		// The file name contains a space, so the tail has to quote it.
		String script = Files.writeString( dir.resolve( "my script.sql" ), "select {1};" ).toString();
		CommandLineOptions o = isql.parseCommandLine( new String[] { "-nogui", "-c", "DBN=t", script, "[a]", "[b]" } );
		// A script followed by bracketed arguments becomes a READ statement with the path quoted;
		// a bare argument such as b does not, and tail keeps the quoted path and argument as they
		// are.
		assertEquals( "READ \"" + script + "\" [a] [b]", o.tail.toString() );
		o = isql.parseCommandLine( new String[] { "-nogui", "-c", "DBN=t", script, "b" } );
		assertEquals( "\"" + script + "\" b", o.tail.toString() );
	}

	@Test
	void urlParameterChoosesGeneric()
	{
		// A URL parameter selects the generic plugin; the URL value ends at the first semicolon,
		// so UID=sa is a separate parameter and no statement is left in tail.
		CommandLineOptions o = isql.parseCommandLine( new String[] { "-nogui", "-c", "URL=jdbc:h2:mem:x;UID=sa" } );
		assertEquals( "Generic", o.getPlugin().getPluginID() );
		assertEquals( "jdbc:h2:mem:x", o.connectionInfo.getParameter( "URL" ) );
		assertEquals( 0, o.tail.length() );
	}

	@Test
	void planFileIsOpenedWithoutConnecting() throws Exception
	{
		// A lone .sqlap file argument is taken as the file to open and clears connectOnStartup, so
		// no statement or connection follows.
		File plan = Files.writeString( dir.resolve( "q.sqlap" ), "" ).toFile();
		CommandLineOptions o = isql.parseCommandLine( new String[] { plan.toString() } );
		assertEquals( plan, o.file );
		assertEquals( 0, o.tail.length() );
		assertFalse( o.connectOnStartup );
	}

	@Test
	void startFromTheCommandLine() throws Exception
	{
		// -version prints its banner to stdout yet still exits with the usage code.
		ConsoleRunner.Result r = ConsoleRunner.run( "", "-version" );
		assertEquals( isql.EXIT_USAGE, r.exitCode() );
		assertTrue( r.out().contains( "Version 17.0.10, build 6175" ), r.out() );
		r = ConsoleRunner.run( "", "-?" );
		assertEquals( isql.EXIT_USAGE, r.exitCode() );
		assertTrue( r.err().contains( "-onerror continue|exit" ), r.err() );
		r = ConsoleRunner.run( "", "-onerror", "bogus" );
		assertEquals( isql.EXIT_USAGE, r.exitCode() );
		assertTrue( r.err().startsWith( "\"bogus\"" ), r.err() );
		r = ConsoleRunner.run( "", "-f", dir.resolve( "missing.sql" ).toString() );
		assertEquals( isql.EXIT_USAGE, r.exitCode() );
		assertTrue( r.err().contains( "does not exist" ), r.err() );
		// With -terminate an unknown switch no longer causes a usage exit; the run ends with code
		// 0.
		assertEquals( 0, ConsoleRunner.run( "", "-nogui", "-terminate", "-bogus" ).exitCode() );

		// Both runs below use the same database file path under the temp directory, so the second
		// run targets what the first one set up.
		String db = "DBF=" + dir.resolve( "db" );
		assertEquals( 0, ConsoleRunner.run( "", "-nogui", "-c", "UID=dba;PWD=sql;" + db, "create table t(a int)" ).exitCode() );
		r = ConsoleRunner.run( "", "-nogui", "-c", "UID=dba;PWD=bad;" + db, "select * from t" );
		assertEquals( isql.EXIT_UNABLE_TO_CONNECT, r.exitCode() );
		assertTrue( r.err().contains( "Wrong user name or password" ), r.err() );
		r = ConsoleRunner.run( "", "-nogui", "-c", "URL=jdbc:h2:mem:x;UID=sa", "select 5 as five" );
		// The console prints the upper-cased column name, a dash rule of the same width, the value
		// and a row count; ConsoleRunner has already turned CRLF into LF.
		assertEquals( "FIVE\n----\n5\n(1 row)\n", r.out() );
	}

	@Test
	void lastConnectedPluginIsSavedAndChosenNextTime()
	{
		// Pointing user.home at the fresh temp directory means the only remembered plugin can come
		// from the connection made below.
		System.setProperty( "user.home", dir.toString() );
		Preferences.load();
		// 99 is the database type that eachDatabaseTypeHasItsPlugin pairs with the generic
		// connection info.
		ISQLPlugin generic = PluginMgr.getPluginForDatabaseType( 99 );
		AbstractConnectionInfo info = generic.createConnectionInfo();
		info.parse( "URL=jdbc:h2:mem:last;UID=sa" );
		ISQLConnectionImpl connection = new ISQLConnectionImpl( generic, info );
		assertTrue( Console.create().connect( connection, generic, info, FrontEnd.PromptBehavior.NEVER, true, null ) );
		connection.disconnect();
		// Reloading preferences from disk shows that the successful connect stored the plugin;
		// -gui with no -c then picks that plugin.
		Preferences.load();
		assertEquals( "Generic", isql.parseCommandLine( new String[] { "-gui" } ).getPlugin().getPluginID() );
	}

	@Test
	void eachDatabaseTypeHasItsPlugin()
	{
		// The two arrays run in parallel: each connection-info class is paired by index with its
		// expected database type code.
		AbstractConnectionInfo infos[] = { new ASAConnectionInfo(), new ASEConnectionInfo(), new IQConnectionInfo(),
				new UltraLiteConnectionInfo(), new GenericConnectionInfo() };
		int types[] = { 0, 1, 2, 3, 99 };
		for( int i = 0; i < types.length; ++i ) {
			ISQLPlugin plugin = PluginMgr.getPluginForConnectionInfo( infos[i] );
			assertSame( plugin, PluginMgr.getPluginForDatabaseType( types[i] ) );
			// Checks both directions: the plugin chosen from the info is the one looked up by
			// type, and a connection built from them reports that type.
			assertEquals( types[i], new ISQLConnectionImpl( plugin, infos[i] ).getDatabaseType() );
		}
	}

	@Test
	void resultsAreCutToThePluginsTruncationLength() throws Exception
	{
		ISQLPlugin plugin = PluginMgr.getPluginForDatabaseType( 0 );
		// A truncation length of 3 should cut 'abcdef' to 'abc' and leave the NULL column as null.
		plugin.setPreferenceValue( "truncationLength", "3" );
		AbstractConnectionInfo info = plugin.createConnectionInfo();
		info.parse( "UID=dba;DBN=cut" );
		ISQLConnectionImpl connection = new ISQLConnectionImpl( plugin, info );
		connection.connect( null );
		List<String[]> shown = new ArrayList<String[]>();
		// Replaces the connection's output with an IO that drops text and collects result rows, so
		// the assertion can inspect them.
		isql.setIO( connection, new IO() {
			public void writeln( String text, int level ) {}
			public void showResults( String columnNames[], List<String[]> rows ) { shown.addAll( rows ); }
		});
		isql.execute( null, connection, "select 'abcdef' as v, null as n", null );
		connection.disconnect();
		// Resets the preference before the assertion, so a failing assertion does not leave the
		// shared plugin truncating later results.
		plugin.setPreferenceValue( "truncationLength", null );
		assertArrayEquals( new String[] { "abc", null }, shown.get( 0 ) );
	}

	@Test
	void stripQuotes()
	{
		// Quotes are stripped from a string enclosed in one pair, but a value with an inner quote,
		// or a lone quote character, comes back unchanged.
		assertEquals( "a b", isql.stripQuotes( "\"a b\"" ) );
		assertEquals( "\"a\"b\"", isql.stripQuotes( "\"a\"b\"" ) );
		assertEquals( "\"", isql.stripQuotes( "\"" ) );
	}

	@Test
	void formatsSQLExceptions()
	{
		// The bracketed prefix is dropped from the message, and the code and state follow on a
		// second line.
		assertEquals( "Table not found\nSQLCODE=-141, ODBC 3 State=\"42S02\"",
				isql.formatSQLExceptionMessage( new SQLException( "[jdbc][h2]Table not found", "42S02", -141 ) ) );
		String wrapped = isql.formatSQLExceptionMessage( new SQLException( "word ".repeat( 30 ) ) );
		// The 150-character message is wrapped so its first line is at most 72 characters; with no
		// state and code 0 the last line shows "none" and 0.
		assertTrue( wrapped.split( "\n" )[0].length() <= 72 );
		assertTrue( wrapped.endsWith( "SQLCODE=0, ODBC 3 State=\"none\"" ) );
		// An exception of a class named SybSQLException is expected to use the Error code and SQL
		// state labels, and an unrecognised state such as ZZZZZ is left out.
		assertEquals( "x\nError code=7, SQL state=\"S1000\"", isql.formatSQLExceptionMessage( new SybSQLException( "x", "S1000", 7 ) ) );
		assertEquals( "Error code=7", isql.formatJConnectSQLCodeAndState( 7, "ZZZZZ" ) );
	}

	@Test
	void queryEditorByDatabaseType()
	{
		// isql.options is static, so it is saved here and put back in finally for the tests that
		// follow.
		CommandLineOptions saved = isql.options;
		try {
			isql.options = new CommandLineOptions();
			isql.options.setPlugin( PluginMgr.getPluginForDatabaseType( 2 ) );
			// The test expects type 2 to use the query editor, type 1 to use it unless
			// disableQueryEditor is true, and type 99 not to use it.
			assertTrue( isql.shouldUseQueryEditor( null ) );
			isql.options.setPlugin( PluginMgr.getPluginForDatabaseType( 1 ) );
			Preferences.setString( "disableQueryEditor", "true" );
			assertFalse( isql.shouldUseQueryEditor( null ) );
			Preferences.setString( "disableQueryEditor", null );
			assertTrue( isql.shouldUseQueryEditor( null ) );
			isql.options.setPlugin( PluginMgr.getPluginForDatabaseType( 99 ) );
			assertFalse( isql.shouldUseQueryEditor( null ) );
		} finally {
			isql.options = saved;
		}
	}
}

/**
 * Lets formatsSQLExceptions raise an exception whose class name the formatter handles differently
 * from a plain SQLException.
 */
class SybSQLException extends SQLException {
	SybSQLException( String reason, String state, int code ) { super( reason, state, code ); }
}
