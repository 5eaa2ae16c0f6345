// Stand-in for the outside com.sybase.util package: HTML text escaping.
package com.sybase.util;

public class HTMLUtil {

	/**
	 * Escapes &amp;, &lt;, &gt; and &quot;. Null gives "".
	 */
	public static String escape( String text )
	{
		if( text == null ) {
			return "";
		}
		StringBuilder out = new StringBuilder(text.length());
		for( char c : text.toCharArray() ) {
			switch( c ) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
}
