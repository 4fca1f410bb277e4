import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

//  InvisibleOtp
/**
 *
 * The InvisibleOtp class is a small file that supports the
 * creation of a One Time Password.<p>
 *
 */

public class InvisibleOtp {

   /**
    * Create a simple InvisibleOtp.
    */
    public InvisibleOtp () {
    }

   /**
    * Create an InvisibleOtp object using the supplied algorithm.
    * @param thisalgorithm     one of:
    *                               otp-sha1, otp-sha, sha1 (SHA)
    *                               otp-md5 (MD5)
    *                               or a MessageDigest algorithm name
    * @param thispassphrase  Pass phrase for calculation.
    * @param seed            Seed for calculation.
    * @param iterations      Number of iterations for calculation.
    * @see #get
    * @see #set
    */
    public InvisibleOtp (String thisalgorithm, String thispassphrase, String seed, int iterations)
    throws InvisibleException {
        if (thispassphrase == null || thispassphrase.length() == 0) {
            throw new InvisibleException ("InvisibleOtp: Missing Pass Phrase");
        }
        if (seed == null || seed.length() == 0) {
            throw new InvisibleException ("InvisibleOtp: Missing Seed");
        }
          String algorithm = make_algorithm(thisalgorithm);
        byte[] phrase    = null;
        try {
            phrase = make_phrase(seed, thispassphrase);
            hash   = make_hash(algorithm, phrase);
            hash   = make_folded(algorithm, hash);
            for (int i = 0; i < iterations; i++) {
                hash = make_hash(algorithm, hash);
                hash = make_folded(algorithm, hash);
            }
        }
        catch (NoSuchAlgorithmException e) {
            throw new InvisibleException ("InvisibleOtp: Unknown Algorithm: " + algorithm);
        }
    }

   /**
    * Retreive the one-time password in the requested format.
    * HEX returns "hex:" followed by the 64 bit value as sixteen
    * lowercase hexadecimal digits. WORD returns "word:" followed by
    * six dictionary words separated by spaces: five words of 11 bits
    * each and a sixth made of the last 9 bits and a 2 bit checksum.
    * <p>
    * It is important to note that the one time password is "lossy"
    * because the folded length of 64 bits is smaller
    * than the generated hash code length.
    * @param type one of:
    *                           hex     native hex representation
    *                           word    dictionary word representation
    * @see #get
    * @see #set
    */
    public String get (String type) throws InvisibleException {
        if (type.equalsIgnoreCase("hex")) {
            return "hex:" + make_hex();
        }
        else if (type.equalsIgnoreCase("word")) {
            long    lvalue = make_long();
            StringBuffer string = new StringBuffer();
            string.append("word:");
            string.append(InvisibleOtpDictionary.get(make_index(lvalue, 1)));
            string.append(" ");
            string.append(InvisibleOtpDictionary.get(make_index(lvalue, 2)));
            string.append(" ");
            string.append(InvisibleOtpDictionary.get(make_index(lvalue, 3)));
            string.append(" ");
            string.append(InvisibleOtpDictionary.get(make_index(lvalue, 4)));
            string.append(" ");
            string.append(InvisibleOtpDictionary.get(make_index(lvalue, 5)));
            string.append(" ");
            string.append(InvisibleOtpDictionary.get(make_index(lvalue, 6)));
            return string.toString();
        }
        else {
            throw new InvisibleException ("InvisibleOtp: Unknown Format");
        }
    }

   /**
    * Sets the one-time password value from a string of the form
    * HEX:hexdigits or WORD:six words (not case sensitive).
    * @param value one of  HEX|WORD
    * @see #get
    * @see #set
    */
    public void set (String value) throws InvisibleException {
        value = value.toUpperCase();
        if (value.startsWith("HEX:")) {
            set_hash(value.substring(4));
        }
        else if (value.startsWith("WORD:")) {
            InvisibleVector vector = InvisibleUtil.parse(value.substring(5), " ");
            if (vector.size() != 6) {
                throw new InvisibleException ("InvisibleOtp: Wrong Number Of Words: " + value);
            }
            int index = 0;
            long  lvalue  = 0;
            for (int i = 0; i < 6; i++) {
                index = InvisibleOtpDictionary.find(vector.getString(i));
                if (i == 5)
                    lvalue = (lvalue << 9) | index >> 2; // drop the two checksum bits
                else
                    lvalue = (lvalue << 11) | index;
            }
            set_hash(lvalue);
        }
        else {
            throw new InvisibleException ("InvisibleOtp: Unsupported Format: " + value);
        }
    }

   //  PRIVATE

    byte[]    hash;

    private String make_algorithm (String algorithm) {
        if (algorithm.equalsIgnoreCase("otp-sha1"))
            return "SHA";
        else if (algorithm.equalsIgnoreCase("otp-sha"))
            return "SHA";
        else if (algorithm.equalsIgnoreCase("sha1"))
            return "SHA";
        else if (algorithm.equalsIgnoreCase("otp-md5"))
            return "MD5";
        else
            return algorithm;
    }

    private byte[] make_folded (String algorithm, byte[] hashcode) {
        if (algorithm.equalsIgnoreCase("MD5")) {
            for (int i = 0; i < 8; i++) {
                hashcode[i] = (byte) (hashcode[i] ^ (hashcode[i + 8] & 0xFF));
            }
        }
        else if (algorithm.equalsIgnoreCase("SHA")) {
            for (int i = 0; i < 4; i++)
                hashcode[i] = (byte) (hashcode[i] ^ (hashcode[i + 8] & 0xFF));
            for (int i = 4; i < 8; i++)
                hashcode[i] = (byte) (hashcode[i] ^ (hashcode[i + 8] & 0xFF));
            for (int i = 0; i < 4; i++)
                hashcode[i] = (byte) (hashcode[i] ^ (hashcode[i + 16] & 0xFF));
            return make_littleendian(hashcode);
        }
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = hashcode[i];
        }
        return bytes;
    }

    private byte[] make_hash (String algorithm, byte[] phrase) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        digest.reset();
        digest.update(phrase);
        return digest.digest();
    }

    private String make_hex () {
        String    element;
        StringBuffer string = new StringBuffer();
        for (int i = 0; i < 8; i++) {
            element = Integer.toHexString(hash[i] & 0xFF);
            if (element.length() < 2) {
                string.append("0");
            }
            string.append(element);
        }
        return string.toString();
    }

    private int make_index (long index, int count) throws InvisibleException {
        switch (count) {
        case 1:
            return (int) ((index >> 53) & 0x7FF);
        case 2:
            return (int) ((index >> 42) & 0x7FF);
        case 3:
            return (int) ((index >> 31) & 0x7FF);
        case 4:
            return (int) ((index >> 20) & 0x7FF);
        case 5:
            return (int) ((index >> 9) & 0x7FF);
        case 6:
            // last 9 bits plus a 2 bit checksum of all bit pairs
            long value = index;
            byte counter = 0;
            for (int i = 0; i < 64; i += 2) {
                counter += (int) (value & 3);
                value = value >> 2;
            }
            return (int) ((((index << 2) & 0x7FC) | (counter & 3)) & 0x7FF);
        }
        throw new InvisibleException ("InvisibleOtp: Word Index Out-Of-Range");
    }

    private byte[] make_littleendian (byte[] bytes) {
        byte[] lhash  = new byte[8];
        for (int i = 0; i < 4; i++)
            lhash[3 - i] = bytes[i];
        for (int i = 0; i < 4; i++)
            lhash[7 - i] = bytes[i + 4];
        return lhash;
    }

    private long make_long () {
        long       lvalue       = 0;
        for (int i = 0; i < 8; i++) {
            lvalue = lvalue << 8L | hash[i] & 0xFF;
        }
        return lvalue;
    }

    private byte[] make_phrase (String seed, String thispassphrase) throws InvisibleException {
        if (thispassphrase.length() < 10) {
            throw new InvisibleException ("InvisibleOtp: Pass Phrase Too Short");
        }
         String passphrase = seed + thispassphrase;
        return passphrase.getBytes();
    }

    private void set_hash (long value) {
        hash    = new byte[8];
        for (int i = 7; i >= 0; i--) {
            hash[i] = (byte) (value & 0xFF);
            value   = value >> 8L;
        }
    }

    private void set_hash (String hexstring) {
        long       lvalue = 0;
        lvalue = new BigInteger(hexstring, 16).longValue();
        set_hash(lvalue);
    }
}
