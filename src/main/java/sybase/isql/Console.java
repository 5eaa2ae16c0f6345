package sybase.isql;
// PLACEHOLDER (helper C replaces)
abstract class Console extends FrontEnd {
	static FrontEnd create() { throw new UnsupportedOperationException(); }
	static void correctSTDIOStreamEncoding() { throw new UnsupportedOperationException(); }
}
