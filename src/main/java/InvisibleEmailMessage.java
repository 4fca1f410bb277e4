/*
 * Holds one e-mail: its To, Cc and Bcc lists, sender, subject, sent and received dates, and an
 * ordered list of content parts. Adding a recipient also looks for a "+" tag before the "@" and
 * stores it for that list. getTemplate picks the To tag first, then Cc, then Bcc. Sender and
 * subject are split as in InvisibleEmailContentStream, but null input leaves the derived fields
 * untouched. java.util.Date values are copied field by field into InvisibleDate.
 */
import java.util.Date;

//---------------------------------------------------------------------
// InvisibleEmailMessage -- Primary E-mail Message Container
//---------------------------------------------------------------------

public class InvisibleEmailMessage {

   InvisibleVector to;
   String toTemplate;
   InvisibleVector cc;
   String ccTemplate;
   InvisibleVector bcc;
   String bccTemplate;
   String from;
   String fromAddress;
   String fromUsername;
   String fromTemplate;
   String subject;
   String subjectTemplate;
   String subjectNoTemplate;
   InvisibleDate dateSent;
   InvisibleDate dateReceived;
   InvisibleVector content;

   /**
    * All three templates start null, so getTemplate returns null until an address with a tag is
    * added.
    */
   public InvisibleEmailMessage() {
      to = new InvisibleVector();
      cc = new InvisibleVector();
      bcc = new InvisibleVector();
      toTemplate = null;
      ccTemplate = null;
      bccTemplate = null;
      content = new InvisibleVector();
   }

   private static String extract(String s) {
      if (s == null)
         return null;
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

   public InvisibleVector getBcc() {
      return bcc;
   }

   public String getBcc(int at) {
      return (String) bcc.get(at);
   }

   public int getBccSize() {
      return bcc.size();
   }

   public String getBccTemplate() {
      return bccTemplate;
   }

   public InvisibleVector getCc() {
      return cc;
   }

   public String getCc(int at) {
      return (String) cc.get(at);
   }

   public int getCcSize() {
      return cc.size();
   }

   public String getCcTemplate() {
      return ccTemplate;
   }

   public InvisibleVector getContent() {
      return content;
   }

   public InvisibleEmailContent getContent(int at) {
      return (InvisibleEmailContent) content.get(at);
   }

   public int getContentSize() {
      return content.size();
   }

   /**
    * Scans the parts in order and returns the first whose name is null; it returns null when every
    * part has a name or there are none.
    */
   public InvisibleEmailContent getContentWithNoName() {
      int size = getContentSize();
      for(int i=0; i < size; i++) {
         InvisibleEmailContent emailContent = getContent(i);
         if (emailContent.getName() == null)
            return emailContent;
      }
      return null;
   }

   public InvisibleDate getDateReceived() {
      return dateReceived;
   }

   public InvisibleDate getDateSent() {
      return dateSent;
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

   public String getSubject() {
      return subject;
   }

   public String getSubjectNoTemplate() {
      return subjectNoTemplate;
   }

   public String getSubjectTemplate() {
      return subjectTemplate;
   }

   /**
    * With tags only in Cc and Bcc, the Cc tag is returned; with none, the result is null.
    */
   public String getTemplate() {
      if (toTemplate != null)
         return toTemplate;
      if (ccTemplate != null)
         return ccTemplate;
      return bccTemplate;
   }

   public InvisibleVector getTo() {
      return to;
   }

   public String getTo(int at) {
      return (String) to.get(at);
   }

   public int getToSize() {
      return to.size();
   }

   public String getToTemplate() {
      return toTemplate;
   }

   /**
    * Method parseAddress.
    * @param address
    * @return the part between "+" and "@", or null
    */
   public String parseAddress(String address) {
      // The first "+" must come before the "@". "bob+sales@host" yields "sales", while
      // "bob@host+x" and "bob@host" yield null. "bob+@host" yields an empty string, which the
      // setters still store as a template.
      if (address == null)
         return null;
      int pos = address.indexOf("@");
      if (pos == -1)
         return null; 
      int pos2 = address.indexOf("+");
      if (pos2 == -1 || pos2 >= pos)
			return null;
		try {
         return address.substring(pos2+1,pos);
      }  catch (StringIndexOutOfBoundsException e) {
         return null;
      }
   }

   /**
    * Same splitting as InvisibleEmailContentStream.parseFrom, except that a null sender is
    * ignored.
    */
   public void parseFrom(String from) {
      if (from == null)
         return;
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
    * A null subject returns at once and keeps the previous template and rest.
    */
   public void parseSubject(String subject) {

      if (subject == null)
         return;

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

   /**
    * Replaces the whole list but leaves bccTemplate as it was.
    */
   public void setBcc(InvisibleVector bcc) {
      this.bcc = bcc;
   }

   /**
    * Passes the address to the list's set(). A tag found in it replaces bccTemplate; an untagged
    * address leaves the earlier tag, so the last tagged address wins.
    */
   public void setBcc(String bcc) {         
      String template;
      this.bcc.set(bcc);
      if ((template = parseAddress(bcc)) != null) {
         bccTemplate = template;
      }
   }

   /**
    * Replaces the whole list; ccTemplate is not recomputed.
    */
   public void setCc(InvisibleVector cc) {
      this.cc = cc;
   }

   /**
    * As setBcc(String): only a tagged address replaces ccTemplate.
    */
   public void setCc(String cc) {
      String template;
      this.cc.set(cc);
      if ((template = parseAddress(cc)) != null) {
         ccTemplate = template;
      }
   }

   /**
    * Parts keep the order they are added in, and index 0 is the first one added.
    */
   public void setContent(InvisibleEmailContent content) {
      this.content.add(content);
   }

   /**
    * The MIME type is set directly rather than through setContentType, so charset and name stay
    * null and getContentWithNoName can return this part.
    */
   public void setContent(String s) {
      InvisibleEmailContent emailContent = new InvisibleEmailContent();
      emailContent.setMime("text/plain");
      emailContent.setContent(s);
      setContent(emailContent);
   }

   /**
    * Date.getYear counts from 1900, so 1900 is added. getMonth is zero-based and is passed on
    * unchanged, so January arrives as 0. A null date returns null and keeps the earlier value.
    */
   public InvisibleDate setDateReceived(Date d) {
      if (d == null)
         return null;
      dateReceived = new InvisibleDate(d.getYear()+1900,d.getMonth(),d.getDate(),d.getHours(),d.getMinutes(),d.getSeconds());
      return dateReceived;
   }

   /**
    * Same conversion as setDateReceived, applied to dateSent.
    */
   public InvisibleDate setDateSent(Date d) {
      if (d == null)
         return null;
      dateSent = new InvisibleDate(d.getYear()+1900,d.getMonth(),d.getDate(),d.getHours(),d.getMinutes(),d.getSeconds());
      return dateSent;
   }

   public void setFrom(String from) {
      this.from = from;
      parseFrom(this.from);
   }

   /**
    * ("Ann", "ann@host") becomes "Ann <ann@host>". If one argument is null the other is used
    * alone, and if both are null the sender is null and nothing is parsed.
    */
   public void setFrom(String name,String address) {
      if (name == null)
         setFrom(address);
      else if (address == null)
         setFrom(name);
      else
         setFrom(name+" <"+address+">");
   }

   public void setSubject(String subject) {
      this.subject = subject;
      parseSubject(this.subject);
   }

   /**
    * Replaces the whole list; toTemplate is not recomputed.
    */
   public void setTo(InvisibleVector to) {
      this.to = to;
   }

   /**
    * As setBcc(String): only a tagged address replaces toTemplate.
    */
   public void setTo(String to) {
      String template;
      this.to.set(to);
      if ((template = parseAddress(to)) != null) {
         toTemplate = template;
      }
   }

}
