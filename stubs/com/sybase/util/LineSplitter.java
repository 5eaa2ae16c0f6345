// Stand-in for the outside com.sybase.util package: wraps text into lines.
package com.sybase.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Breaks text at newlines and wraps it at spaces into lines of at most width characters; a
 * word longer than width stands alone on its line.
 */
public class LineSplitter {

	private final List<String> _lines = new ArrayList<String>();
	private int _next = 0;

	public LineSplitter( String text, int width )
	{
		for( String paragraph : text.split("\r?\n") ) {
			StringBuilder line = new StringBuilder();
			for( String word : paragraph.split(" ") ) {
				if( word.isEmpty() ) {
					continue;
				}
				if( line.length() > 0 && line.length() + 1 + word.length() > width ) {
					_lines.add(line.toString());
					line.setLength(0);
				}
				if( line.length() > 0 ) {
					line.append(' ');
				}
				line.append(word);
			}
			_lines.add(line.toString());
		}
	}

	public boolean hasMoreLines()
	{
		return _next < _lines.size();
	}

	public String nextLine()
	{
		return _lines.get(_next++);
	}
}
