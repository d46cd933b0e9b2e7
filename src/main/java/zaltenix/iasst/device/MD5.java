/*
 * Turns a byte array into its MD5 digest as hex text.
 */
package zaltenix.iasst.device;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
	// 32位小写十六进制的MD5
	public static String getMD5String(byte[] bytes)
	{
		try
		{
			// A positive BigInteger with %032x zero-pads, so leading zero bytes still give 32
			// characters.
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			// Returns an empty string if MD5 is unavailable.
			return "";
		}
	}
}
