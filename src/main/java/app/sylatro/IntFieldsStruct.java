package app.sylatro;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Tags 0 to 3 follow field order, and all four are optional on read.
 */
public final class IntFieldsStruct extends PrileLia {
   public int typeCode = 0;
   public int mode = 0;
   public int flags = 0;
   public int retryCount = 0;

   @Override
   public PrileLia newInit() {
      return new IntFieldsStruct();
   }

   @Override
   public void writeTo(JceOutputStream paramOutputStream) {
      // Zero-valued fields are omitted, except mode, which is always written, even as 0.
      if (this.typeCode != 0) {
         paramOutputStream.write(this.typeCode, 0);
      }

      paramOutputStream.write(this.mode, 1);
      if (this.flags != 0) {
         paramOutputStream.write(this.flags, 2);
      }

      if (this.retryCount != 0) {
         paramOutputStream.write(this.retryCount, 3);
      }
   }

   @Override
   public void readFrom(JceInputStream paramJceInputStream) {
      // A missing tag keeps the field's current value, so a reused instance keeps its old numbers.
      this.typeCode = paramJceInputStream.read(this.typeCode, 0, false);
      this.mode = paramJceInputStream.read(this.mode, 1, false);
      this.flags = paramJceInputStream.read(this.flags, 2, false);
      this.retryCount = paramJceInputStream.read(this.retryCount, 3, false);
   }
}
