/*
 * Holds the fields of one frame header line, filled by parse rather than by the constructor, so
 * the accessors other than isError depend on a prior successful parse call. parse splits the line
 * on spaces into type, more flag, serial, sequence number and size, and returns the token after
 * size.
 */
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class SpaceHeader {

    private String type;
    private String more;
    private int serial;
    private long seqno;
    private int size;

    public SpaceHeader(String input) {
    }

    // -- value

    public String getMore() {
        return more;
    }

    public long getSeqno() {
        return seqno;
    }

    public int getSerial() {
        return serial;
    }

    public int getSize() {
        return size;
    }

    /**
     * more is "." for complete and "*" for incomplete; any other value makes both checks false.
     */
    public boolean isComplete() {
        return (more.equals("."));
    }

    public boolean isError() {
        return (false);
    }

    public boolean isIncomplete() {
        return (more.equals("*"));
    }

    public boolean isRequest() {
        return (type.equals("REQ"));
    }

    public boolean isResponse() {
        return (type.equals("RSP"));
    }

    // -- method

    public String parse(String header, String token) throws SpaceException {

        StringTokenizer tokenizer = new StringTokenizer(header, " ");

        try {

            type = tokenizer.nextToken();
            // The first token must equal the keyword passed in, such as REQ, or parse fails.
            if (!(type.equals(token))) {
                throw (new SpaceException("SpaceHeader: Expecting Header: "
                        + header));
            }

            more = tokenizer.nextToken();
            serial = InvisibleUtil.parseInt(tokenizer.nextToken());
            seqno = InvisibleUtil.parseLong(tokenizer.nextToken());
            size = InvisibleUtil.parseInt(tokenizer.nextToken());

            // A sixth token is required; e.g. "RSP . 1 52 120 0" yields serial 1, seqno 52, size
            // 120 and returns "0".
            return (tokenizer.nextToken());

        } catch (NoSuchElementException e) {
            // Any missing token, including the trailing one, becomes a SpaceException quoting the
            // whole header.
            throw (new SpaceException("SpaceHeader: Poorly Formed Header: "
                    + header));
        }
    }

}
