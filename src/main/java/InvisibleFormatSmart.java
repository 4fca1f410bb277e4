//  InvisibleFormatSmart
/**
 *
 * The InvisibleFormatSmart class provides a
 * straightforward text to HTML capability. This is most commonly
 * used in HTML applications, as they are primarily used for UI
 * display pages. The system automatically marks http:// URLs as
 * hotlinks opening in a new window, makes email addresses into
 * hotlinks, and collects the text of anchor lines as sections.<p>
 *
 * The InvisibleFormatSmart operates under the following grammar:<p>
 *
 * <ul>
 * <li> Blank line indicates a paragraph break.</li>
 * <li> URLs and email addresses are automatically made links.</li>
 * <li> - indicates a bulleted list (ul in HTML) until a blank line terminates the section.</li>
 * <li> * indicates an numbered list (ol in HTML) until a blank line terminates the section.</li>
 * <li> > at the start of a line indicates a blockquote until a blank line terminates the section.</li>
 * <li> ! at the start of a line indicates an anchor line until the end of the line. Anchors are indexed in order starting at one (anchor1...anchor2..anchor3 etc).</li> 
 * </ul>
 *
 */

public class InvisibleFormatSmart {

   /**
    * Creates an InvisibleFormatSmart using the supplied string.
    * @param plaintext String containing the text to be formatted.
    * @see #get
    * @see #getSections
    */
    public InvisibleFormatSmart (String plaintext) {
        text     = plaintext;
        sections = new InvisibleVector();
    }

   /**
    * Formats the text in to HTML.<p>
    *
    * @see #getSections
    */
    public String get () {
       if (text == null)
               return null;
        // a copy of the text is formatted and the sections are found anew, so get() may run again
        sections.removeAllElements();
        String text = InvisibleUtil.serp(this.text, "\r\n", "\n");
        text = InvisibleUtil.serp(text, "\r", "\n");
        // a blank line becomes a single '\r' paragraph marker
        text = InvisibleUtil.serp(text, "\n\n", "\r");
        StringBuffer line     = new StringBuffer();
        int       bol        = 1;
        int       eol        = 0;
        int       raw        = 1;
        int       bullet     = 0;
        int       numbered   = 0;
        int       bloquoted  = 0;
        int       anchored   = 0;
        int       anchors    = 0;
        char      previous   = ' ';
        StringBuffer section  = null;
        int       charLength = text.length();
        for (int charIndex = 0; charIndex < charLength; charIndex++) {
            boolean append   = true;
              char character  = text.charAt(charIndex);
               boolean snippet = true;
            if (character == '-') {
                if (bol != 0 || eol != 0) {
                    if (++bullet == 1) {
                        line.append("<ul>");
                    }
                    line.append("<li>");
                    append = false;
                }
                snippet = false;
            }
            if (character == '*') {
                if (bol != 0 || eol != 0) {
                    if (++numbered == 1) {
                        line.append("<ol>");
                    }
                    line.append("<li>");
                    append = false;
                }
                snippet = false;
            }
            if (character == '>') {
                if (bol != 0) {
                    bloquoted = 1;
                    line.append("<blockquote>");
                    append = false;
                }
                snippet = false;
            }
            if (bol != 0) {
                line.append("<p>");
            }
            if (character == '!') {
                if (bol != 0) {
                    line.append("<a name=\"anchor");
                    anchors++;
                    line.append(anchors);
                    line.append("\">");
                    anchored = 1;
                    section   = new StringBuffer();
                    append    = false;
                }
                snippet = false;
            }
            if (eol != 0) {
                line.append(" ");
            }
            if (snippet == true && (previous == ' ' || bol != 0 || eol != 0)) {
                // look ahead for an email address within the next 64 characters
                try {
                    boolean foundat = false;
                    int  a       = charIndex;
                    for (; a < charIndex + 64 && a < charLength; a++) {
                       char am = text.charAt(a);
                       if (am == ' ' || am == '\r' || am == '\n' || am == ',')
                            break;
                        if (am == '@')
                            foundat = true;
                    }
                    if (foundat == true && a < charIndex + 64) {
                         String url = text.substring(charIndex, a);
                        if (url.indexOf(".") != -1) {
                            line.append("<a href=\"mailto:");
                            line.append(escape(url));
                            line.append("\">");
                            line.append(escape(url));
                            line.append("</a>");
                            charIndex += url.length();
                            charIndex--;
                            append = false;
                        }
                    }
                }
                catch (StringIndexOutOfBoundsException e) {
                }
            }
            if (character == '\r') {
                if (section != null) {
                    sections.set(section.toString());
                    section = null;
                }
                if (bullet > 0) {
                    line.append("</ul>");
                }
                else if (numbered > 0) {
                    line.append("</ol>");
                }
                else if (bloquoted != 0)
                    line.append("<br></blockquote>");
                else if (anchored != 0)
                    line.append("</a><br><br>");
                else
                    line.append("<br><br>");
                bullet   = 0;
                numbered = 0;
                bloquoted = 0;
                anchored = 0;
                bol      = 1;
                line.append("\n");
            }
            else if (character == '\n') {
                if (anchored != 0)
                    line.append("</a><br><br>");
                if (section != null) {
                    sections.set(section.toString());
                    section = null;
                }
                anchored = 0;
                eol = 1;
                line.append("\n");
            }
            else {
                eol = 0;
                bol = 0;
                try {
                    if (text.substring(charIndex, charIndex + 7).equals("http://")) {
                        int  terminator = text.indexOf(" ", charIndex);
                        if (terminator == -1)
                            terminator = charLength;
                         int delimiter   = text.indexOf(",", charIndex);
                        if (delimiter != -1 && delimiter < terminator)
                            terminator = delimiter;
                        delimiter = text.indexOf("\r", charIndex);
                        if (delimiter != -1 && delimiter < terminator)
                            terminator = delimiter;
                        delimiter = text.indexOf("\n", charIndex);
                        if (delimiter != -1 && delimiter < terminator)
                            terminator = delimiter;
                         String url = text.substring(charIndex, terminator);
                        line.append("<a href=\"");
                        line.append(escape(url));
                        line.append("\" target=\"_blank\">");
                        while (charIndex < terminator) {
                            line.append(escape(String.valueOf(text.charAt(charIndex++))));
                        }
                        charIndex--;
                        line.append("</a>");
                        append = false;
                    }
                }
                catch (StringIndexOutOfBoundsException e) {
                }
                previous = character;
                if (append == true) {
                    if (section != null) {
                        section.append(character);
                    }
                    line.append(escape(String.valueOf(character)));
                }
            }
        }
        // an anchor line that ends the text closes as it would at a newline
        if (anchored != 0)
            line.append("</a><br><br>");
        if (section != null)
            sections.set(section.toString());
        return line.toString();
    }

   /**
    * Returns plain text with the characters that HTML reads as markup written as entities.
    */
    static String escape (String plaintext) {
        plaintext = InvisibleUtil.serp(plaintext, "&", "&amp;");
        plaintext = InvisibleUtil.serp(plaintext, "<", "&lt;");
        plaintext = InvisibleUtil.serp(plaintext, ">", "&gt;");
        return InvisibleUtil.serp(plaintext, "\"", "&quot;");
    }

   /**
    * Returns an InvisibleVector of the Sections that are found
    * in the format string.
    * @see #get
    */
    public InvisibleVector getSections () {
        return sections;
    }

   //  PRIVATE

    String        text;
    InvisibleVector  sections;

}
