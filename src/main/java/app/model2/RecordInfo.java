/*
 * Interface for reading a record's timestamp, name and description and setting its description and
 * summary.
 */
package app.model2;

public interface RecordInfo {

    public long getTimestamp();

    public String getName();

    public void setDescription(String value);

    public void setSummary(String value);

    public String getDescription();
}
