//---------------------------------------------------------------------
// InvisibleException -- Invisible Exception 
//---------------------------------------------------------------------

public class InvisibleException extends Exception {

   public InvisibleException() {
      super();
   }

   /**
    * The utilities pass their class name followed by the caught exception's toString() text.
    */
   public InvisibleException(String s) {
      super(s);
   }

}
