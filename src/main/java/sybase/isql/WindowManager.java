package sybase.isql;
// PLACEHOLDER (helper D replaces)
abstract class WindowManager extends FrontEnd {
	static FrontEnd create() { throw new UnsupportedOperationException(); }
	static void displayCommandLineHelp( String text ) { throw new UnsupportedOperationException(); }
}
