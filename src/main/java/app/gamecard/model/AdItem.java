package app.gamecard.model;

/**
 * The ad a game card shows: its text and where a tap leads.
 */
public class AdItem {

    private String text;
    private String jumpUrl;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
