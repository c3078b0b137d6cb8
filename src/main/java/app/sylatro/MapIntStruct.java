package app.sylatro;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

/**
 * Tag 0 is the attribute map and tag 1 the count; a count of 0 is not written.
 */
public final class MapIntStruct extends PrileLia {
   public Map<String, String> attributes = null;
   public int count = 0;
   static Map<String, String> defaultAttributes;

   @Override
   public PrileLia newInit() {
      return new MapIntStruct();
   }

   @Override
   public void writeTo(JceOutputStream paramOutputStream) {
      if (this.attributes != null) {
         paramOutputStream.write(this.attributes, 0);
      }

      if (this.count != 0) {
         paramOutputStream.write(this.count, 1);
      }
   }

   @Override
   public void readFrom(JceInputStream paramJceInputStream) {
      this.attributes = (Map<String, String>)paramJceInputStream.read(defaultAttributes, 0, false);
      this.count = paramJceInputStream.read(this.count, 1, false);
   }

   static {
      // The one entry gives the reader a sample key and value type for tag 0.
      defaultAttributes = new HashMap<>();
      defaultAttributes.put("", "");
   }
}
