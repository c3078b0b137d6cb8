package app.sylatro;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Tags 0 to 2; null fields are skipped on write, and missing tags are accepted on read.
 */
public final class BlobStruct extends PrileLia {
   public IntFieldsStruct header = null;
   public byte[] payload = null;
   public byte[] signature = null;
   /**
    * Static type prototypes for readFrom, shared by all instances; the one-byte arrays serve only
    * as byte[] samples.
    */
   static IntFieldsStruct defaultHeader;
   static byte[] defaultPayload;
   static byte[] defaultSignature;

   @Override
   public PrileLia newInit() {
      return new BlobStruct();
   }

   @Override
   public void writeTo(JceOutputStream paramOutputStream) {
      if (this.header != null) {
         paramOutputStream.write(this.header, 0);
      }

      if (this.payload != null) {
         paramOutputStream.write(this.payload, 1);
      }

      if (this.signature != null) {
         paramOutputStream.write(this.signature, 2);
      }
   }

   @Override
   public void readFrom(JceInputStream paramJceInputStream) {
      this.header = (IntFieldsStruct)paramJceInputStream.read(defaultHeader, 0, false);
      this.payload = paramJceInputStream.read(defaultPayload, 1, false);
      this.signature = paramJceInputStream.read(defaultSignature, 2, false);
   }

   static {
      defaultHeader = new IntFieldsStruct();
      defaultPayload = new byte[1];
      defaultPayload[0] = 0;
      defaultSignature = new byte[1];
      defaultSignature[0] = 0;
   }
}
