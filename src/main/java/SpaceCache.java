/**
   Beep Multi-Frame Cache
*/
public class SpaceCache extends InvisibleHashtable {

   /**
      Cache Get
   */
   public synchronized SpaceResponse get(int serial){
      SpaceResponse pkt = null;
      // Serials are keyed by their decimal string, so get(7) looks up "7", and the stored packet
      // is cast to SpaceResponse.
      if ((pkt = (SpaceResponse) super.get(String.valueOf(serial))) != null) {
         // return response
         return(pkt);
      } else {
         // return null
         return(null);
      }
   }

   /**
      Cache Remove
   */
   public synchronized void remove(int serial, boolean remove) {
      String key = String.valueOf(serial);
      SpacePacket pkt = null;
      // The packet is freed only when remove is true; the key is dropped either way, so remove(5,
      // false) removes entry "5" but does not free its packet.
      if (remove && ((pkt = (SpaceResponse) super.get(key)) != null)) {
         // release object
         pkt.free();
      }
      // remove packet
      super.remove(key);
   }

   /**
      Cache Set
   */
   public synchronized void set(int serial, SpacePacket pkt) {
      // set packet
      super.set(String.valueOf(serial), pkt);
   }

   /**
      Set Error Cache
   */
   public synchronized void setErrorAll() {
      // Only packets still marked incomplete change, becoming not-incomplete and errored; complete
      // packets keep their flags.
      InvisibleVector vector = this.getVector();
      int vcount = vector.size();
      for (int vindex = 0; vindex < vcount; ++ vindex) {
         SpacePacket pkt = (SpaceResponse) vector.get(vindex);
         if (pkt.isIncomplete()) {
            pkt.setIncomplete(false);
            pkt.setError(true);
         }
      }
   }

   /**
    * Prints one row per cached packet to standard error; the ID column is the packet's position in
    * the vector, not its serial.
    */
   public synchronized void trace() {
      System.err.println("-------------------------------------------------------------------------");
      System.err.println(": Type :  ID  : Channel : Serial :  Length  : Frames : Complete : Error :");
      System.err.println("-------------------------------------------------------------------------");
      InvisibleVector vector = this.getVector();
      int vcount = vector.size();
      for (int vindex = 0; vindex < vcount; ++ vindex) {
         SpacePacket pkt = (SpacePacket) vector.get(vindex);
         StringBuffer buffer = new StringBuffer();
         buffer.append(": ");
         try {
            if (pkt.isRequest()) {
               buffer.append("REQ  : ");
            } else {
               buffer.append("RSP  : ");
            }
         } catch(java.lang.NullPointerException nullptr) {
            buffer.append("RSP  : ");
         }
         buffer.append(InvisibleUtil.fill(vindex, 4, ' '));
         buffer.append(" : ");
         buffer.append(InvisibleUtil.fill(pkt.getChannelElement().getChannel(), 7, ' '));
         buffer.append(" : ");
         buffer.append(InvisibleUtil.fill(pkt.getSerial(), 6, ' '));
         buffer.append(" : ");
         buffer.append(InvisibleUtil.pad(pkt.length(), 8, ' '));
         buffer.append(" : ");
         buffer.append(InvisibleUtil.fill(pkt.getFrameCount(), 6, ' '));
         buffer.append(" : ");
         buffer.append(InvisibleUtil.fill(pkt.isComplete(), 8, ' '));
         buffer.append(" : ");
         buffer.append(InvisibleUtil.fill(pkt.isError(), 5, ' '));
         buffer.append(" :");
         System.err.println(buffer.toString());
      }
      System.err.println("-------------------------------------------------------------------------");
   }
}
