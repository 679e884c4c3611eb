/*
 * Encrypts and decrypts strings as Base64 text by stacking DES/CBC/PKCS5 passes whose keys come
 * from an MD5 digest of a fixed template. That template embeds either a device id and a long key,
 * or a command string. Each public encrypt/decrypt pair builds the template, splits its 16-byte
 * digest into two 8-byte keys and runs desEncrypt or desDecrypt once per layer. Those wrappers
 * build a DES key and an IV from the same 8 bytes and reach the Cipher-level encrypt or decrypt,
 * turning any failure into null that flows on to the next layer. Decryption needs the same
 * template inputs and must undo the layers in reverse order.
 */
package com.dormerex.services.update;

import android.content.Context;
import android.provider.Settings;

import com.dormerex.sdk.SdkExportModules;
import com.dormerex.sdk.SdkModule;
import com.dormerex.util.SecurityUtil;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

@SdkExportModules(SdkModule.None)
public class MoboSecurityUtil {

    /**
     * Three layers are applied: first digest half, then the long key's own 8 bytes, then the
     * second digest half. Each PKCS5 layer pads to the next multiple of 8, so a 5-byte UTF-8 input
     * grows 5 -> 8 -> 16 -> 24 bytes before Base64 encoding. decrypt(String, long, String) must
     * get the same key and device id to rebuild these keys.
     */
    public static String encrypt(String org, long key, String deviceId) throws UnsupportedEncodingException {
        // The key is appended in decimal, so key 42 becomes "key=42"; any change to this template
        // changes every derived key, and text encrypted under the old template can no longer be
        // decrypted.
        String temp = "pub=Storm,device=" + deviceId + ",name=Alpha,key=" + key;
        byte[] tmpDes = md5(temp);
        byte[] final1 = new byte[8];
        byte[] final2 = new byte[8];
        byte[] mKey = getBytes(key);

        // Bytes 0-7 of the 16-byte digest become the first key and bytes 8-15 the last; desEncrypt
        // also uses each key as its own IV.
        System.arraycopy(tmpDes, 0, final1, 0, 8);
        System.arraycopy(tmpDes, 8, final2, 0, 8);
        byte[] encBuffer1 = org.getBytes("utf-8");

        byte[] encBuffer = desEncrypt(final1, encBuffer1);

        encBuffer = desEncrypt(mKey, encBuffer);
        encBuffer = desEncrypt(final2, encBuffer);

        return SecurityUtil.base64Encode(encBuffer);
    }

    /**
     * Two-layer variant keyed only by the command string; with no long-key layer, a 5-byte input
     * grows 5 -> 8 -> 16 bytes.
     */
    public static String encrypt(String org, String command) throws UnsupportedEncodingException {

        String temp = "pub=Storm,cmd=" + command + ",name=Alpha";
        byte[] tmpDes = md5(temp);
        byte[] final1 = new byte[8];
        byte[] final2 = new byte[8];


        System.arraycopy(tmpDes, 0, final1, 0, 8);
        System.arraycopy(tmpDes, 8, final2, 0, 8);
        byte[] encBuffer1 = org.getBytes("utf-8");

        byte[] encBuffer = desEncrypt(final1, encBuffer1);
        encBuffer = desEncrypt(final2, encBuffer);

        return SecurityUtil.base64Encode(encBuffer);
    }

    /**
     * Reverses encrypt(String, long, String): Base64-decodes, then strips the layers last to first
     * (second digest half, long-key bytes, first digest half). A wrong key, device id or altered
     * text normally fails a padding check, and that null passes through the remaining layers to
     * the exception below.
     */
    public static String decrypt(String org, long key, String did) throws UnsupportedEncodingException {
        String temp = "pub=Storm,device=" + did + ",name=Alpha,key=" + key;
        byte[] desB = md5(temp);

        byte[] final1 = new byte[8];
        byte[] final2 = new byte[8];
        byte[] mKey = getBytes(key);

        System.arraycopy(desB, 0, final1, 0, 8);
        System.arraycopy(desB, 8, final2, 0, 8);

        byte[] encBuffer1 = SecurityUtil.base64Decode(org);
        byte[] deBuffer = desDecrypt(final2, encBuffer1);
        deBuffer = desDecrypt(mKey, deBuffer);
        deBuffer = desDecrypt(final1, deBuffer);

        if (deBuffer == null)
            throw new IllegalArgumentException("Unable to decrypt data.");
        // Bytes are read with the platform default charset while encryption used UTF-8; on Android
        // the default is UTF-8, so the two match there.
        String decString = new String(deBuffer);
        return decString;
    }

    /**
     * Reverses encrypt(String, String) with the same command: second digest half first, then the
     * first.
     */
    public static String decrypt(String org, String command) throws UnsupportedEncodingException {
        String temp = "pub=Storm,cmd=" + command + ",name=Alpha";
        byte[] desB = md5(temp);
        byte[] final1 = new byte[8];
        byte[] final2 = new byte[8];

        System.arraycopy(desB, 0, final1, 0, 8);
        System.arraycopy(desB, 8, final2, 0, 8);

        byte[] encBuffer1 = SecurityUtil.base64Decode(org);
        byte[] deBuffer = desDecrypt(final2, encBuffer1);
        deBuffer = desDecrypt(final1, deBuffer);

        if (deBuffer == null)
            throw new IllegalArgumentException("Unable to decrypt data.");
        String decString = new String(deBuffer);
        return decString;
    }

    /**
     * Returns the 16-byte MD5 digest of the UTF-8 bytes, or null when the MD5 algorithm is not
     * available.
     */
    public static byte[] md5(String original) throws UnsupportedEncodingException {
        MessageDigest md = null;
        byte[] bytes = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(original.getBytes("utf-8"));
            bytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public static byte[] md5(byte[] original) {
        MessageDigest md = null;
        byte[] bytes = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(original);
            bytes = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * The 8-byte key serves both as DES key material and as the CBC IV; DESKeySpec throws for
     * arrays shorter than 8 bytes. Any exception is printed and the method returns null.
     */
    public static byte[] desEncrypt(byte[] key, byte[] plainText) {
        byte[] bytes = null;
        try {
            DESKeySpec desKeySpec = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            Key secretKey = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(key);

            bytes = desEncrypt(secretKey, ivSpec, plainText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;

    }

    /**
     * A fresh DES/CBC/PKCS5Padding Cipher is created per call; the IllegalArgumentException from
     * encrypt for a null key is also caught here and becomes null.
     */
    public static byte[] desEncrypt(Key key, IvParameterSpec iv, byte[] plainBytes) {
        byte[] bytes = null;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            bytes = encrypt(cipher, key, iv, plainBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;

    }

    /**
     * Returns null for null input or when init or doFinal throws, with that exception discarded;
     * an empty array still encrypts to one 8-byte padding block.
     */
    public static byte[] encrypt(Cipher cipher, Key key, IvParameterSpec iv, byte[] plainBytes) {
        if (cipher == null || key == null)
            throw new IllegalArgumentException("cipher or key can not be null.");
        byte[] cipherBytes;
        if (plainBytes == null) {
            cipherBytes = null;
        } else {
            cipherBytes = null;
            try {
                cipher.init(Cipher.ENCRYPT_MODE, key, iv);
                cipherBytes = cipher.doFinal(plainBytes);
            } catch (Exception ex) {
            }
        }
        return cipherBytes;
    }


    /**
     * Unlike encrypt, empty input gives null as well as null input, so a failed earlier layer
     * keeps yielding null. A wrong key or corrupted data typically fails the PKCS5 padding check
     * in doFinal, which is printed and also gives null.
     */
    public static byte[] decrypt(Cipher cipher, Key key, IvParameterSpec iv, byte[] cipherBytes) {
        if (cipher == null || key == null)
            throw new IllegalArgumentException("cipher or key can not be null.");
        byte[] plaintBytes;
        if (cipherBytes == null)
            plaintBytes = null;
        else if (cipherBytes.length == 0) {
            plaintBytes = null;
        } else {
            plaintBytes = null;
            try {
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                plaintBytes = cipher.doFinal(cipherBytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return plaintBytes;
    }

    /**
     * Mirror of desEncrypt(byte[], byte[]): same key and IV derivation, and null on any failure.
     */
    public static byte[] desDecrypt(byte[] key, byte[] crypt) {
        byte[] btCipher = null;
        try {
            DESKeySpec desKeySpec = new DESKeySpec(key);
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            Key secretKey = keyFactory.generateSecret(desKeySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(key);
            btCipher = desDecrypt(secretKey, ivSpec, crypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return btCipher;
    }

    public static byte[] desDecrypt(Key key, IvParameterSpec iv, byte[] cryptBytes) {
        byte[] btCipher = null;
        try {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            btCipher = decrypt(cipher, key, iv, cryptBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return btCipher;
    }

    /**
     * Little-endian, lowest byte first: 0x0102L gives {0x02, 0x01, 0, 0, 0, 0, 0, 0}; the result
     * is always 8 bytes, exactly one DES key.
     */
    public static final byte[] getBytes(long lval) {
        return new byte[]{
                (byte) (0xFF & (lval >>> 0)),
                (byte) (0xFF & (lval >>> 8)),
                (byte) (0xFF & (lval >>> 16)),
                (byte) (0xFF & (lval >>> 24)),
                (byte) (0xFF & (lval >>> 32)),
                (byte) (0xFF & (lval >>> 40)),
                (byte) (0xFF & (lval >>> 48)),
                (byte) (0xFF & (lval >>> 56))
        };
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the context's ContentResolver and returns it
     * unchanged.
     */
    public static String getSystemDeviceID(Context context) {
        String systemDevceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return systemDevceId;
    }


}
