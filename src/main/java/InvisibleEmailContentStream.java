/*
 * Reads a raw message line by line from a stream, a string or standard input. Header fields are
 * filled until the first empty line, and every later line is collected into the body. The Subject
 * header is split at its first colon into a prefix and the rest. From is reduced to its first
 * token containing "@", that token's local part, and any text after a "+" in it. Date and Received
 * lines are passed whole to InvisibleDate, and fields not found in the input stay null.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringBufferInputStream;

//---------------------------------------------------------------------
// InvisibleEmailContentStream
//
// Handle parsing an incoming e-mail message
//
//---------------------------------------------------------------------

public class InvisibleEmailContentStream { 

   String to;
   String from;
   String fromAddress;
   String fromUsername;
   String fromTemplate;
   String subject;
   String subjectTemplate;
   String subjectNoTemplate;
   InvisibleDate date;
   InvisibleDate received;
   StringBuffer content;

   /**
    * Returns the trimmed text after the first colon, so "Subject:  Hi " gives "Hi"; a string with
    * no colon comes back unchanged.
    */
   private static String extract(String s) {
      try {
         int pos = s.indexOf(":");
         if (pos == -1)
            return s;
         else 
            return s.substring(pos+1).trim();
      } catch (StringIndexOutOfBoundsException e) {
         return "";
      }
   }

   public String getContent() {
      return content.toString();
   }

   public InvisibleDate getDate() {
      return date;
   }

   public String getFrom() {
      return from;
   }

   public String getFromAddress() {
      return fromAddress;
   }

   public String getFromTemplate() {
      return fromTemplate;
   }

   public String getFromUsername() {
      return fromUsername;
   }

   public InvisibleDate getReceived() {
      return received;
   }

   public String getSubject() {
      return subject;
   }

   public String getSubjectNoTemplate() {
      return subjectNoTemplate;
   }

   public String getSubjectTemplate() {
      return subjectTemplate;
   }

   public String getTo() {
      return to;
   }

   /**
    * Splits the header on whitespace and the listed punctuation and uses the first token holding
    * "@": "Ann <ann+news@host>" gives address "ann+news@host", username "ann" and template "news".
    * If no token has "@", all three fields keep their earlier values.
    */
   public void parseFrom(String from) {
      InvisibleVector iv = InvisibleUtil.parse(from,"<>\"' \t\n\r:!$^&*()/,");
      for(int i=0; i < iv.size(); i++) {
         String at = iv.getString(i);
         int pos;
         if ((pos = at.indexOf("@")) == -1)
            continue;
         fromAddress = at;
         fromUsername = fromAddress.substring(0,pos);
         if ((pos = fromUsername.indexOf("+")) != -1) {
            try {
               fromTemplate = fromUsername.substring(pos+1);
               fromUsername = fromUsername.substring(0,pos);
            } catch (StringIndexOutOfBoundsException e) {
               fromTemplate = "";
            }
         } else {
            fromTemplate = "";
         }
         break;
      }
   }

   /**
    * "Order: 42" gives template "Order" and "42" as the rest; without a colon the template is
    * empty and the whole subject is kept.
    */
   public void parseSubject(String subject) {

      int pos = subject.indexOf(":");
      if (pos != -1) {
         try {
            subjectTemplate = subject.substring(0,pos).trim();
            subjectNoTemplate = subject.substring(pos+1).trim();
         } catch (StringIndexOutOfBoundsException e) {
            subjectNoTemplate = "";
         }
      } else {
         subjectTemplate = "";
         subjectNoTemplate = subject;
      }

   }

   public void set()
      throws InvisibleDateException, IOException {
      set(System.in);
   }

	/**
	 * Only the first empty line ends the headers; later empty lines stay in the body, and each
	 * body line gets a trailing newline. Headers match by exact, case-sensitive prefix, so folded
	 * continuation lines and other headers are skipped. With several Received lines, the last one
	 * wins.
	 */
	public void set(InputStream is)
		throws InvisibleDateException, IOException {

		BufferedReader bf = new BufferedReader(new InputStreamReader(is));
      content = new StringBuffer();

      String s;
      boolean hadHeader = false;

      while ((s = bf.readLine()) != null) {

         if (!hadHeader && s.length() == 0) {
            hadHeader = true;
            continue;
         }

         // Processing Body
         if (hadHeader) {
            content.append(s);
            content.append("\n");
            continue;
         }

         // Handle Header
         if (s.startsWith("Subject:")) {
            subject = extract(s);
            parseSubject(subject);
         } else if (s.startsWith("To:")) {
            to = extract(s);
         } else if (s.startsWith("From:")) {
            from = extract(s);
            parseFrom(from);
         } else if (s.startsWith("Date:")) {
            date = new InvisibleDate(s);
         }
         if (s.startsWith("Received:"))
            received = new InvisibleDate(s);

      }

   }
   
   /**
    * StringBufferInputStream keeps only the low eight bits of each character, so text outside that
    * range does not come through intact.
    */
   public void set(String content) 
      throws InvisibleDateException, IOException {
      set(new StringBufferInputStream(content));
   }

   /**
    * Derives the address, username and template the same way set() does for a From line.
    */
   public void setFrom(String from) {
      this.from = from;
      parseFrom(this.from);
   }

   /**
    * Splits the new subject at its first colon, as set() does for a Subject line.
    */
   public void setSubject(String subject) {
      this.subject = subject;
      parseSubject(this.subject);
   }

   public void setTo(String to) {
      this.to = to;
   }

}
