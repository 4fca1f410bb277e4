/**
 * Command-line tool that prints a one-time-password key from algorithm, passphrase, seed and count
 * arguments, in the same hex form with the first four characters dropped that SpaceModuleSASLOTP
 * compares against.
 */
public class SpaceKeyOtp {

	static public void main(String[] args) {

		try {

			String algorithm = args[0];
			String passphrase = args[1];
			String seed = args[2];
			int sequence = InvisibleUtil.parseInt(args[3]);

			if (passphrase.length() < 10) {
				System.err.println("Pass Phrase Must Be At Least 10 Characters");
			} else if (sequence <= 0) {
				System.err.println("Count Must Be > 1 And Numeric");
			} else {
				InvisibleOtp otp = new InvisibleOtp(algorithm, passphrase, seed, sequence);
				System.out.println(otp.get("hex").substring(4));
			}

		} catch (InvisibleException e) {
			System.err.println(e.toString());
		} catch (ArrayIndexOutOfBoundsException e) {
			// Fewer than four arguments end up here.
			System.err.println("usage: java SpaceKeyOtp algorithm passphrase seed count");
		}

	}

}
