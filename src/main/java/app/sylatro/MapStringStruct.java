package app.sylatro;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

/**
 * Tags 0 to 3 hold three string maps and a message, all optional on read.
 */
public class MapStringStruct extends PrileLia {
   public Map<String, String> extras = null;
   public Map<String, String> headers = null;
   public Map<String, String> params = null;
   public String message = "";
   static Map<String, String> defaultExtras;
   static Map<String, String> defaultHeaders;
   static Map<String, String> defaultParams;

   @Override
   public PrileLia newInit() {
      return new MapStringStruct();
   }

   @Override
   public void writeTo(JceOutputStream paramOutputStream) {
      if (this.extras != null) {
         paramOutputStream.write(this.extras, 0);
      }

      if (this.headers != null) {
         paramOutputStream.write(this.headers, 1);
      }

      if (this.params != null) {
         paramOutputStream.write(this.params, 2);
      }

      // An empty message is still written; only null skips tag 3.
      if (this.message != null) {
         paramOutputStream.write(this.message, 3);
      }
   }

   @Override
   public void readFrom(JceInputStream paramJceInputStream) {
      this.extras = (Map<String, String>)paramJceInputStream.read(defaultExtras, 0, false);
      this.headers = (Map<String, String>)paramJceInputStream.read(defaultHeaders, 1, false);
      this.params = (Map<String, String>)paramJceInputStream.read(defaultParams, 2, false);
      this.message = paramJceInputStream.readString(3, false);
   }

   static {
      // Each prototype map holds one entry so the reader has a sample key and value type. An empty
      // prototype would give it none.
      defaultExtras = new HashMap<>();
      defaultExtras.put("", "");
      defaultHeaders = new HashMap<>();
      defaultHeaders.put("", "");
      defaultParams = new HashMap<>();
      defaultParams.put("", "");
   }
}
