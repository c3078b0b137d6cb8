/*
 * Report record with 26 tagged fields. Tags 0 to 6 (key, time, value and four ints) are required
 * on read; tags 7 to 25 are optional. readFrom and writeTo walk the tags in the same ascending
 * order. Optional strings, the number list and the nested TextTriple are written only when
 * non-null, while ints, longs, floats and booleans are always written. The two static prototypes
 * serve only to tell the stream which types to decode.
 */
package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ReportData extends PrileLia
{
  /**
   * One boxed 0 in this list tells the stream that tag 10 holds integers, since the list's generic
   * type is erased at run time.
   */
  static ArrayList<Integer> cache_numbers = new ArrayList<>();
  /**
   * Prototype for tag 11, created in the static block just after cache_numbers gets its element.
   */
  static TextTriple cache_texts;
  public String key = "";
  public long time = 0L;
  public String value = "";
  public int id = 0;
  public int type = 0;
  public int code = 0;
  public int result = 0;
  public int subType = 0;
  public int status = 0;
  public String message = "";
  public ArrayList<Integer> numbers = null;
  public TextTriple texts = null;
  public float rate = 0.0F;
  public float ratio = 0.0F;
  public int duration = 0;
  public boolean success = false;
  public boolean flag = false;
  public int source = 0;
  public String extra = "";
  public int network = 0;
  public int level = 0;
  public String version = "";
  public String channel = "";
  public int retryCount = 0;
  public String detail = "";
  public long size = 0L;

  static
  {
    Integer zero = 0;
    cache_numbers.add(zero);
    cache_texts = new TextTriple();
  }

  public void readFrom(JceInputStream inputStream)
  {
    this.key = inputStream.readString(0, true);
    this.time = inputStream.read(this.time, 1, true);
    this.value = inputStream.readString(2, true);

    this.id = inputStream.read(this.id, 3, true);
    this.type = inputStream.read(this.type, 4, true);
    this.code = inputStream.read(this.code, 5, true);
    this.result = inputStream.read(this.result, 6, true);
    // From tag 7 on, every read is optional. For example, a stream that stops after tag 6 leaves
    // subType, status and the other numeric fields at their current values.
    this.subType = inputStream.read(this.subType, 7, false);
    this.status = inputStream.read(this.status, 8, false);
    this.message = inputStream.readString(9, false);
    this.numbers = ((ArrayList)inputStream.read(cache_numbers, 10, false));
    this.texts = ((TextTriple)inputStream.read(cache_texts, 11, false));
    this.rate = inputStream.read(this.rate, 12, false);
    this.ratio = inputStream.read(this.ratio, 13, false);
    this.duration = inputStream.read(this.duration, 14, false);
    this.success = inputStream.read(this.success, 15, false);
    this.flag = inputStream.read(this.flag, 16, false);
    this.source = inputStream.read(this.source, 17, false);
    this.extra = inputStream.readString(18, false);
    this.network = inputStream.read(this.network, 19, false);
    this.level = inputStream.read(this.level, 20, false);
    this.version = inputStream.readString(21, false);
    this.channel = inputStream.readString(22, false);
    this.retryCount = inputStream.read(this.retryCount, 23, false);
    this.detail = inputStream.readString(24, false);
    this.size = inputStream.read(this.size, 25, false);
  }

  public void writeTo(JceOutputStream outputStream)
  {
    outputStream.write(this.key, 0);
    outputStream.write(this.time, 1);
    outputStream.write(this.value, 2);
    outputStream.write(this.id, 3);
    outputStream.write(this.type, 4);
    outputStream.write(this.code, 5);
    outputStream.write(this.result, 6);
    outputStream.write(this.subType, 7);
    outputStream.write(this.status, 8);
    // A null here drops tag 9 from the output, which a reader then handles as an absent optional
    // tag.
    if (this.message != null)
      outputStream.write(this.message, 9);
    if (this.numbers != null)
      outputStream.write(this.numbers, 10);
    if (this.texts != null)
      outputStream.write(this.texts, 11);
    // Floats, ints, booleans and longs cannot be null, so tags 12 to 17 and the other primitive
    // tags are always present in written data.
    outputStream.write(this.rate, 12);
    outputStream.write(this.ratio, 13);
    outputStream.write(this.duration, 14);
    outputStream.write(this.success, 15);
    outputStream.write(this.flag, 16);
    outputStream.write(this.source, 17);
    if (this.extra != null)
      outputStream.write(this.extra, 18);
    outputStream.write(this.network, 19);
    outputStream.write(this.level, 20);
    if (this.version != null)
      outputStream.write(this.version, 21);
    if (this.channel != null)
      outputStream.write(this.channel, 22);
    outputStream.write(this.retryCount, 23);
    if (this.detail != null)
      outputStream.write(this.detail, 24);
    outputStream.write(this.size, 25);
  }
}
