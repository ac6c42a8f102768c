package ctc.com.gumpremiumclient.Util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher utility class for QR code text. Text is compressed (Deflater), encrypted (AES/CBC) and written as Base64 without line breaks, so
 * that it fits in a QR code. The key is the same in every copy of the app, because the code is
 * made on one phone and read on another.
 */
public class CipherUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /** App-wide key (AES-128, 16 bytes) */
    private static final byte[] KEY = "GumQR-k3y_v1.0!~".getBytes(StandardCharsets.US_ASCII);

    /** IV length (the IV is written before the encrypted bytes) */
    private static final int IV_LENGTH = 16;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Hides the default constructor.
     */
    private CipherUtil() {
    }

    /**
     * Encrypts text.
     *
     * @param plain plain text
     * @return Base64 text of IV + AES(deflate(plain)); null for null
     */
    public static String encode2str(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] compressed = deflate(plain.getBytes(StandardCharsets.UTF_8));

            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(compressed);

            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // AES is always present on Android.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts text made by encode2str.
     *
     * @param enc scanned text
     * @return the plain text, or null for text that encode2str did not make. Never throws.
     */
    public static String decode4str(String enc) {
        if (enc == null || enc.length() < 1) {
            return null;
        }
        try {
            byte[] in = Base64.decode(enc.trim(), Base64.NO_WRAP);
            if (in.length <= IV_LENGTH || (in.length - IV_LENGTH) % 16 != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"),
                    new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] compressed = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            byte[] plain = inflate(compressed);
            if (plain == null) {
                return null;
            }
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Not Base64, wrong key or padding, or not compressed by encode2str.
            return null;
        }
    }

    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        try {
            deflater.setInput(data);
            deflater.finish();
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length + 16);
            byte[] buf = new byte[512];
            while (!deflater.finished()) {
                int n = deflater.deflate(buf);
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            deflater.end();
        }
    }

    /**
     * @return the inflated bytes, or null when data is not one complete zlib stream
     */
    private static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(data);
            ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length * 4);
            byte[] buf = new byte[512];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    // Truncated or foreign data.
                    return null;
                }
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            inflater.end();
        }
    }
}
