/**
 * Beep Channel Management Cache
 */
public class SpaceChannelCache extends InvisibleHashtable {

   /**
    * Cache Get
    */
   public SpaceChannel get(int id){
      SpaceChannel chn = null;
      // Ids are stored as decimal strings, the same key form the set methods use.
      if ((chn = (SpaceChannel) super.get(String.valueOf(id))) != null) {
         // return channel
         return(chn);
      } else {
         // return null
         return(chn);
      }
   }

   /**
    * Cache Set
    */
   public void set(int id, SpaceChannel channel) {
      super.set(String.valueOf(id), channel);
   }

   /**
    * Cache Set
    */
   public SpaceChannel set(int id, String uri) throws SpaceException {
      SpaceChannel channel = null;
      // Refuses an id that is already cached. set(int, SpaceChannel) overwrites without this
      // check.
      if (this.get(id) != null) {
         throw new SpaceException("SpaceChannelCache: Channel Already Started: " + id);
      }
      // set channel
      channel = new SpaceChannel(id);
      channel.setProfile(uri);
      // update hash cache
      this.set(id, channel);
      // return object
      return(channel);
   }
}
