import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
*	How to do Small Entity Protocol (SEP).<br>
* Make SEP requests through the normal space API.<br>
* A store locks, stores and releases. Whole messages are transferred into memory.
*/

public class SpaceBig
{

	public static void main (String args[])
	{
		SpaceServer client =null;
		try
		{

			String server=null;
			String authenticatorName=null;
			String passphrase=null;
			// Anonymous is the default; giving -passphrase switches the profile to OTP.
			String profile="http://xml.resource.org/profiles/sasl/ANONYMOUS";
			String command=null;

			String filename=null;
			boolean trace=false;
			boolean debug=false;
			
			Vector operands = new Vector();
			int count=0;
		
// Extract options and operands from the argument list.
			for (int i=0; i<args.length; i++) {
				if (args[i].equalsIgnoreCase("-server")) {
					i++;
					server = args[i];
				} else
				if (args[i].equalsIgnoreCase("-authenticator") || args[i].equalsIgnoreCase("-username")) {
					i++;
					authenticatorName = args[i];
				} else
				if (args[i].equalsIgnoreCase("-passphrase")) {
					i++;
					passphrase = args[i];
					profile = "http://xml.resource.org/profiles/sasl/OTP";
				} else
				if (args[i].equalsIgnoreCase("-logfile")) {
					i++;
					filename = args[i];
				} else
				if (args[i].equalsIgnoreCase("-trace")) {
					trace=true;
				} else
				if (args[i].equalsIgnoreCase("-debug")) {
					debug=true;
				} else {
					// The first non-option argument is the command and all later ones are
					// operands, wherever options fall between them.
					if (count == 0) {
						command = args[i];
					} else {
						operands.addElement(args[i]);
					}
					count++;
				}
			}

// Try to read everything on standard input.
		StringBuffer stdin = new StringBuffer();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			// Input is read only if it is already waiting at start, so a run without piped input
			// does not block on the terminal.
			if (in.ready()) {
				int r;
				while ((r = in.read()) != -1)	{
					stdin.append((char) r);
				}
			}
		} catch (IOException e) {
// do nothing at the moment
		}
		
			if (server == null)	{
				// usage() exits the process, so nothing below runs with a null server.
				usage();
			}

// Connect to the server.
			client = new SpaceServer(server);

			// Trace or debug protocol level transactions if asked for.
			client.setTrace(trace);
			client.setDebug(debug);

			client.free( client.connect(true) );
		
// Authentication through SASL.
			SpaceAuthenticator sauth = new SpaceAuthenticatorSasl(profile);
			sauth.set("authenticator",authenticatorName);
			sauth.set("passphrase",passphrase);
			SpaceChannel authChannel = client.getChannel(sauth);
			// Authentication failure ends the run before the SEP channel is opened; the finally
			// block still closes the server.
			if (authChannel.isError())
			{
				System.err.println("Authenticate Error: "+authChannel.getErrorCode());
				return;
			}
		
			SpaceChannel sepChannel = client.getChannel("http://xml.resource.org/profiles/SEP");

			if (sepChannel.start().isError())
			{
				System.err.println("Unable TO Setup SEP Channel"+sepChannel.getErrorCode());
				return;
			}

			if( command.equalsIgnoreCase("sep") )
			{
				if (operands.size () != 0)
				{
					usage();
				}

// Send standard input as the command.
			SpacePacket sreq = sepChannel.request(stdin.toString(),true);

				if (sreq.isError())
				{
					System.err.println(sreq.getErrorString());
				} else {

					System.out.println(sreq.toString());
						
				}

}
// Actual space operation.
			else if( command.equalsIgnoreCase("search") )
			{
				if (operands.size () != 1)
					{
						usage();
					}

				// For example, operand "<union>x</union>" is sent as
				// "<fetch><union>x</union></fetch>".
				StringBuffer sb = new StringBuffer();
				sb.append("<fetch>");
				sb.append( (String) operands.elementAt(0) );
				sb.append("</fetch>");

// Send the command.
			SpacePacket sreq = sepChannel.request(sb.toString(),true);

			if (sreq.isError())
				{
					System.err.println(sreq.getErrorString());
				} else {

					// throw the data into the data structure so the fields can be extracted.
					sreq.parse();
			// getNames depends on the parse call just above.
			String[] names = sreq.getNames();
			for (int i=0; i<names.length; i++)
			{
				System.out.println(names[i]);
			}

		}
	}	else 
// Actual space operation.
			if( command.equalsIgnoreCase("fetch") )
			{
				if (operands.size () < 1 || operands.size () > 2)
					{
						usage();
					}

				String name = (String) operands.elementAt(0);
				String include=null;
				if (operands.size() == 2)
				{
					include = (String) operands.elementAt(1);
				}

// Send the command.
			SpacePacket sreq = sepChannel.request(SpaceSep.fetch(name,include),true);

			if (sreq.isError())
				{
					System.err.println(sreq.getErrorString());
				} else {

					
// Print the result.
				System.out.println(sreq.toString());
				}

		}	else 
// Actual space operation.
			if( command.equalsIgnoreCase("store") )
			{
				if (operands.size () < 1 || operands.size () > 4)
					{
						usage();
					}

// this operand list must be organized compatibly with the fields extracted from an XML encoding.
				String name = (String) operands.elementAt(0);
				// Missing trailing operands stay null. The name is used only for the lock, and
				// leaf onward go to the store request.
				String leaf=null;
				String action=null;
				String key64=null;
				if (operands.size() >= 2)
				{
					leaf = (String) operands.elementAt(1);
				}
				if (operands.size() >= 3)
				{
					action = (String) operands.elementAt(2);
				}
				if (operands.size() >= 4)
				{
					key64 = (String) operands.elementAt(3);
				}

// Lock the entity.
			SpacePacket sreq = sepChannel.request(SpaceSep.lock(name),true);

			if (sreq.isError())
				{
					System.err.println(sreq.getErrorString());
					// A failed lock stops before anything is stored, so no release is sent.
					return;
				}

				System.out.println(sreq.toString());
			// The lock's request number identifies the lock to release after the store.
			int reqno=sreq.getReqno();

// store the data entity
			sreq = sepChannel.request(SpaceSep.store(leaf, action, key64, stdin.toString()),true);

			// The release below is sent whether or not the store succeeded.
			if (sreq.isError())
				{
					System.err.println(sreq.getErrorString());
				} else {

					
// Print the result.
				System.out.println(sreq.toString());
				}
					
// Release the lock.
			sreq = sepChannel.request(SpaceSep.release(reqno),true);

			if (sreq.isError())
				{
					System.err.println(sreq.getErrorString());
				} else {

					
// Print the result.
				System.out.println(sreq.toString());
				}

	}

			// Returning here still runs the finally block, which closes the connection.
			return;

	} catch (NullPointerException e) {
// The usual problem is a missing command or operand.
		usage();
	} catch (SpaceTimeout e) {
// Report a timeout.
		System.err.println(e.toString());
} catch (SpaceException e) {
// Report whatever error occurred.
		System.err.println(e.toString());
	} finally {
		if (client != null)
		{
			client.close();
		}
	}
	return;
	}

	public static void usage() {
		System.err.println("Usage:    java SpaceBig search \"<union>...</union>\"");
		System.err.println("          java SpaceBig fetch name [element]");
		System.err.println("          java SpaceBig store subtree elementname create|update|write serial <block.xml");
		System.err.println("          java SpaceBig store subtree elementname delete serial");
		System.err.println("Options: -server hostname");
		System.err.println("         -trace");
		System.err.println("         -debug");
		System.exit(1);
	}

}
