/*
 * Loads a configuration file into SpaceConfig objects keyed by port string. load reads the whole
 * file into a buffer, closes the streams, and hands the buffer to parse. parse walks
 * InvisibleTokenizer tokens: element names are only checked, while attributes carry the data. A
 * port attribute selects or creates the current config, uri selects or creates a profile in it,
 * and module and name/value attributes fill that profile or the config. defaultPort records the
 * first port seen and is reset by each parse.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class SpaceConfigCache extends InvisibleHashtable {

   /**
    * This stays 0 until parse sees a port, and in that case getDefault looks up key "0".
    */
   int defaultPort;

   public SpaceConfigCache() {
      defaultPort = 0;
   }

   public SpaceConfig get(int number) {
      return((SpaceConfig)this.get(String.valueOf(number)));
   }

   public SpaceConfig getDefault() {
      return(this.get(defaultPort));
   }

   public int getDefaultPort() {
      return(defaultPort);
   }

   /**
    * A newline is appended after each line read so parse sees the original line breaks, and I/O
    * failures become SpaceException.
    */
   public void load(String file) throws SpaceException {
      try {
         FileInputStream fis = new FileInputStream(file);
         BufferedReader br = new BufferedReader(new InputStreamReader(fis));
         StringBuffer buf = new StringBuffer();
         String line;
         try {
            while ((line = br.readLine()) != null) {
               buf.append(line);
               buf.append("\n");
            }
         }
         finally {
            br.close();
            fis.close();
         }
         // parse configuration
         this.parse(buf);
      }
      catch(FileNotFoundException fnf) {
         throw new SpaceException("SpaceConfigCache: Configuration File Not Found");
      }
      catch(IOException ioe) {
         throw new SpaceException("SpaceConfigCache: Configuration File Read Error: " + ioe.toString());
      }
   }

   /**
    * config, profile and paraname carry over between tokens, so each attribute applies to the most
    * recent port, uri or name seen before it.
    */
   public void parse(StringBuffer buf) throws SpaceException {
      try {
         SpaceConfig config = null;
         SpaceProfile profile = null;
         String paraname = null;
         defaultPort = 0;
         InvisibleTokenizer token = new InvisibleTokenizer(buf);
         String key, val;
         while(token.next()) {
            key = token.getKey(); val = token.getValue();
            if (token.isElement()) {
               // parse configuration file
               if ((key.equals("?xml")) ||
                   (key.equals("config")) ||
                   (key.equals("bxxd")) ||
                   (key.equals("parameter")) ||
                   (key.equals("profile"))) {
                  // known element
               } else {
                  throw new SpaceException("SpaceConfigCache: Unknown Element: " + key);
               }
            } else if (token.isClosingElement()) {
               // profile close
               if ((key.equals("config")) ||
                   (key.equals("bxxd"))) {
                  // end of configuration
               } else if (key.equals("profile")) {
                  // profile
                  profile = null;
               } else {
                  throw new SpaceException("SpaceConfigCache: Unknown Close Element: " + key);
               }
            } else if (token.isAttribute()) {
               // attribute
               if (key.equals("version")) {
               } else if (key.equals("port")) {
                  // port
                  if ((config = (SpaceConfig)this.get(val)) == null) {
                     // port
                     config = new SpaceConfig();
                     config.set(key, val);
                     this.set(val, config);
                  }
                  // Only the first port that parses as positive is kept: ports 2000 then 3000 give
                  // defaultPort 2000.
                  if (defaultPort <= 0) {
                     defaultPort = InvisibleUtil.parseInt(val);
                  }
               } else if (key.equals("uri")) {
                  // uri
                  if (config == null) {
                     // error!
                     throw new SpaceException("SpaceConfigCache: No Configuration For Profile");
                  }
                  profile = config.getProfile(val);
               } else if (key.equals("module")) {
                  // module
                  if (config == null) {
                     // error!
                     throw new SpaceException("SpaceConfigCache: No Configuration For Module");
                  }
                  if (profile == null) {
                     // error!
                     throw new SpaceException("SpaceConfigCache: No Profile For Module");
                  }
                  // The module name is stored under "module", the key main reads to choose the
                  // module.
                  profile.set(key, val);
               } else if (key.equals("name")) {
                  // name
                  paraname = val;
               } else if (key.equals("value")) {
                  // value
                  if (config == null) {
                     // error!
                     throw new SpaceException("SpaceConfigCache: No Configuration For Parameter");
                  }
                  // A value pairs with the last name seen, so name='localize' value='fr' outside
                  // any profile sets the config's localize parameter.
                  if (profile == null) {
                     // local configuration
                     config.set(paraname, val);
                  } else {
                     // profile configuration
                     profile.set(paraname, val);
                  }
               } else {
                  // unknown attribute
                  throw new SpaceException("SpaceConfigCache: Unknown Attribute: " + key);
               }
            }
         }
      }
      catch(InvisibleException invisible) {
         // parse error
         throw new SpaceException("SpaceConfigCache: " + invisible.toString());
      }
   }
}
