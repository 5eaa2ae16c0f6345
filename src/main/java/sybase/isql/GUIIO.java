package sybase.isql;
// PLACEHOLDER (helper D replaces)
abstract class GUIIO implements IO {
	static GUIIO create( ResultsPanel panel ) { throw new UnsupportedOperationException(); }
}
