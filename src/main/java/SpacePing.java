/**
 * Command-line check against a server: connects, then opens an echo channel and a sink channel. It
 * sends one request on each, prints both replies to stderr, and frees the packets. The client is
 * closed in finally whether or not a step fails.
 */
public class SpacePing {
  public static void main(String[] args) {

    SpaceServer client = null;

    try {
      String host = null;
      int portno  = SpaceServer.defaultPort;

      // "-portno" takes the next argument as the port. Any other argument is the host, and the
      // last one wins.
      for (int i=0; i < args.length; i++) {

        if (args[i].equalsIgnoreCase("-portno")) {
          i++;
          portno = InvisibleUtil.parseInt(args[i]);
        }
        else {
          host = args[i];
        }
      }

      client = new SpaceServer(host, portno);

      // The greeting returned by connect is not used, so it is freed at once.
      client.free(client.connect(true));

      SpaceChannel echoChannel = client.getChannel(SpaceProfile.nullEcho);

      SpaceResponse echoInitial = client.start(echoChannel, true);

      SpacePacket echoResponse = client.request(echoChannel, "Ping", true);

      SpaceChannel sinkChannel = client.getChannel(SpaceProfile.nullSink);

      SpaceResponse sinkInitial = client.start(sinkChannel, true);

      SpacePacket sinkResponse = client.request(sinkChannel, "Gone", true);

      System.err.println("Echo: " + echoResponse.toString());

      System.err.println("Sink: " + sinkResponse.toString());

      // Each start reply and request reply is handed back to the client once printing is done.
      client.free(echoInitial);
      client.free(echoResponse);

      client.free(sinkInitial);
      client.free(sinkResponse);
    }
    catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
      // Any NullPointerException, as from a missing host, or a -portno without its value is
      // reported as this usage line.
      System.err.println("java SpacePing [-portno port] host");
    }
    catch (SpaceTimeout ex) {
      System.err.println(ex.toString());
    }
    catch (SpaceException ex) {
      System.err.println(ex.toString());
    }
    finally {
      // client stays null if the constructor failed, so there is nothing to close then.
      if (client != null) {
        client.close();
      }
    }
  }
}
