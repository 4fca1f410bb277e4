/**
 * Runs a command-line exercise of SpaceServer: with exactly one host argument it connects, prints
 * the server's profiles, opens three channels on one profile URI and starts each. It sends a fetch
 * query on the first channel, polls its completion flag between timed waits, then blocks until
 * done and frees it. After waiting on the start responses it sends a second round of queries on
 * all three channels and waits for each. Timeouts print only their text, other SpaceExceptions
 * print a stack trace, and the server is closed whenever it was created.
 */
public class SpaceTest2 {

public static void main(String[] args) {
	SpaceServer server= null;
	try {
		server= new SpaceServer(); 
		server.setTrace(true);
		if (args.length == 1) {
			server.setHost(args[0]);
			String[] profiles= server.connect(true).getProfiles(); 
			for (int i=0; i < profiles.length; i++)  
				System.err.println("Profile: " + profiles[i]);

			// The two arrays are paired by index, so responses[i] always belongs to channels[i];
			// the later loops rely on both having the same length.
			SpaceChannel[] channels= new SpaceChannel[3]; 
			SpaceResponse[] responses= new SpaceResponse[3];
			for (int i=0; i < channels.length; i++) { 
				channels[i]= server.getChannel("http://xml.resource.org/profiles/SEP");
				responses[i]= server.start(channels[i], false);
			}

			// Both queries ask for a case-insensitive "contains" match on one element property
			// within one subtree, wrapped in single-operand intersect and union elements.
			StringBuffer buffer= new StringBuffer(); 
			buffer.append("<fetch>\r\n");
			buffer.append("<union>\r\n");
			buffer.append("<intersect>\r\n");
			buffer.append("<compare subtree='doc.rfc' operator='contains' caseSensitive='false'>\r\n");
			buffer.append("<path><element property='email' /></path>\r\n");
			buffer.append("<value>user@</value>\r\n");
			buffer.append("</compare>\r\n");
			buffer.append("</intersect>\r\n");
			buffer.append("</union>\r\n");
			buffer.append("</fetch>\r\n");
			String query1= buffer.toString(); 

			// A new buffer keeps query2 from being appended to query1's text.
			buffer= new StringBuffer(); 
			buffer.append("<fetch>\r\n");
			buffer.append("<union>\r\n");
			buffer.append("<intersect>\r\n");
			buffer.append("<compare subtree='doc.edgar' operator='contains' caseSensitive='false'>\r\n");
			buffer.append("<path><element property='state.of.incorporation' /></path>\r\n");
			buffer.append("<value>IN</value>\r\n");
			buffer.append("</compare>\r\n");
			buffer.append("</intersect>\r\n");
			buffer.append("</union>\r\n");
			buffer.append("</fetch>\r\n");
			String query2= buffer.toString();
			    
			// Start the query
			SpaceResponse response2= server.request(channels[0], buffer.toString(), false);
			// The request sent just above used the buffer's current text, which equals query2, on
			// channel 0.
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			// Twelve timed waits of 2000 each, with a print before each, let the completion flag
			// be watched while the query runs.
			server.wait(response2, 2000); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2, 2000); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2, 2000); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2, 2000); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2, 2000); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2, 2000); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2, 2000); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2, 2000); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2, 2000); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2, 2000); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2, 2000); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2, 2000); 

			System.err.println("TEST: Now wait until completed......complete: " + response2.isComplete());
			// The untimed wait blocks until the response completes, and free is called only after
			// it.
			server.wait(response2); 
			System.err.println("TEST: Query Started......complete: " + response2.isComplete());
			server.wait(response2); 
			server.free(response2); 

			// The start responses are waited on before their channels carry new requests.
			for (int i=0; i < channels.length; i++)  
				server.wait(responses[i]);

			// Start requests over again
			for (int i=0; i < channels.length; i++) {
				// The query is picked by clock parity, for example 1000 ms gives query1 and 1001
				// ms gives query2.
				String query= (System.currentTimeMillis() & 1) == 0 ? query1 : query2; 
				responses[i]= server.request(channels[i], query, false);
			}

			// Wait for the requests to complete
			for (int i=0; i < channels.length; i++) {
				server.wait(responses[i]);
			}
		}
		else 
			System.err.println("Usage: java SpaceTest hostname");
	}
	catch (SpaceTimeout e) { 
		System.err.println(e.toString());
	}
	catch (SpaceException e) { 
		System.err.println(InvisibleUtil.getStackTrace(e));
	}
	finally {
		// The finally block runs after success and after either caught exception.
		System.err.println("TEST: Shutdown");	
		if (server != null)
			server.close(); 
	}
}

}
