package app.syncinit;

/**
 * What a promotion slot of the sync-init result page shows: title, description and icon, its
 * type and style, and where it goes (position, sorted ascending) with its weight for the random
 * choice among items of the same position.
 */
public class DetailEntry {
    public String title;
    public String desc;
    public String iconUrl;
    public int type;
    public int style;
    public int weight;
    public int position;

    @Override
    public String toString() {
        return "DetailEntry{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", type=" + type +
                ", style=" + style +
                ", weight=" + weight +
                ", position=" + position +
                '}';
    }
}
