package sybase.isql;
// PLACEHOLDER (helper D replaces)
class RunScriptDialog {
	static void create( javax.swing.JFrame parent, ISQLConnectionImpl connection, java.io.File scriptFile, String encoding, boolean closeWhenFinished ) { throw new UnsupportedOperationException(); }
}
