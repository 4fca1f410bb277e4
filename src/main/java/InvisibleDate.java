import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

//  InvisibleDate
/**
 * A point in time, read from a mail header or a log line and written through a
 * SimpleDateFormat pattern.
 */

public class InvisibleDate {

   static final String logFormat = "yyyy-MM-dd HH:mm:ss";
   static final String[] mailFormats = {
      "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
      "EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm Z" };

   Date date;

   /**
    * Now.
    */
   public InvisibleDate() {
      date = new Date();
   }

   /**
    * Month is zero-based, as java.util.Date gives it.
    */
   public InvisibleDate(int year, int month, int day, int hour, int minute, int second) {
      Calendar calendar = Calendar.getInstance();
      calendar.clear();
      calendar.set(year, month, day, hour, minute, second);
      date = calendar.getTime();
   }

   /**
    * Reads an RFC 822 date, alone, behind a header name ("Date: ...") or behind the last ';'
    * of a "Received:" line, or the form getLogDateString writes.
    */
   public InvisibleDate(String s) throws InvisibleDateException {
      String text = s.trim();
      int i;
      if ((i = text.lastIndexOf(';')) != -1) {
         text = text.substring(i + 1).trim();
      } else if ((i = text.indexOf(':')) != -1 && text.substring(0, i).indexOf(' ') == -1
            && !Character.isDigit(text.charAt(0))) {
         text = text.substring(i + 1).trim();
      }
      date = parse(text, logFormat);
      for (i = 0; date == null && i < mailFormats.length; i++) {
         date = parse(text, mailFormats[i]);
      }
      if (date == null) {
         throw new InvisibleDateException("InvisibleDate: Not A Date: " + s);
      }
   }

   private static Date parse(String text, String format) {
      try {
         SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
         parser.setLenient(false);
         return parser.parse(text);
      } catch (ParseException e) {
         return null;
      }
   }

   /**
    * The date through a java.text.SimpleDateFormat pattern.
    */
   public String get(String format) {
      return new SimpleDateFormat(format, Locale.US).format(date);
   }

   public String getLogDateString() {
      return get(logFormat);
   }

}
