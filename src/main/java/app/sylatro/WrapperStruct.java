package app.sylatro;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Tag 0 holds raw bytes and tag 1 a nested MapIntStruct; both are optional and skipped when null.
 */
public final class WrapperStruct extends PrileLia {
   public byte[] bytes = null;
   public MapIntStruct inner = null;
   /**
    * The static prototypes only tell readFrom which type to decode for each tag.
    */
   static byte[] defaultBytes;
   static MapIntStruct defaultInner;

   @Override
   public PrileLia newInit() {
      return new WrapperStruct();
   }

   @Override
   public void writeTo(JceOutputStream paramOutputStream) {
      if (this.bytes != null) {
         paramOutputStream.write(this.bytes, 0);
      }

      if (this.inner != null) {
         paramOutputStream.write(this.inner, 1);
      }
   }

   @Override
   public void readFrom(JceInputStream paramJceInputStream) {
      this.bytes = paramJceInputStream.read(defaultBytes, 0, false);
      this.inner = (MapIntStruct)paramJceInputStream.read(defaultInner, 1, false);
   }

   static {
      defaultBytes = new byte[1];
      defaultBytes[0] = 0;
      defaultInner = new MapIntStruct();
   }
}
