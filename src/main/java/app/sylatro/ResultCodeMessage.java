/*
 * Result code and message carried over JCE streams, with the code at tag 0 and the message at tag
 * 1.
 */
package app.sylatro;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ResultCodeMessage extends PrileLia
{
  public int code = 0;
  public String message = "";

  @Override
  public PrileLia newInit()
  {
    return new ResultCodeMessage();
  }

  @Override
  public void writeTo(JceOutputStream paramJceOutputStream)
  {
    // A zero code is not written; reading falls back to the field's value, 0 on a new instance.
    if (this.code != 0)
      paramJceOutputStream.write(this.code, 0);
    if (this.message != null)
      paramJceOutputStream.write(this.message, 1);
  }

  @Override
  public void readFrom(JceInputStream paramJceInputStream)
  {
    this.code = paramJceInputStream.read(this.code, 0, false);
    this.message = paramJceInputStream.readString(1, false);
  }
}
