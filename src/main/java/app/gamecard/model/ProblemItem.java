package app.gamecard.model;

/**
 * A problem shown at the top of the sync result list: the message, as its title.
 */
public class ProblemItem {
    public String title;

    public ProblemItem(String title) {
        this.title = title;
    }
}
