/**
 * One body part: its content text plus the MIME type, charset and name taken from its content
 * type.
 */
public class InvisibleEmailContent {

   String name;
   String mime;	
   String content;	
   String charset;

   /**
    * Method getCharSet.
    * @return String
    */
   public String getCharSet() {
      return charset;
   }

   /**
    * Method getContent.
    * @return String
    */
   public String getContent() {
      return content;
   }

   /**
    * Method getMime.
    * @return String
    */
   public String getMime() {
      return mime;
   }

   /**
    * Method getName.
    * @return String
    */
   public String getName() {
      return name;
   }

   /**
    * Method length.
    * @return int
    */
   public int length() {
      // Null content counts as length 0.
      if (content == null)
         return 0;
      else
         return content.length();
   }
   
   /**
    * Method setCharset.
    * @param charset
    */
   public void setCharset(String charset) {
      this.charset = charset;
   }

   /**
    * Method setContent.
    * @param content
    */
   public void setContent(String content) {
      this.content = content;
   }

   /**
    * Method setContentType.
    * @param contentType
    */
   public void setContentType(String contentType) {
      // The MIME type is the text before the first ';'; "text/html; charset=utf-8" gives
      // "text/html", and a type with no parameters is the MIME type itself.
      int delim = contentType.indexOf(";");
      if (delim != -1)
         mime = contentType.substring(0,delim);
      else
         mime = contentType;
      charset = InvisibleUtil.getAttributeValue("charset",contentType);
      name = InvisibleUtil.getAttributeValue("name",contentType);
   }

   /**
    * Method setMime.
    * @param mime
    */
   public void setMime(String mime) {
      this.mime = mime;
   }

   public void setName(String name) {
      this.name = name;
   }

}
