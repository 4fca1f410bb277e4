/**
 * Runs the server: it reads command-line options, loads a configuration file into a
 * SpaceConfigCache, picks one port's SpaceConfig, and then loops to accept connections. For each
 * connection it sends a greeting on channel zero, reads and parses the peer's greeting, and polls
 * for requests. Each request's profile URI finds a SpaceProfile, whose "module" entry names the
 * SpaceModule to load, configure and start. In inetd mode one connection is served and the process
 * ends at disconnect; in standalone mode a new SpaceServer is created for the next connection.
 * Exceptions go to the log or to standard error, and the finally block closes any server still
 * open.
 */
public class SpaceBxxd {

   public static void main(String arg[]) {
      SpaceServer server = null;
      int portid = SpaceServer.defaultPort;
      try {
         String configfile = null;

         // parse command
         boolean is_inetd = true;
         int i = 0;
         for (i = 0; i < arg.length; ++ i) {
            if (arg[i].equalsIgnoreCase("-portno")) {
               // arg[++i] uses the next argument as the port, so a trailing -portno indexes past
               // the array and the usage message is printed.
               portid = InvisibleUtil.parseInt(arg[++i]);   // -portno
            } else if (arg[i].equalsIgnoreCase("-inetd")) {
               is_inetd = true;    // inet server mode (default)
            } else if (arg[i].equalsIgnoreCase("-standalone")) {
               is_inetd = false;   // stand alone server mode
            } else if (configfile == null) {
               // The first non-option argument is the config file; a second one makes main return
               // without serving.
               configfile = arg[i];
            } else {
               // more than one configuration file
               return;
            }
         }

         // load configuration file
         SpaceConfigCache configcache = new SpaceConfigCache();
         // With no file argument configfile is null, FileInputStream throws NullPointerException,
         // and the usage message is printed.
         configcache.load(configfile);

         // get configuration for specified or default port
         SpaceConfig config = null;
         // An explicit port or standalone mode looks up that port, so "-standalone" alone looks up
         // SpaceServer.defaultPort; inetd without -portno uses the first port declared in the
         // file.
         if ((portid != SpaceServer.defaultPort) || (!is_inetd)) {
            config = configcache.get(portid);
         } else {
            portid = configcache.getDefaultPort();
            config = configcache.getDefault();
         }
         if (config != null) {
            SpaceLog log = new SpaceLog(config, portid);
            PROGRAM:
            while (true) {
               // create server with log and wait for connection
               server = new SpaceServer(portid);
               server.setLog(log);
               server.log(SpaceLog.info, "listen", portid);
               server.accept(is_inetd);
               server.log(SpaceLog.info, "connect " + server.getRemoteAddress(), portid);

               // send origin greeting
               String greeting = config.getGreeting();
               // The greeting lists every profile URI known to the config and must go out before
               // the peer's channel-zero greeting is read.
               server.rsp(server.getChannelZero(), greeting, 0);

               // parse greeting
               SpaceResponse data = server.getChannelZeroResponse();
               // This blocks until the peer's channel-zero response is complete, so it can be
               // parsed whole.
               server.wait(data);
               server.log(SpaceLog.info, "greeting " + data.toString(), portid);
               server.parseGreeting(data);

               // start service
               String localize = server.getLocalize();
               server.log(SpaceLog.info, "localize " + localize, portid);
               // One user cache is created per connection and shared by every module started on
               // it.
               SpaceUserCache user = new SpaceUserCache();
               INPUT:
               while (true) {
                  // get request
                  SpaceRequest req = server.getRequest();
                  // A null request means nothing is pending yet, so the loop pauses with
                  // threadWait(2000) and polls again.
                  if (req == null) {
                     // wait request
                     server.threadWait(2000);
                  } else if (req.length() == 0) {
                     // connection closed (disconnect request)
                     server.log(SpaceLog.info, "disconnect " + server.getRemoteAddress(), portid);
                     server.close();
                     // Nulling server keeps the finally block from closing it a second time.
                     server = null;
                     // Inetd mode leaves both loops and ends the process; standalone mode leaves
                     // only INPUT and accepts a new connection.
                     if (is_inetd) {
                        // inet server mode serves a single connection
                        break PROGRAM;
                     }
                     break INPUT;
                  } else {
                     // parse profile
                     req.parse();
                     String uri = req.getProfile();
                     server.log(SpaceLog.info, "profile " + uri);

                     // get profile
                     SpaceProfile profile = config.getProfile(uri);
                     // getProfile creates an empty profile for any unknown non-null URI, so an
                     // unknown URI fails at the module check below; either error ends the whole
                     // program, even in standalone mode.
                     if (profile == null) {
                        // error!
                        server.log(SpaceLog.error, "unknown profile " + uri, req);
                        break PROGRAM;
                     }

                     // get module
                     String name = profile.get("module");
                     if (name == null) {
                        // error!
                        server.log(SpaceLog.error, "unknown module name " + name, req);
                        break PROGRAM;
                     }
                     server.log(SpaceLog.info, "module " + name, req);

                     // create class
                     SpaceModule module = SpaceModuleLoad.getClass(name);
                     if (module == null) {
                        // error!
                        server.log(SpaceLog.error, "unknown module " + name, req);
                        break PROGRAM;
                     }

                     // run class operation
                     module.setConfig(config);
                     module.setUserCache(user);
                     module.setProfile(profile);
                     module.setServer(server);
                     module.setRequest(req);
                     server.log(SpaceLog.info, "start", req);
                     module.start();

                     // wait next request
                     server.threadWait(2000);
                  }
               }
            }
         } else {
            System.err.println("No Configuration For Port " + portid);
         }
      }
      catch (SpaceTimeout timeout) {
         // exception!
         try {
            // write log
            server.log(SpaceLog.fatal, timeout.toString(), portid);
         } catch (SpaceException space) {
            // ignored!
         }
      }
      catch (SpaceException exception) {
         // exception!
         try {
            // write log, or standard error while there is no server to log with
            if (server != null)
               server.log(SpaceLog.fatal, exception.toString(), portid);
            else
               System.err.println(exception.toString());
         } catch (SpaceException space) {
            // ignored!
         }
      }
      catch (ArrayIndexOutOfBoundsException array) {
         // exception!
         System.err.println("Usage: java SpaceBxxd [-portno port] config_file");
      }
      catch (NullPointerException nullptr) {
         // exception!
         System.err.println("Usage: java SpaceBxxd [-portno port] config_file");
      }
      finally {
         // The server is non-null here only after an error exit or an exception, because a normal
         // disconnect has already closed it and set it to null.
         if (server != null) {
            // close connection
            server.close();
         }
      }
   }
}
