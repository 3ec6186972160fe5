/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key derived from
 * the seed field, and carries the ciphertext as Base64 text. Both methods build the key and IV the
 * same way, so decrypt reverses only what encrypt produced. Any failure is logged and returns null
 * instead of throwing.
 */
package com.bririlix.real3dsound;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class Decode {

    private static String seed = "pJpEPQ/ppy+R60";

    protected static String encrypt(String clearText) {
        try {
            // The key is always 16 bytes: seed bytes past 16 are cut off, and a shorter seed
            // leaves the remaining bytes at zero.
            byte[] rawKey = new byte[16];
            byte[] keyFinal = seed.getBytes("UTF-8");
            int keyLen = keyFinal.length;
            if (keyLen > rawKey.length) {
                keyLen = rawKey.length;
            }
            System.arraycopy(keyFinal, 0, rawKey, 0, keyLen);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PAdding");
            SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
            // The IV is the same 16 bytes as the key, so decrypt must rebuild exactly this IV to
            // recover the text.
            IvParameterSpec ivSpec = new IvParameterSpec(rawKey);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            String res = android.util.Base64.encodeToString(cipher.doFinal(clearText.getBytes("UTF-8")), android.util.Base64.DEFAULT);
            // Base64.DEFAULT wraps lines and ends with a newline, and the result passes through
            // Util.noTrailingwhiteLines before it is returned.
            return Util.noTrailingwhiteLines(res).toString();
        } catch (Exception e) {
            Log.d(Const.TAG, "encrypt::" + e.getMessage());
            return null;
        }
    }

    protected static String decrypt(String encryptedText) {
        try {
            byte[] rawKey = new byte[16];
            byte[] keyFinal = seed.getBytes("UTF-8");
            int keyLen = keyFinal.length;
            if (keyLen > rawKey.length) {
                keyLen = rawKey.length;
            }
            System.arraycopy(keyFinal, 0, rawKey, 0, keyLen);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PAdding");
            SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(rawKey);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            // A wrong key, bad padding or non-Base64 input throws here and ends in null.
            byte[] cleartext = cipher.doFinal(android.util.Base64.decode(encryptedText, android.util.Base64.DEFAULT));
            return new String(cleartext, "UTF-8");
        } catch (Exception e) {
            Log.d(Const.TAG, "decrypt::" + e.getMessage());
            return null;
        }
    }


}
