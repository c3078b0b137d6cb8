package app.empty;

/**
 * Declares no members and has nothing to construct or call.
 */
public class EmptyPlaceholder {
}
