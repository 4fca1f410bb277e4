import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

//  InvisiblePage
/**
 *
 * The InvisiblePage class is a high-level abstraction
 * model useful for building InvisibleServlet objects which
 * wraps the servlet output stream. Errors are not thrown by the
 * output methods of the InvisiblePage, so routines using an
 * InvisiblePage do not have to be wrapped in any exception handling.<p>
 *
 * The InvisiblePage provides the basic methods of print and println,
 * variants that perform hash substitutions, and send methods that
 * redirect the response to a URL or stream a local file.<p>
 *
 * <b>InvisiblePage Example</b><p>
 *
 * A URL request can be made to the InvisiblePage using the send method.
 *
 * <pre>
 * InvisiblePage page = new InvisiblePage(response);
 * page.send("invisibleSaveResult.jsp");
 * </pre>
 *
 */

public class InvisiblePage {

   /**
    * Constructs an empty InvisiblePage.
    * @see #setContentType
    * @see #setContentType
    */
    public InvisiblePage () {
        contenttype = null;
        out         = null;
    }

   /**
    * Construct an InvisiblePage object for given request, setting
    * default parameters. With the default method the content type is
    * assumed to be HTML.
    * @see #setContentType
    * @see #setContentType
    */
    public InvisiblePage (HttpServletResponse response) throws IOException  {
        this(response, null);
    }

   /**
    * Construct an InvisiblePage object for given request, setting
    * default parameters. Allow the setting of the response's MIME
    * content type.
    * @param thisresponse     the servlet response reference
    * @param contenttype     the MIME type  to set for the servlet output
    * @see #setContentType
    * @see #setContentType
    */
    public InvisiblePage (HttpServletResponse thisresponse, String contenttype) throws IOException  {
        response       = thisresponse;
        if (contenttype != null)
            setContentType(contenttype);
    }

   /**
    * Closes the Response and flushes output.
    * @see #print
    * @see #println
    */
    public void close () {
        try {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
        catch (IOException e) {
        }
    }

   /**
    * Prints string to ResponseStream.
    * @see #print(String, InvisibleHashtable)
    * @see #println(String)
    */
    public void print (String string) {
        try {
            if (contenttype == null)
                setContentType();
            if (string != null)
                out.print(string);
        }
        catch (IOException e) {
        }
    }

   /**
    * Prints string to ResponseStream after substitution.
    * @see #print
    * @see #println
    */
    public void print (String format, InvisibleHashtable variables) {
        try {
            if (contenttype == null)
                setContentType();
            if (format != null)
                out.print(InvisibleUtil.hashstring(format, variables));
        }
        catch (IOException e) {
        }
    }

   /**
    * Prints a line to ResponseStream.
    * @see #print(String)
    */
    public void println (String string) {
        try {
            if (contenttype == null)
                setContentType();
            if (string != null)
                out.println(string);
        }
        catch (IOException e) {
        }
    }

   /**
    * Prints a line to ResponseStream after substitution.
    * @see #print(String)
    */
    public void println (String format, InvisibleHashtable variables) {
        try {
            if (contenttype == null)
                setContentType();
            if (format != null)
                out.println(InvisibleUtil.hashstring(format, variables));
        }
        catch (IOException e) {
        }
    }

   /**
    * Send the response to the URL as a simple sendRedirect, or
    * stream the file for a file: URL.
    * This send method also assumes that the MIME type is TEXT/HTML.
    * @param url     the url page where the data is to be sent.
    * @see #send(String, String)
    */
    public boolean send (String url) {
        return send(url, "text/html");
    }

   /**
    * Send the response to the URL as a simple sendRedirect, or
    * stream the file for a file: URL.
    * The MIME type is also sent to assist with redirection.
    * @param url     the url page where the data is to be sent.
    * @param contenttype     the MIME type to set for the redirection.
    * @see #send(String)
    */
    public boolean send (String url, String contenttype) {
        if (url == null || url.length() == 0) {
            return false;
        }
        try {
            setContentType(contenttype);
            System.err.println("DEBUG: URI GOING IN: " + url);
            try {
                // use the last path segment as the attachment file name
                for (int i = url.length() - 1; i > 0; i--) {
                    if (url.charAt(i) == '/') {
                        i++;
                         String displayurl = InvisibleUtil.urldecode(url.substring(i));
                        System.err.println("DEBUG: DISPOSITION FILENAME: " + displayurl);
                        response.setHeader("Content-Disposition", "attachment; filename=" + displayurl + ";");
                        break;
                    }
                }
            }
            catch (ArrayIndexOutOfBoundsException e) {
                System.err.println("DEBUG: UNABLE TO SET THE CONTENT DISPOSITION");
            }
            if (url.startsWith("file:") || url.startsWith("FILE:")) {
                 int        ch   = 0;
                   FileInputStream fis  = new FileInputStream(url.substring(5));
                try {
                    while ((ch = fis.read()) != -1)
                        out.print((char) (ch & 255));
                }
                finally {
                    fis.close();
                }
            }
            else {
                response.sendRedirect(url);
            }
            return true;
        }
        catch (IOException e) {
            return false;
        }
    }

   /**
    * Sets the content type to the default of text/html.
    * A MIME type of TEXT/HTML is
    * assumed if this method is called without an overridden
    * MIME type.
    * @see #setContentType(String)
    */
    public void setContentType () {
        setContentType("text/html");
    }

   /**
    * Sets the content type to the MIME type passed and opens the
    * response output stream.
    * @param thistype     MIME type.
    * @see #setContentType()
    */
    public void setContentType (String thistype) {
        try {
            contenttype = thistype;
            response.setContentType(contenttype);
            out = response.getOutputStream();
        }
        catch (IOException e) {
        }
    }

   //  PRIVATE

    String              contenttype;
    ServletOutputStream out;
    HttpServletResponse response;

}
