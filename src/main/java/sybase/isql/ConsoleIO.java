package sybase.isql;
// PLACEHOLDER (helper C replaces)
class ConsoleIO implements IO {
	public void writeln( String text, int level ) { throw new UnsupportedOperationException(); }
	public void showResults( String columnNames[], java.util.List<String[]> rows ) { throw new UnsupportedOperationException(); }
}
