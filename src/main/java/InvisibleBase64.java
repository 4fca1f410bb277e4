import java.nio.charset.StandardCharsets;
import java.util.Base64;

//  InvisibleBase64
/**
 * Base64 for SASL blobs and HTTP Basic authorization. Each char of the text is one byte
 * (ISO-8859-1), so a NUL or any other byte below 256 passes unchanged.
 */

public class InvisibleBase64 {

   public static String encode(String s) {
      return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.ISO_8859_1));
   }

   /**
    * A missing blob (null) decodes to an empty text.
    */
   public static String decode(String s) {
      if (s == null) {
         return "";
      }
      return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.ISO_8859_1);
   }

}
