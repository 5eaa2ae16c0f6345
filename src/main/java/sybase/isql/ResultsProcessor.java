package sybase.isql;
// PLACEHOLDER (helper C replaces)
class ResultsProcessor {
	void process( java.sql.ResultSet resultSet, IO io, int truncationLength ) throws java.sql.SQLException { throw new UnsupportedOperationException(); }
}
