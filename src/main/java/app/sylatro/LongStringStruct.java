package app.sylatro;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class LongStringStruct extends PrileLia {
   public long timestamp = 0L;
   public String label = "";

   @Override
   public PrileLia newInit() {
      return new LongStringStruct();
   }

   @Override
   public void writeTo(JceOutputStream paramOutputStream) {
      // A zero timestamp is omitted, but an empty label is still written; only null skips tag 1.
      if (this.timestamp != 0L) {
         paramOutputStream.write(this.timestamp, 0);
      }

      if (this.label != null) {
         paramOutputStream.write(this.label, 1);
      }
   }

   @Override
   public void readFrom(JceInputStream paramJceInputStream) {
      this.timestamp = paramJceInputStream.read(this.timestamp, 0, false);
      this.label = paramJceInputStream.readString(1, false);
   }
}
