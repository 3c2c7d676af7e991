/*
 * Computes SHA-1 digests of strings or file contents and renders them as lowercase hexadecimal.
 * The File overloads read the whole file into a string through FileUtility and then take the
 * string path.
 */
package org.renbevan.utility.common;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.renbevan.utility.java.io.FileUtility;

public class SHAUtility {

	public static byte[] calculateHashArray(String contentString) throws NoSuchAlgorithmException {
	
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
		messageDigest.reset();
		// getBytes uses the platform default charset, so the same text can give different digests
		// under different defaults.
		messageDigest.update(contentString.getBytes());
	
		return messageDigest.digest();
	}
	
	public static String calculateHashString(String contentString) throws NoSuchAlgorithmException {
		return convertHashArrayToHexString(calculateHashArray(contentString));
	}
	
	public static byte[] calculateHashArray(File contentFile) throws IOException, NoSuchAlgorithmException {
		return calculateHashArray(FileUtility.readFromFile(contentFile));
	}

	public static String calculateHashString(File contentFile) throws IOException, NoSuchAlgorithmException {
		return convertHashArrayToHexString(calculateHashArray(contentFile));
	}
	
	public static String convertHashArrayToHexString(byte[] hashValue) {
	
		StringBuilder sb = new StringBuilder();
		
		// Each byte gives exactly two hex digits, so a 20-byte SHA-1 digest becomes 40 characters;
		// byte -1 formats as "ff".
		for(byte hashByte : hashValue) {
	    	// Convert from byte value to a zero-padded hexadecimal string
	        sb.append(String.format("%1$02x", hashByte));
	    }
		
		return sb.toString();
	}
}
