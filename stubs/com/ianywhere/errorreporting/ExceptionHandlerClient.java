// Stand-in for the outside com.ianywhere.errorreporting package: what a client adds to an
// error report.
package com.ianywhere.errorreporting;

public interface ExceptionHandlerClient {

	/**
	 * Text appended to the report, or null for none.
	 */
	String getAdditionalInformation();
}
