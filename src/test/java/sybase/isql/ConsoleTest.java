/*
 * End-to-end tests that run the program in console mode in a child JVM and compare its exact
 * printed output and exit codes. They cover statements given as arguments, error-handling
 * switches, script files with parameters, interactive statements fed through stdin, and how
 * statements are split at semicolons and go lines but not inside strings or comments.
 */
package sybase.isql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleTest {

	static final String DB = "UID=dba;PWD=sql;DBN=test";

	static ConsoleRunner.Result batch( String... args ) throws Exception
	{
		return ConsoleRunner.run( "", args );
	}

	@Test
	void batchPrintsRowsAndCounts() throws Exception
	{
		String sql = "create table t(a int); insert into t values (1), (2); select a from t order by a";
		ConsoleRunner.Result r = batch( "-nogui", "-c", DB, sql );
		assertEquals( 0, r.exitCode(), r.err() );
		// Without -q the insert's row count is printed before the result; -q leaves only the
		// result set.
		assertTrue( r.out().contains( "2 rows affected\nA\n-\n1\n2\n(2 rows)\n" ), r.out() );
		r = batch( "-nogui", "-q", "-c", DB, sql );
		assertEquals( "A\n-\n1\n2\n(2 rows)\n", r.out() );
	}

	@Test
	void errorsAndSwitches() throws Exception
	{
		String sql = "select 1 as a; select * from nope; select 2 as b";
		ConsoleRunner.Result r = batch( "-nogui", "-c", DB, sql );
		// By default the failing statement ends the batch with exit code 1, so the third select
		// never prints its B column.
		assertEquals( 1, r.exitCode() );
		assertTrue( r.err().contains( "SQLCODE=42104" ), r.err() );
		assertFalse( r.out().contains( "B" ) );
		r = batch( "-nogui", "-onerror", "continue", "-c", DB, sql );
		assertTrue( r.out().contains( "B\n-\n2" ), r.out() );
		// The same rule holds for statements read from stdin when -onerror exit is given.
		r = ConsoleRunner.run( "select * from nope;\nselect 2 as b;\n", "-nogui", "-onerror", "exit", "-c", DB );
		assertEquals( 1, r.exitCode() );
		assertFalse( r.out().contains( "B" ) );
		// With -x nothing is printed and the exit code is 0, even though one statement names a
		// missing table.
		r = batch( "-nogui", "-x", "-c", DB, sql );
		assertEquals( 0, r.exitCode() );
		assertEquals( "", r.out() + r.err() );
		r = batch( "-nogui", "-d1", "-c", DB, "select 7 as x" );
		// -d1 echoes each statement before its result.
		assertTrue( r.out().startsWith( "select 7 as x\nX\n" ), r.out() );
	}

	@Test
	void scriptsRunWithParameters( @TempDir Path dir ) throws Exception
	{
		Path script = Files.writeString( dir.resolve( "script.sql" ), "select '{1}' as p, '{2}' as q;\n" );
		// A script path followed by bracketed arguments fills {1} and {2}; the READ form with an
		// ENCODING clause gives the same output.
		ConsoleRunner.Result r = batch( "-nogui", "-c", DB, script.toString(), "[a]", "[b]" );
		assertEquals( "P Q\n- -\na b\n(1 row)\n", r.out() );
		r = batch( "-nogui", "-c", DB, "READ ENCODING UTF-8 " + script + " [a] [b]" );
		assertEquals( "P Q\n- -\na b\n(1 row)\n", r.out() );
		r = batch( "-nogui", "-c", DB, "READ " + dir.resolve( "missing.sql" ) );
		assertEquals( isql.EXIT_FILE_ERROR, r.exitCode() );
		assertTrue( r.err().contains( "missing.sql" ), r.err() );
	}

	@Test
	void interactiveStatements( @TempDir Path dir ) throws Exception
	{
		Path log = dir.resolve( "log.sql" );
		// The input works across two named connections: t1 exists only on one, so the count on two
		// is 0; after disconnect two, switching to it fails, and exit 3 ends the run before the
		// last select.
		ConsoleRunner.Result r = ConsoleRunner.run( "connect using 'UID=dba;PWD=sql;DBN=one' as one;\n"
				+ "create table t1(a int);\ninsert into t1\n values (1);\n"
				+ "connect using 'UID=dba;PWD=sql;DBN=two' as two;\n"
				+ "select count(*) as n from information_schema.tables\nwhere table_name = 'T1'\ngo\n"
				+ "set connection one;\nselect a from t1;\n"
				+ "start logging '" + log + "';\nselect 42 as answer;\nstop logging;\n"
				+ "disconnect two;\nset connection two;\n"
				+ "help;\nhelp read;\nclear;\nexit 3;\nselect 'not run';\n", "-nogui" );
		assertEquals( 3, r.exitCode(), r.err() );
		assertTrue( r.out().contains( "N\n-\n0\n(1 row)\nA\n-\n1\n(1 row)\nANSWER\n" ), r.out() );
		assertTrue( r.out().contains( "SET CONNECTION name" ) && r.out().contains( "stand for the parameters" ), r.out() );
		assertFalse( r.out().contains( "not run" ) );
		assertTrue( r.err().contains( "no connection named \"two\"" ), r.err() );
		// Logging writes the statements run between start and stop logging to the named file.
		assertTrue( Files.readString( log ).startsWith( "select 42 as answer;" ) );
	}

	@Test
	void statementSplitting() throws Exception
	{
		ConsoleRunner.Result r = batch( "-nogui", "-c", DB, "select 'a;b' as x -- c;\n; select 2 as \"Y;\" /* ; */\n Go \nselect 3 as z // ;\n" );
		// The dash rule takes the width of the header or the widest value, whichever is greater: X
		// over a;b gets three dashes.
		assertEquals( "X\n---\na;b\n(1 row)\nY;\n--\n2\n(1 row)\nZ\n-\n3\n(1 row)\n", r.out() );
		// An unclosed string stops the run after the statements before it, and the error names the
		// line where the string began.
		r = ConsoleRunner.run( "select 1 as a;\nselect 'open;\nselect 2;\n", "-nogui", "-c", DB );
		assertEquals( "A\n-\n1\n(1 row)\n", r.out() );
		assertTrue( r.err().contains( "string that starts on line 1 is not closed" ), r.err() );
		r = ConsoleRunner.run( "select 1 as a /* open;\n", "-nogui", "-c", DB );
		assertEquals( 1, r.exitCode() );
		assertTrue( r.err().contains( "comment that starts on line 1 is not closed" ), r.err() );
	}
}
