package sybase.isql;
// PLACEHOLDER (helper D replaces)
class ResultsPanel extends javax.swing.JPanel {
	static class SilentIO implements IO {
		SilentIO( IO io ) { throw new UnsupportedOperationException(); }
		public void writeln( String text, int level ) { throw new UnsupportedOperationException(); }
		public void showResults( String columnNames[], java.util.List<String[]> rows ) { throw new UnsupportedOperationException(); }
	}
}
