package app.sylatro;

import android.content.Context;

import adb.CipherAlgorithm;

public class PayloadUtil {
   // Bit 1 of the flags marks a payload that is sent uncompressed.
   public static byte[] compressIfSmaller(byte[] data, PayloadFlags payloadFlags) {
      try {
         // Inputs of 50 bytes or fewer are never compressed. Compressed output is kept only when
         // strictly shorter: 120 bytes compressing to 80 clears the bit, while 120 growing to 130
         // sets it.
         if (data != null && data.length > 50) {
            byte[] compressed = Compressor.compress(data);
            int originalFlag = payloadFlags.flags;
            if (compressed != null && compressed.length < data.length) {
               payloadFlags.flags = payloadFlags.flags & -2;
               data = compressed;
            } else {
               payloadFlags.flags = payloadFlags.flags | 1;
            }
         } else {
            int originalFlag = payloadFlags.flags;
            payloadFlags.flags = payloadFlags.flags | 1;
         }
      } catch (Exception e) {
         data = null;
      }

      return data;
   }

   /**
    * Null or empty input comes back unchanged, and any Throwable from the codec becomes null.
    */
   public static byte[] decryptPayload(byte[] data, byte[] key, CipherAlgorithm codec) {
      if (data != null && data.length != 0) {
         try {
            byte[] ret = codec.decrypt(data, key);
            return ret;
         } catch (Throwable e) {
            return null;
         }
      } else {
         return data;
      }
   }

   /**
    * Same contract as decryptPayload.
    */
   public static byte[] encryptPayload(byte[] data, byte[] key, CipherAlgorithm codec) {
      if (data != null && data.length != 0) {
         try {
            byte[] ret = codec.encrypt(data, key);
            return ret;
         } catch (Throwable e) {
            return null;
         }
      } else {
         return data;
      }
   }

   // Bit 2 of the level skips decoding, bit 1 skips decompression.
   public static byte[] buildPayload(Context ctx, CipherAlgorithm codec, byte[] key, byte[] body, int preProcessLevel) {
      // Level 0 decodes then decompresses, 1 only decodes, 2 only decompresses, and 3 returns the
      // body untouched. Null or empty input, or an empty result from either step, gives null.
      if (body != null && body.length != 0) {
         if ((preProcessLevel & 2) == 0) {
            body = codec.decode(body, key);
         }

         if (body != null && body.length != 0) {
            byte[] ret = null;
            if ((preProcessLevel & 1) == 0) {
               byte[] decompressed = Compressor.decompress(body);
               if (decompressed != null && decompressed.length != 0) {
                  ret = decompressed;
               }
            } else {
               ret = body;
            }

            return ret;
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   public static boolean isSingleByte(byte[] data) {
      return data != null && data.length == 1;
   }

   /**
    * A non-null payload falls into exactly one of these three cases, and null falls into none.
    */
   public static boolean isFlagSet(PayloadInfo payload) {
      if (payload == null) {
         return false;
      } else {
         return payload.code != 0;
      }
   }

   public static boolean isDataOnly(PayloadInfo payload) {
      if (payload == null) {
         return false;
      } else if (isFlagSet(payload)) {
         return false;
      } else {
         return payload.detail != null && payload.detail.value != 0L;
      }
   }

   public static boolean isNeither(PayloadInfo payload) {
      if (payload == null) {
         return false;
      } else {
         return !isFlagSet(payload) && !isDataOnly(payload);
      }
   }

   public static String stripPublicKeyHeader(String originRsaPublicKey) {
      if (originRsaPublicKey != null && originRsaPublicKey.length() != 0) {
         if (!originRsaPublicKey.startsWith("-----BEGIN PUBLIC KEY-----")) {
            return originRsaPublicKey;
         } else {
            StringBuilder sb = new StringBuilder();
            if (originRsaPublicKey.endsWith("\n")) {
               originRsaPublicKey = originRsaPublicKey.substring(0, originRsaPublicKey.length() - 1);
            }

            String[] parts = originRsaPublicKey.split("\\n");
            // Expects exactly a header, four body lines and a footer once one trailing newline is
            // dropped. The body lines are joined without separators.
            if (parts != null && parts.length == 6) {
               for(int i = 1; i <= 4; ++i) {
                  sb.append(parts[i]);
               }

               return sb.toString();
            } else {
               throw new IllegalArgumentException("bad format public key: " + originRsaPublicKey);
            }
         }
      } else {
         throw new IllegalArgumentException("public key must not be empty: " + originRsaPublicKey);
      }
   }
}
