/*
 * Checks the isql entry points end to end: opening a window runs a script and shows its result
 * rows, closing all windows brings the application counter back to zero, and running a script file
 * fills a database that a separate JDBC connection can then read. Each test names its own database
 * with DBN, so the two tests share no tables.
 */
package sybase.isql;

import static org.junit.jupiter.api.Assertions.*;

import com.sybase.asa.logon.ASAConnectionInfo;
import com.sybase.util.AppCounter;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout( 60 )
class WindowTest {

	@TempDir
	static Path home;

	@BeforeAll
	static void setHome()
	{
		// Points user.home at the temporary directory, so anything written under the home
		// directory during these tests lands there.
		System.setProperty( "user.home", home.toString() );
	}

	@Test
	void openISQLShowsTheRowsAndCloseAllIsqlWindowsStopsTheCounter() throws Exception
	{
		// A one-element array lets the anonymous counter record the result even though local
		// variables captured by it cannot be reassigned.
		boolean stopped[] = { false };
		AppCounter counter = new AppCounter() {
			public void AppStopped()
			{
				super.AppStopped();
				// The flag becomes true only when this stop brings the count to exactly zero,
				// after super has decremented it.
				stopped[0] = count == 0;
			}
		};
		ASAConnectionInfo info = new ASAConnectionInfo();
		info.parse( "UID=dba;PWD=sql;DBN=window" );
		isql.openISQL( counter, info, "create table pets( name varchar(10) );\ninsert into pets values ('cat'), ('dog');\nselect name from pets", true, 0 );
		JTable table = find( (Component)isql.getJFrame() );
		Object last[] = { null };
		// Polls on the event thread every 100 ms, up to 100 times (about 10 seconds), until the
		// table holds both rows.
		for( int i = 0; i < 100 && last[0] == null; ++i ) {
			Thread.sleep( 100 );
			EventQueue.invokeAndWait( () -> last[0] = table.getRowCount() == 2 ? table.getValueAt( 1, 0 ) : null );
		}
		assertEquals( "dog", last[0] );
		assertTrue( isql.closeAllIsqlWindows() );
		assertTrue( stopped[0] );
	}

	/**
	 * Searches the component tree depth-first and returns the first JTable met, or null when there
	 * is none.
	 */
	private static JTable find( Component component )
	{
		if( component instanceof JTable ) {
			return (JTable)component;
		}
		for( Component child : ( (Container)component ).getComponents() ) {
			JTable table = find( child );
			if( table != null ) {
				return table;
			}
		}
		return null;
	}

	@Test
	void runScriptFillsATableThatAnotherConnectionSees() throws Exception
	{
		Path script = home.resolve( "fill.sql" );
		Files.writeString( script, "create table birds( name varchar(10) );\ninsert into birds values ('owl');\ninsert into birds values ('jay');\n" );
		ASAConnectionInfo info = new ASAConnectionInfo();
		info.parse( "UID=dba;PWD=sql;DBN=script" );
		isql.runScript( null, info, script.toFile(), "UTF-8", true );
		// A separate connection with the same DBN shows whether the two inserted rows can be read
		// outside the script's own connection.
		try( Connection connection = DriverManager.getConnection( "jdbc:asa:UID=dba;PWD=sql;DBN=script" );
				ResultSet rs = connection.createStatement().executeQuery( "select count(*) from birds" ) ) {
			rs.next();
			assertEquals( 2, rs.getInt( 1 ) );
		}
		// parse replaces only PWD; UID and DBN keep their earlier values and positions.
		info.parse( "UID=dba;PWD=wrong;DBN=script" );
		assertThrows( SQLException.class, () -> isql.runScript( null, info, script.toFile(), "UTF-8", true ) );
		// After the failed run, _frontEnd is expected to still be null.
		assertNull( isql._frontEnd );
	}
}
