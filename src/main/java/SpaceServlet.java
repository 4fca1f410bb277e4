import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Runs one fixed directory query on every request, whatever the method or parameters, and renders
 * a parse summary plus the raw reply as HTML. Directory, parse and I/O failures go to standard
 * error only, so the page keeps only what was printed before the failure.
 */
public class SpaceServlet extends InvisibleServlet{

    // --------------------------- Instance Variables --------------------------

    SpaceServer server;
    /**
     * Set together with server on the first call and reused by every later call, since the connect
     * block runs only while server is null; a directory failure drops both, so the next call
     * connects anew.
     */
    SpaceChannel channel;

    // --------------------------- Public Methods ------------------------------

    /**
     * Service GET Commands.
     *
     * @param request   Objects including GET request.
     * @param response  Objects including GET response.
     */

    protected void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

        // GET and POST are handled alike; no request parameter is read.
        doService(request, response);

    } // doGet(request, response)

    /**
     * Service POST Commands.
     *
     * @param request   Objects including POST request.
     * @param response  Objects including POST response.
     */

    protected void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

        doService(request, response);

    } // doPost(request, response)

    /**
     * Service Commands, one request at a time, since all share one connection and channel.
     *
     * @param request   Objects including GET/POST request.
     * @param response  Objects including GET/POST response.
     */

    protected synchronized void doService(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

        InvisiblePage html = null;
        SpaceResponse query = null;
        SpacePacket packet = null;
        InputStream stream = null;
        int streamSize;
        DOMParser parser = null;
        Element root = null;
        NodeList children = null;

        // Instantiate Page
        html = new InvisiblePage(response);

        // Trap Exceptions
        try {

            // Make A Connection As Necessary
            if(server == null) {

                // Instantiate
                server = new SpaceServer("space.example");

                // Connection
                server.connect(true);

                // Get Space Session Channel
                channel = server.getChannel("http://xml.resource.org/profiles/SEP");

                // Begin
                query = server.start(channel, false);
                // The first request is sent only after waiting on the start response. Later calls
                // skip this block and reuse the same channel.
                channel.wait(query);
            }

            // Ask A Query
            StringBuffer buffer = new StringBuffer();
            // Case-insensitive "contains" match on the email property within the doc.rfc subtree.
            // Each line ends in CRLF.
            buffer.append("<fetch>\r\n");
            buffer.append("<union>\r\n");
            buffer.append("<intersect>\r\n");
            buffer.append("<compare subtree='doc.rfc' operator='contains' caseSensitive='false'>\r\n");
            buffer.append("<path><element property='email' /></path>\r\n");
            buffer.append("<value>jdoe@</value>\r\n");
            buffer.append("</compare>\r\n");
            buffer.append("</intersect>\r\n");
            buffer.append("</union>\r\n");
            buffer.append("</fetch>\r\n");
            // The returned packet is read straight away below with no wait call, unlike the
            // request(..., false) responses in SpaceTest.
            packet = channel.request(buffer.toString(), true);

            // Get Stream and Size
            stream = packet.getInputStream();
            // Taken before parsing, because parsing consumes the stream. available() counts only
            // bytes readable without blocking.
            streamSize = stream.available();

            // Instantiate
            parser = new DOMParser();

            // Set Parser Features
            parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", true);
            // A malformed reply still yields a partial document instead of stopping at the first
            // fatal error. Deferred expansion builds nodes only when they are visited.
            parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);

            // Resolve External Entities To Empty Content
            parser.setEntityResolver(new EntityResolver() {
                // Every external entity or DTD resolves to empty content, so parsing never fetches
                // anything outside the reply.
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // Parse
            parser.parse(new InputSource(stream));

            // Get Element Root
            root = parser.getDocument().getDocumentElement();

            // Get Children
            children = root.getElementsByTagName("answers");

            // HTML
            html.println("\nApache-Xerces Parsing Results<br><blockquote>");
            html.println("<pre>");
            html.println("XML Stream Size: " + streamSize + " Bytes");
            html.println("XML Root Element Name: " + root.getTagName());
            html.println("XML Root Children Count: " + children.getLength());
            html.println("</blockquote>");
            // Each '<' becomes '&lt;' so the browser shows the XML reply as text inside the pre
            // block.
            html.println(InvisibleUtil.serp(packet.toString(), "<", "&lt;"));
            html.println("</pre>");

        } catch(SpaceTimeout e) {

            // Report Exception
            System.err.println(getStackTrace(e));

            // Drop The Connection
            if (server != null) server.close();
            server = null;

        } catch(SpaceException e) {

            // Report Exception
            System.err.println(getStackTrace(e));

            // Drop The Connection
            if (server != null) server.close();
            server = null;

        } catch(SAXException e) {

            // Report Exception
            System.err.println(getStackTrace(e));

        } catch(IOException e) {

            // Report Exception
            System.err.println(getStackTrace(e));

        }

    } // doService(request, response)

    /** Initialize Servlet. */

    public void init(ServletConfig config) throws ServletException {

        // BaseClass
        super.init(config);

        // Set Variables
        server = null;

    } // init(config)

} // class SpaceServlet
