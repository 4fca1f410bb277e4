/*
 * Checks that InvisibleOtp, given an algorithm, passphrase, seed and count 0, yields the sample
 * key both as hex and as six dictionary words. The words, read back in lower case, must give the
 * same hex.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * One-time passwords against the sample of RFC 2289.
 */
public class InvisibleOtpTest {

   @Test
   public void rfcSampleInHexAndSixWordsReadsBack() throws Exception {
      InvisibleOtp otp = new InvisibleOtp("otp-md5", "This is a test.", "test", 0);
      assertEquals("hex:9e876134d90499dd", otp.get("hex"));
      assertEquals("word:INCH SEA ANNE LONG AHEM TOUR", otp.get("word"));
      InvisibleOtp back = new InvisibleOtp();
      back.set("word:inch sea anne long ahem tour");
      assertEquals("hex:9e876134d90499dd", back.get("hex"));
      assertEquals(-1, InvisibleOtpDictionary.find("NOTAWORD"));
   }

}
