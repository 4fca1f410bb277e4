import java.io.IOException;
import java.security.SecureRandom;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//  InvisibleServlet
/**
 *
 * The InvisibleServlet class is main class from which Invisible server
 * programs are subclassed.<p>
 *
 * The InvisibleServlet class is derived from the Java HttpServlet class and
 * routes GET and POST requests to a single doService method, providing an
 * enhanced method set for subclasses.<p>
 *
 */

public class InvisibleServlet extends HttpServlet {

   /**
    * HTTP GET entry point.  Calls the class-specific service
    * method (for doing actual work).
    * @see #doService
    */
    protected void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doService(request, response);
    }

   /**
    * HTTP POST entry point.  Calls the class-specific service
    * method (for doing actual work).
    * @see #doService
    */
    protected void doPost (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doService(request, response);
    }

   /**
    * The actual default jumping off point for unset service methods.
    * By default this method does nothing but send a message saying
    * the server is running.
    */
    protected void doService (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
         InvisiblePage page = new InvisiblePage(response);
        page.println("InvisibleServlet Running");
    }

   /**
    * Set or get a cookie. Returns the value of the named cookie if the
    * request carries it; otherwise a new cookie holding a random
    * number is added to the response and that value is
    * returned. The cookie lives until the end of the browser session.
    */
     public String getCookie(HttpServletRequest request, HttpServletResponse response, String cookiename) {
          Cookie[] cookies = request.getCookies();
           String value       = null;
           Cookie cookie      = null;
         if (cookies != null) {
             for(int i=0;i<cookies.length;i++) {
                 if (cookies[i].getName().equals(cookiename)) {
                     return new String(cookies[i].getValue());
                 }
             }
         }
         value = String.valueOf(COOKIE_RANDOM.nextLong() & Long.MAX_VALUE);
        cookie = new Cookie(cookiename, value);
        cookie.setComment("Acme Widgets Session Tracking");
        cookie.setMaxAge(-1); // expire at end of browser session
        response.addCookie(cookie);
        return value;
    }

   /** Returns a string version of the stack trace for a servlet exception.
     */
      public static String getStackTrace (Exception exception) {
        return InvisibleUtil.getStackTrace(exception);
    }

   /**
    * Utility method to print timing statistics to the error stream.
    * Performance messages should not be sent to the page output since
    * that will place them into the HTML page.<p>
    *
    * @param key String name-tag for string.
    * @param start System.currentTimeMillis() start time.
    * @return System.currentTimeMillis() end time.
    */
     public long getTicks (String key, long start) {
         long end = 0;
        if (start <= 0) {
            start = end = System.currentTimeMillis();
        }
        else {
            end = System.currentTimeMillis();
        }
        System.err.println(key + " (" + String.valueOf(end - start) + " ms)");
        return end;
    }

   /** Servlet initialization, called by the server.
     * Call the method super.init() if
     * you need to override this procedure in a derived
     * class.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
    }

   /**
    * Rebuilds the full URL of the request, including the port when it
    * is not 80 and the query string when present.
    */
     public static String url (HttpServletRequest req) {
         String      scheme      = null;
         String      serverName  = null;
         int         serverPort  = -1;
         String      queryString = null;
        StringBuffer  url         = new StringBuffer();
        scheme     = req.getScheme();
        serverName = req.getServerName();
        serverPort = req.getServerPort();
        url.append(scheme);
        url.append("://");
        url.append(serverName);
        if (serverPort != 80) {
            url.append(":");
            url.append(String.valueOf(serverPort));
        }
        url.append(req.getRequestURI());
        queryString = req.getQueryString();
        if (queryString != null && queryString.length() > 0) {
            url.append("?");
            url.append(queryString);
        }
        return url.toString();
    }

    private static final SecureRandom COOKIE_RANDOM = new SecureRandom();

}
