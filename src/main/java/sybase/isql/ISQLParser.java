package sybase.isql;
// PLACEHOLDER (helper C replaces)
class ISQLParser {
	void setResultsProcessor( ResultsProcessor p ) { throw new UnsupportedOperationException(); }
	void parse( ISQLConnection connection, boolean quiet ) throws ParseException { throw new UnsupportedOperationException(); }
}
