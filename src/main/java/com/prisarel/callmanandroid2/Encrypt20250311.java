package com.prisarel.callmanandroid2;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The token the file board pages check the user id with: AES-128-CBC under a key made from the
 * setting FileBoardKey (SHA-256, first 16 bytes), a random IV in front, Base64 without line breaks.
 */
public class Encrypt20250311
{
	public static String encrypt(String plain)
	{
		try
		{
			byte[] key = MessageDigest.getInstance("SHA-256").digest(GlobalClass.SharedPreferenceGet("FileBoardKey", "").getBytes(StandardCharsets.UTF_8));
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv));
			byte[] body = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] all = new byte[iv.length + body.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(body, 0, all, iv.length, body.length);
			return Base64.encodeToString(all, Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			return "";
		}
	}
}
