/*
 * Extends File with its extension: "a.tar.gz" gives "gz", and "README" gives the whole name.
 */
import java.io.File;

public class InvisibleFile extends File {

   public InvisibleFile(String pathname) {
      super(pathname);
   }
   
   public String getExtension() {
      try {
         String name = this.getName();
         return name.substring(name.lastIndexOf('.') + 1);
      } catch (StringIndexOutOfBoundsException e) {
         return new String("");
      }
   }

}
