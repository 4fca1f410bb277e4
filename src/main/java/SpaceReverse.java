/**
 * Connects to a server, opens a channel on a reverse profile and sends one fixed string. It prints
 * the reply to stdout. Unlike SpacePing, it starts, requests and frees through the channel object.
 * The client is closed in finally.
 */
public class SpaceReverse {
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

      // The greeting from connect is freed unread.
      client.free(client.connect(true));

      SpaceChannel reverseChannel
          = client.getChannel("http://xml.resource.org/profiles/REVERSE");

      SpaceResponse reverseInitial = reverseChannel.start(true);

      SpaceResponse reverseResponse = reverseChannel.request("sdlroW elbisivnI");

      System.out.println("Response: " + reverseResponse.toString());

      // The request reply is freed before the start reply, both through the channel.
      reverseChannel.free(reverseResponse);

      reverseChannel.free(reverseInitial);
    }
    catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
      // Any NullPointerException, as from a missing host, or a -portno without its value is
      // reported as this usage line.
      System.err.println("java SpaceReverse [-portno port] host");
    }
    catch (SpaceTimeout ex) {
      System.err.println(ex.toString());
    }
    catch (SpaceException ex) {
      System.err.println(ex.toString());
    }
    finally {
      // client stays null if construction failed, so close is skipped.
      if (client != null) {
        client.close();
      }
    }
  }
}
