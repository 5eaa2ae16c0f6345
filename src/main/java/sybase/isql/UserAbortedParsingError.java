package sybase.isql;

/**
 * Parsing stops: the user stopped it, an error stopped it (on-error stop or exit), or EXIT ran.
 * Whatever had to be reported has been.
 */
class UserAbortedParsingError extends Error {
}
