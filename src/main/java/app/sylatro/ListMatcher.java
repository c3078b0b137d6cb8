package app.sylatro;

import java.util.List;

/**
 * Implementations compare two string lists and report an integer priority.
 */
public interface ListMatcher {
   boolean matches(List<String> first, List<String> second);

   int getPriority();
}
