/**
 * Same connection setup as SpacePing, with trace and debug output on. It sends ten requests on one
 * echo channel before waiting for any of them, then waits for each in order. Each array slot is
 * replaced by the packet that wait returns.
 */
public class SpacePingMulti {
  public static void main(String[] args) {

    SpaceServer client = null;

    try {
      String host = null;
      int portno  = SpaceServer.defaultPort;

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

      client.setTrace(true);
      client.setDebug(true);

      // The greeting packet from connect is freed without being read.
      client.free(client.connect(true));

      int count = 10;

      SpaceChannel echoChannel = client.getChannel(SpaceProfile.nullEcho);

      client.start(echoChannel, true);

      SpaceResponse[] echoRequest = new SpaceResponse[count];

      for (int i=0; i < count; i++) {
        // The false argument is passed for every request, and all ten are issued back to back.
        echoRequest[i] = echoChannel.request("Ping", false);
      }

      for (int i=0; i < count; i++) {

        // Waits in the order the requests were sent, from slot 0 to slot 9.
        echoRequest[i] = echoChannel.wait(echoRequest[i]);
      }
    }
    catch (NullPointerException | ArrayIndexOutOfBoundsException ex) {
      System.err.println("java SpacePing [-portno port] host");
    }
    catch (SpaceTimeout ex) {
      System.err.println(ex.toString());
    }
    catch (SpaceException ex) {
      System.err.println(ex.toString());
    }
    finally {
      if (client != null) {
        client.close();
      }
    }
  }
}
