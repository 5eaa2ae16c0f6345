/*
 * Starts the program's main class in a separate JVM with the current class path and a fresh
 * temporary user.home, feeds it stdin and captures stdout and stderr in files inside that home.
 * run waits up to 60 seconds, and if the child has not ended it kills it and fails; otherwise it
 * returns the exit code and both outputs with CRLF turned into LF.
 */
package sybase.isql;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs isql.main in a child JVM with its own home directory, for tests.
 */
public class ConsoleRunner {

	public record Result( int exitCode, String out, String err ) {}

	/**
	 * Feeds stdin to the program and waits at most a minute for it to end.
	 */
	public static Result run( String stdin, String... args ) throws Exception
	{
		Path home = Files.createTempDirectory( "isql" );
		List<String> command = new ArrayList<String>( List.of( Path.of( System.getProperty( "java.home" ), "bin", "java" ).toString(),
				"-Duser.home=" + home, "-cp", System.getProperty( "java.class.path" ), "sybase.isql.isql" ) );
		command.addAll( List.of( args ) );
		File out = home.resolve( "out" ).toFile();
		File err = home.resolve( "err" ).toFile();
		Process process = new ProcessBuilder( command ).redirectOutput( out ).redirectError( err ).start();
		// Closing stdin after the write gives the child end-of-input, which an interactive run
		// needs in order to stop reading.
		try( OutputStream in = process.getOutputStream() ) {
			in.write( stdin.getBytes( StandardCharsets.UTF_8 ) );
		}
		if( !process.waitFor( 60, TimeUnit.SECONDS ) ) {
			process.destroyForcibly();
			throw new AssertionError( "isql did not end: " + command );
		}
		return new Result( process.exitValue(), read( out ), read( err ) );
	}

	private static String read( File file ) throws Exception
	{
		return Files.readString( file.toPath() ).replace( "\r\n", "\n" );
	}
}
