package sybase.isql;

import com.ianywhere.errorreporting.ExceptionHandlerClient;

/**
 * Adds the statements that were running to an error report.
 */
class ISQLExceptionHandlerClient implements ExceptionHandlerClient {

	public String getAdditionalInformation()
	{
		// Read when the report is made, so it shows the statements running at that moment.
		return isql.currentlyExectuingStatments;
	}
}
