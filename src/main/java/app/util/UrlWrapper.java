package app.util;

/**
 * A web address as given by a caller; toString gives it with a scheme, "http://" being added
 * when it has none.
 */
public class UrlWrapper {
    private final String url;

    public UrlWrapper(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        if (url == null) {
            return "";
        }
        String trimmed = url.trim();
        if (trimmed.contains("://")) {
            return trimmed;
        }
        return "http://" + trimmed;
    }
}
