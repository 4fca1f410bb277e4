/*
 * Writes timestamped log lines, each made of the date, a padded level name, an eleven-wide column
 * and the message. The column shows a positive return code when one is given, otherwise
 * port.channel.serial for a packet, or blanks. Output goes to standard error with the no-argument
 * constructor, or is appended to homeDirectory/logFile from the config; with either key missing
 * nothing is written at all. Every line is flushed as soon as it is written.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class SpaceLog {

	static public final int error = 0;
	static public final int debug1 = 1;
	static public final int debug2 = 2;
	static public final int debug3 = 3;
	static public final int debug4 = 4;
	static public final int notify = 5;
	static public final int fatal = 6;
	static public final int info = 7;
	static public final int stats = 8;
	static public final int system = 9;
	static public final int user = 10;

	/**
	 * Indexed by the level constants above, so a level outside 0 to 10 throws when a line is
	 * built; each name is padded to seven characters.
	 */
	static private String[] levels = {"error  ","debug1 ","debug2 ","debug3 ",
		"debug4 ","notify ","fatal  ","info   ","stats  ","system ","user   "};

	private SpaceConfig config;
	private int port;
	private String label;
	private PrintWriter out;

	public SpaceLog() throws SpaceException {

		config = null;
		port = 0;
		label = "";
		out = new PrintWriter(System.err);
	}

	public SpaceLog(SpaceConfig config, int port) throws SpaceException {

		this.config= config;
		this.port = port;
		label = String.valueOf(this.port);

		FileOutputStream fos;
		StringBuffer filename = new StringBuffer();

		try {

			out = null;

			String homeDirectory = this.config.get("homeDirectory");
			String logFile = this.config.get("logFile");

			// Returning here leaves out null, which makes the physical println drop every line.
			if (homeDirectory == null || logFile == null) {
				return;
			}

			filename.append(homeDirectory);
			filename.append(File.separator);
			filename.append(logFile);

			// true opens the file for appending, so a restart adds to the existing log.
			fos = new FileOutputStream(filename.toString(), true);
			out = new PrintWriter(fos);

		} catch (FileNotFoundException e) {
			throw (new SpaceException("SpaceLog: Unable To Open Log: "
					+ filename.toString()));
		}

	}

	// -- private

	private String getDescription(SpacePacket packet) throws SpaceException {

		if (packet == null) {

			return ("           ");

		} else {

			StringBuffer temp = new StringBuffer();

			temp.append(label);
			temp.append(".");
			temp.append(packet.getChannel());
			temp.append(".");
			temp.append(packet.getSerial());

			// e.g. port 10288, channel 1, serial 3 gives "10288.1.3" before filling to width 11,
			// the same width as the blank string above.
			return (InvisibleUtil.fill(temp.toString(), 11, ' '));
		}

	}

	// -- message

	public void println(int level, String msg) throws SpaceException {
		println(level, msg, 0, null);
	}

	public void println(int level, String msg, int rc) throws SpaceException {
		println(level, msg, rc, null);
	}

	private void println(int level, String msg, int rc, SpacePacket packet)
			throws SpaceException {

		StringBuffer message = new StringBuffer();

		message.append(new InvisibleDate().getLogDateString());
		message.append(" ");
		message.append(levels[level]);
		message.append(" ");
		if (rc <= 0) {
			message.append(getDescription(packet));
		} else {
			message.append(InvisibleUtil.fill(String.valueOf(rc), 11, ' '));
		}
		message.append(" ");
		message.append(msg);
		println(message.toString());
	}

	// -- message packet

	public void println(int level, String msg, SpacePacket packet)
			throws SpaceException {
		println(level, msg, 0, packet);
	}

	// -- physical

	private void println(String msg) {

		if (out == null) {
			return;
		}

		out.println(msg);
		out.flush();

	}

	// -- set port

	public void setPort(int port) {

		this.port = port;
		label = String.valueOf(this.port);

	}

}
