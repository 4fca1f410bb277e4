/**
*	How to do authentication.<br>
* Make SASL requests through the normal space API.<br>
*/

public class SpaceAuthenticateTest
{

/*
	Authenticate using SASL anonymous and then SASL OTP.
*/

	public static void main (String args[])
	{
		SpaceServer client =null;
		try {
		
			int portno=SpaceServer.defaultPort;
			InvisibleVector vector = new InvisibleVector();
			
// Extract options and operands from the argument list.
			for (int i=0; i<args.length; i++) {
			if (args[i].equalsIgnoreCase("-portno")) {
				i++;
				// This option consumes the next argument. A trailing -portno throws
				// ArrayIndexOutOfBoundsException and prints usage.
				portno = InvisibleUtil.parseInt(args[i]);
			} else {
				vector.set(args[i]);
			}
		}
		
// Positional operands. These should not be keyword options.
		String server = vector.getString(0);
		// With fewer than three operands these reads throw ArrayIndexOutOfBoundsException, and the
		// catch below prints usage.
		String authen = vector.getString(1);
		String spass = vector.getString(2);
		
// Connect to the server.
		client = new SpaceServer(server,portno);
		// Trace protocol level transactions.
		client.setTrace(true);
		client.free( client.connect("fr en en-us",true) );
		
// Anonymous Authentication.
		SpaceAuthenticator sauth = new SpaceAuthenticatorSasl("http://xml.resource.org/profiles/sasl/ANONYMOUS");
		sauth.set("authenticator",authen);
		// A failed anonymous exchange is only reported. The OTP attempt below runs on the same
		// server regardless.
		SpaceChannel anonymousChannel = client.getChannel(sauth);
		if (anonymousChannel.isError()) {
			System.err.println("Anonymous Authenticate Error: "+anonymousChannel.getErrorCode()+":"+anonymousChannel.getErrorString());
		} else {
			System.err.println("Anonymous Authenticate Successful");
		}
		
// OTP Authentication. Authenticate another time with a passphrase.
		sauth = new SpaceAuthenticatorSasl("http://xml.resource.org/profiles/sasl/OTP");
		sauth.set("authenticator",authen);
		sauth.set("passphrase",spass);
		SpaceChannel otpChannel = client.getChannel(sauth);
		if (otpChannel.isError()) {
			System.err.println("SASL/OTP Authenticate Error: "+otpChannel.getErrorCode()+":"+otpChannel.getErrorString());
		} else {
			System.err.println("SASL/OTP Authenticate Successful");
		}
		
	
	} catch (ArrayIndexOutOfBoundsException e) {
		// The usual problem is forgetting the operands.
		System.err.println("Usage: java SpaceAuthenticator host authenticator passphrase");
	} catch (SpaceTimeout e) {
		// Report a timeout.
		System.err.println(e.toString());
	} catch (SpaceException e) {
		// Report whatever error occurred.
		System.err.println(e.toString());

	// Close down whatever is left.	
	} finally {
		// This is null when the failure came before the constructor returned.
		if (client != null) {
			client.close();
		}
	}
	return;
	}
	
}
