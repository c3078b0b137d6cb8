package app.wording;

/**
 * One configured wording: its id, the time window it shows in, its text, an extra value and the
 * text colour. Parsed from "startTime@@endTime@@text@@extra@@color".
 */
public class WordingItem
{
    public int id;
    public long startTime;
    public long endTime;
    public String text;
    public String extra;
    public long color;

}
