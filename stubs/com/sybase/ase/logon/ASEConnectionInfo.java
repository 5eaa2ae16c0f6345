// Stand-in for the outside com.sybase.ase.logon package: connection parameters of one database type.
package com.sybase.ase.logon;

import com.sybase.logon.AbstractConnectionInfo;

public class ASEConnectionInfo extends AbstractConnectionInfo {

	public ASEConnectionInfo()
	{
	}
}
