//---------------------------------------------------------------------
// InvisibleDateException -- a text that InvisibleDate cannot read
//---------------------------------------------------------------------

public class InvisibleDateException extends InvisibleException {

   public InvisibleDateException(String s) {
      super(s);
   }

}
