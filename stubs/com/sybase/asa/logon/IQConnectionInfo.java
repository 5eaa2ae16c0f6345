// Stand-in for the outside com.sybase.asa.logon package: connection parameters of one database type.
package com.sybase.asa.logon;

import com.sybase.logon.AbstractConnectionInfo;

public class IQConnectionInfo extends AbstractConnectionInfo {

	public IQConnectionInfo()
	{
	}
}
