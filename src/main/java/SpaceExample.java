/**
 * Command-line client that connects to the host named by its single argument, prints the profiles,
 * localize and features from the greeting packet, then opens a channel on a SEP profile and sends
 * one fetch query. The channel start is issued without waiting, the query text is built meanwhile,
 * and channel.wait blocks on that start response before the request is sent. A start or request
 * error prints its code; timeouts and other SpaceException failures are printed, and the finally
 * block closes the server whenever it was constructed.
 */
public class SpaceExample {

	static public void main(String[] args) {

		SpaceServer server = null;

		try {

			if (args.length != 1) {
				System.err.println("Usage: java SpaceExample hostname");
			} else {

				boolean waitForReply = true;
				boolean waitForStart = false;
				boolean doGreeting = true;
				String hostname = args[0];
				SpacePacket packet;
				SpaceChannel channel;
				SpaceResponse response;
				StringBuffer buffer;

				server = new SpaceServer(hostname);
				server.setTrace(true);
				packet = server.connect(doGreeting);

				String[] profiles = packet.getProfiles();
				for (int i = 0; i < profiles.length; i++) {
					System.err.println("Profile: " + profiles[i]);
				}

				System.err.println("Localize: " + packet.getLocalize());
				System.err.println("Features: " + packet.getFeatures());

				server.free(packet);

				channel = server.getChannel("http://xml.resource.org/profiles/SEP");
				response = channel.start(waitForStart);

				buffer = new StringBuffer();

				buffer.append("<fetch>\r\n");
				buffer.append("<union>\r\n");
				buffer.append("<intersect>\r\n");
				buffer.append("<compare subtree='doc.rfc' operator='contains' ");
				buffer.append("caseSensitive='false'>\r\n");
				buffer.append("<path><element property='email' /></path>\r\n");
				buffer.append("<value>someuser@</value>\r\n");
				buffer.append("</compare>\r\n");
				buffer.append("</intersect>\r\n");
				buffer.append("</union>\r\n");
				buffer.append("</fetch>\r\n");

				channel.wait(response);

				if (response.isError()) {
					System.err.println("Start Error: " + response.getErrorCode());
				} else {
					response = channel.request(buffer.toString(), waitForReply);
					if (response.isError()) {
						System.err.println("Request Error: " + response.getErrorCode());
					} else {
						System.out.println(response.toString());
						channel.free(response);
					}
				}
			}
		} catch (SpaceTimeout e) {
			System.err.println(e.toString());
		} catch (SpaceException e) {
			System.err.println(e.toString());
		} finally {
			// server is still null if its constructor threw, so close is skipped in that case.
			if (server != null)
				server.close();
		}
	}

}
