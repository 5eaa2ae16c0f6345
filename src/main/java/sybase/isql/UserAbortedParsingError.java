package sybase.isql;
// PLACEHOLDER (helper C replaces)
class UserAbortedParsingError extends Error {
}
