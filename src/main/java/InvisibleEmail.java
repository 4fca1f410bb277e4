import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

//---------------------------------------------------------------------
// InvisibleEmail -- E-mail Recieve and Send Utilities
//
// This class allows retrieving e-mail from an IMAP or POP3 server,
// and sending e-mail to an SMTP server
//
// Formats of values that must be set prior to send:
//
//  ·  Sending Server:      MailServer (String)
//  ·  Receiving Server:    MailServer (String)
//  ·  Receiving Protocol:  MailProtocol (String), "imap" or "pop3"
//  ·  Receiving Username:  MailUsername (String)
//  ·  Receiving Password:  MailPassword (String)
//  ·  Folder:              MailFolder (String)
//
// Sending: set the MailServer, then call send() with a filled
// InvisibleEmailMessage.
//
// Reading: set the server, protocol, username, password and folder,
// call connect(), then call getMessage() until it returns null,
// optionally calling removeMessage() after each one, and finally
// call close().
//
//---------------------------------------------------------------------

class InvisibleEmail {

  /**
   * Connection settings; mailProtocol and mailFolder get defaults in the constructor, the rest
   * stay null until set.
   */
  String mailServer;
  String mailProtocol;
  String mailUsername;
  String mailPassword;
  String mailFolder;

  /**
   * Reading state: store and folder are non-null only between connect() and close().
   */
  Store store = null;
  Folder folder = null;
  /**
   * The message most recently returned by getMessage(); removeMessage() acts on it.
   */
  Message message = null;
  /**
   * JavaMail message numbers start at 1, so each connect() begins with the first message in the
   * folder.
   */
  int messageNumber = 1;

  public InvisibleEmail() {
    this.mailProtocol = "pop3";
    this.mailFolder = "INBOX";
  }

  /**
   * Errors while closing are ignored, the store is closed even when the folder fails to, and both
   * fields are cleared in finally so a later connect() starts fresh.
   */
  public void close() {
    try {
      // Messages flagged by removeMessage() are removed from the server only here, when the folder
      // closes.
      if (folder != null && folder.isOpen())
        folder.close(true); // Used to expunge messages
    } catch (MessagingException e) {
      // Ignore Errors
    } finally {
      try {
        if (store != null)
          store.close();
      } catch (MessagingException e) {
        // Ignore Errors
      }
      folder = null;
      store = null;
    }
  }

  /**
   * Opens the store and folder named by the settings and starts reading at the first message; any
   * JavaMail failure closes what was opened and is rethrown as InvisibleException with the cause's
   * text.
   */
  public void connect() throws InvisibleException {

    messageNumber = 1;
    try {
      Properties props = System.getProperties();
      // Uses the process-wide default session built from the system properties.
      Session session = Session.getDefaultInstance(props, null);
      store = session.getStore(mailProtocol);
      store.connect(mailServer, mailUsername, mailPassword);
      folder = store.getDefaultFolder();
      if (folder == null)
        throw new InvisibleException("InvisibleEmail: No Default Folder");
      folder = folder.getFolder(mailFolder);
      if (folder == null)
        throw new InvisibleException("InvisibleEmail: No Folder");
      // READ_WRITE is needed so that removeMessage() can set the DELETED flag.
      folder.open(Folder.READ_WRITE);
    } catch (NoSuchProviderException e) {
      throw new InvisibleException("InvisibleEmail: " + e.toString());
    } catch (MessagingException e) {
      close();
      throw new InvisibleException("InvisibleEmail: " + e.toString());
    }
  }

  public String getMailFolder() {
    return mailFolder;
  }

  public String getMailPassword() {
    return mailPassword;
  }

  public String getMailProtocol() {
    return mailProtocol;
  }

  public String getMailServer() {
    return mailServer;
  }

  public String getMailUsername() {
    return mailUsername;
  }

  /**
   * Returns the next message converted to InvisibleEmailMessage, or null when not connected, at
   * the end of the folder, or on any read error, so a reader loop also stops at the first failure.
   */
  public InvisibleEmailMessage getMessage() {
    try {

      // Cleared first so removeMessage() after a null return flags nothing.
      message = null;
      if (folder == null)
        return null;
      // The counter advances before the fetch, so each call moves to the next message even if this
      // one fails.
      message = folder.getMessage(messageNumber++);
      if (message == null)
        return null;

      // Object returned
      InvisibleEmailMessage im = new InvisibleEmailMessage();

      // Subject
      im.setSubject(message.getSubject());

      // From
      Address[] froma = message.getFrom();
      // Only the first From address is kept.
      if (froma != null && froma.length > 0)
        im.setFrom(froma[0].toString());

      // Bcc
      Address toa[] = message.getRecipients(Message.RecipientType.BCC);
      // Each recipient goes through setBcc/setCc/setTo, which also record any "+tag" template.
      if (toa != null && toa.length > 0) {
        int i;
        for (i = 0; i < toa.length; i++)
          im.setBcc(toa[i].toString());
      }

      // Cc
      toa = message.getRecipients(Message.RecipientType.CC);
      if (toa != null && toa.length > 0) {
        int i;
        for (i = 0; i < toa.length; i++)
          im.setCc(toa[i].toString());
      }

      // To
      toa = message.getRecipients(Message.RecipientType.TO);
      if (toa != null && toa.length > 0) {
        int i;
        for (i = 0; i < toa.length; i++)
          im.setTo(toa[i].toString());
      }

      // Date Sent and Received
      im.setDateSent(message.getSentDate());
      // Either date may be null; the setters then leave that date unset.
      im.setDateReceived(message.getReceivedDate());

      // Content
      Object body = message.getContent();
      // A single-part body becomes one content entry carrying the message's own content type.
      if (body instanceof String) {
        InvisibleEmailContent c = new InvisibleEmailContent();
        c.setContentType(message.getContentType());
        c.setContent((String) body);
        im.setContent(c);
      }
      // A multipart body gives one content entry per part, in part order.
      if (body instanceof Multipart) {
        Multipart mp = (Multipart) body;
        int count = mp.getCount();
        int partno;
        for (partno = 0; partno < count; partno++) {
          InvisibleEmailContent c = new InvisibleEmailContent();
          MimeBodyPart bp = (MimeBodyPart) mp.getBodyPart(partno);
          Object o = bp.getContent();
          c.setContentType(bp.getContentType());
          // A part whose content is neither String nor InputStream keeps only its type, with null
          // content.
          if (o instanceof String) {
            c.setContent((String) o);
          }
          if (o instanceof InputStream) {
            StringBuffer content = new StringBuffer();
            InputStream is = (InputStream) o;
            int ibyte;
            try {
              while ((ibyte = is.read()) != -1)
                content.append((char) (ibyte & 255));
            } finally {
              is.close();
            }
            c.setContent(content.toString());
          }
          im.setContent(c);
        }
      }

      // Return that Object
      return im;

    } catch (IndexOutOfBoundsException e) {
      // POP3 and IMAP folders both end this way past the last message.
      return null;
    } catch (MessagingException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }

  public void removeMessage() {
    try {
      if (message != null)
        message.setFlag(Flags.Flag.DELETED, true);
    } catch (MessagingException e) {
      // Ignore error
    }
  }

  /**
   * Returns true when there is nothing to send or the send succeeded, false when the server,
   * sender, subject or text is missing, and throws when there is no content or JavaMail fails.
   */
  public boolean send(InvisibleEmailMessage message)
      throws InvisibleException {

    if (message == null)
      return true;

    String from = message.getFrom();
    String subject = message.getSubject();

    // This check comes before the recipient checks, so a message with no content throws even with
    // no recipients.
    if (message.getContentSize() <= 0)
      throw new InvisibleException("InvisibleEmail: No Content");
    // Only the first content entry is sent, as plain text.
    String content = message.getContent(0).getContent();
    InvisibleVector to = message.getTo();

    // Validate
    if (to == null)
      return true;
    if (to.size() == 0)
      return true;
    if (mailServer == null)
      return false;
    if (from == null)
      return false;
    if (subject == null)
      return false;
    if (content == null)
      return false;

    // Set up Message
    Properties sprops = new Properties();
    sprops.put("mail.smtp.host", getMailServer());
    // A session of its own, so that this server is used even after another session was made.
    Session session = Session.getInstance(sprops, null);
    try {

      // Pull To List
      int size = to.size();
      InternetAddress[] toa = new InternetAddress[size];
      for (int i = 0; i < size; i++)
        toa[i] = new InternetAddress(to.getString(i));

      // Create Message Object
      Message imessage = new MimeMessage(session);
      imessage.setFrom(new InternetAddress(from));
      // Only the To list is used; the message's Cc and Bcc lists are not sent.
      imessage.setRecipients(Message.RecipientType.TO, toa); 
      imessage.setSubject(subject);
      imessage.setSentDate(new Date());
      imessage.setText(content);

      // Send
      Transport.send(imessage); 
      return true;

    } catch (AddressException e) {
      // AddressException and SendFailedException are subclasses of MessagingException, so they
      // must be caught before it or the code will not compile.
      throw new InvisibleException("InvisibleEmailSend: " + e.toString());
    } catch (SendFailedException e) {
      throw new InvisibleException("InvisibleEmailSend: " + e.toString());
    } catch (MessagingException e) {
      throw new InvisibleException("InvisibleEmailSend: " + e.toString());
    }

  }

  public void setMailFolder(String mailFolder) {
    this.mailFolder = mailFolder;
  }

  public void setMailPassword(String mailPassword) {
    this.mailPassword = mailPassword;
  }

  public void setMailProtocol(String mailProtocol) {
    this.mailProtocol = mailProtocol;
  }

  public void setMailServer(String mailServer) {
    this.mailServer = mailServer;
  }

  public void setMailUsername(String mailUsername) {
    this.mailUsername = mailUsername;
  }

}
