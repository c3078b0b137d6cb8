/*
 * Empty public class with no fields, methods or constructor declared.
 */
package placeholder;

public class PlaceholderOne {
}
