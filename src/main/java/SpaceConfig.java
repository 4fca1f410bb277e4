/**
 * Holds one port's settings: string parameters by name and SpaceProfile objects by URI.
 * getGreeting builds greeting XML from the localize parameter and every profile URI, and
 * getProfile looks up or adds profiles.
 */
public class SpaceConfig {

   InvisibleHashtable parameter;
   InvisibleHashtable profile;

   public SpaceConfig() {
      parameter = new InvisibleHashtable();
      profile = new InvisibleHashtable();
   }

   public String get(String name) {
      return((String) parameter.get(name));
   }

   public String getGreeting() {
      StringBuffer buffer = new StringBuffer();
      // localize defaults to en-us when unset or empty. Otherwise the value is used as it is, so
      // "fr" gives localize='fr'.
      buffer.append("<greeting localize='");
      String localize = this.get("localize");
      if (localize == null) {
         buffer.append("en-us");
      } else if (localize.length() == 0) {
         buffer.append("en-us");
      } else {
         buffer.append(localize);
      }
      buffer.append("'>");
      // One profile element is written per stored URI, in the order getKeys returns them.
      InvisibleVector vector = profile.getKeys();
      int vcount = vector.size();
      for (int vindex = 0; vindex < vcount; ++ vindex) {
         String uri = (String) vector.get(vindex);
         buffer.append("<profile uri='");
         buffer.append(uri);
         buffer.append("' />");
      }
      buffer.append("</greeting>");
      return(buffer.toString());
   }

   public SpaceProfile getProfile(String uri) {
      SpaceProfile prf = null;
      if (uri == null) {
         return(prf);
      }
      // An unknown URI creates and stores an empty profile, so the result is null only for a null
      // uri.
      if((prf = (SpaceProfile)profile.get(uri)) == null) {
         prf = new SpaceProfile(uri);
         profile.set(uri, prf);
      }
      return(prf);
   }

   public void set(String name, String attr) {
      parameter.set(name, attr);
   }
}
