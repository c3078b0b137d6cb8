package app.gold.data;

/**
 * Plain record; data is a raw byte payload with no format defined here.
 */
public class GoldTransaction {

  public int type;
  public int status;
  public int count;

  public long startTime;
  public long endTime;
  public byte[] data;
  public long createTime;
  public long updateTime;


}
