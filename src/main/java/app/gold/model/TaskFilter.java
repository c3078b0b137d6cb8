package app.gold.model;

import java.util.Locale;

/** The filter for the required tasks. */
public class TaskFilter {
  /** Keyword matched by {@link #matchesKeyword}. */
  public String keyword;
  public String category;
  public String tag;

  public boolean done;
  public String source;

  public String extra;

  /** Returns true for empty text, else whether the lower-cased keyword contains it. */
  public boolean matchesKeyword(CharSequence text) {
    // Null or empty text always matches; otherwise a null keyword never matches. Only the keyword
    // is lower-cased, so text with capitals never matches.
    if (text == null || text.length() == 0) return true;
    if (this.keyword == null) return false;

    String pattern = this.keyword.toLowerCase(Locale.US);
    return pattern.contains(text);
  }
}
