/*
 * Encrypts and decrypts text with AES under a 128-bit key hashed from a seed string, carries
 * ciphertext as uppercase hex, and also offers hex conversion and MD5 digests. encrypt turns seed
 * and text into bytes, derives the key with getRawKey, runs the byte-level encrypt and hex-encodes
 * the result; decrypt reverses each step through toByte and the byte-level decrypt. Both sides
 * need the same seed and the same default charset, since getBytes and new String use it.
 */
package it.tallenex.aslib.managers;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptManager {

    /**
     * The character at index i is the hex digit for nibble value i, so 10 maps to 'A'.
     */
    private final static String HEX = "0123456789ABCDEF";

    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }

    /**
     * Any exception from key derivation, hex parsing or the cipher is passed to the caller.
     */
    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }

    private static byte[] getRawKey(byte[] seed) throws Exception {
        // The 128-bit key is derived from the seed alone: a seeded SHA1PRNG gives other bytes on each
        // run where the provider ignores the seed, as Android's does, and the text could not come back.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), 16);
    }

    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        return cipher.doFinal(encrypted);
    }

    /**
     * Round-trips with fromHex through the platform default charset.
     */
    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    /**
     * Reads two characters per byte, so an odd trailing character is dropped, and non-hex text
     * throws NumberFormatException; "0AFF" gives 10, then 255, which byteValue narrows to -1.
     */
    public static byte[] toByte(String hexString) {
        int len = hexString.length()/2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
        return result;
    }

    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        // Two hex digits per byte, so the capacity is exact.
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }
    private static void appendHex(StringBuffer sb, byte b) {
        // The masks strip sign extension: byte -1 shifts to -1, and & 0x0f yields 15 for both
        // halves, printing "FF".
        sb.append(HEX.charAt((b>>4)&0x0f)).append(HEX.charAt(b&0x0f));
    }

    /**
     * Returns the MD5 of the text's default-charset bytes as 32 uppercase hex digits, or null
     * after printing the stack trace if the digest fails.
     */
    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(text.getBytes());
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
