// Stand-in for the outside com.ianywhere.errorreporting package: the error-reporting service.
// It only prints to standard error.
package com.ianywhere.errorreporting;

public class ExceptionHandler {

	private static ExceptionHandlerClient _client = null;

	public static void init( ExceptionHandlerClient client )
	{
		_client = client;
	}

	/**
	 * Prints the stack trace and the client's additional information to System.err.
	 */
	public static void handleException( Throwable t )
	{
		t.printStackTrace();
		String info = (_client != null) ? _client.getAdditionalInformation() : null;
		if( info != null ) {
			System.err.println(info);
		}
	}
}
