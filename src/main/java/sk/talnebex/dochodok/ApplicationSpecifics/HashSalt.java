/*
 * Computes the SHA-1 digest of a string's UTF-8 bytes and returns it as lowercase hex, which is 40
 * characters for the 20-byte digest.
 */
package sk.talnebex.dochodok.ApplicationSpecifics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashSalt {

    public static String getHash(String sInput) {
        String sHash = null;
        byte[] baBytes = null;

        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-1");
            mDigest.reset();
            baBytes = mDigest.digest(sInput.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        sHash = convertToHex(baBytes);

        return sHash;
    }

    private static String convertToHex(byte[] baBytes) {
        StringBuffer sbSB = new StringBuffer();

        for (int i = 0; i < baBytes.length; i++) {
            // The byte is sign-extended to int before the shift, so the mask is what keeps only
            // the high nibble. For byte 0xA7 (-89) this gives 10, shown as 'a'. The loop's second
            // pass takes the low nibble 7, so the byte becomes "a7".
            int iTextHalfByte = (baBytes[i] >>> 4) & 0x0F;
            int iTwoHalfBytes = 0;
            do {
                if ((0 <= iTextHalfByte) && (iTextHalfByte <= 9)) {
                    sbSB.append((char) ('0' + iTextHalfByte));
                } else {
                    sbSB.append((char) ('a' + (iTextHalfByte - 10)));
                }

                iTextHalfByte = baBytes[i] & 0x0F;
            } while (iTwoHalfBytes++ < 1);
        }

        return sbSB.toString();
    }
}
