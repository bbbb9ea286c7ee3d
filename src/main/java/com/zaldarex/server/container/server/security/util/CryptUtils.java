/*
 * Static helpers that turn a clear-text string into its encrypted Password form and back, plus
 * Base64 conversion of byte arrays through DatatypeConverter.
 */
package com.zaldarex.server.container.server.security.util;

import com.zaldarex.server.container.server.security.util.password.InvalidPasswordException;
import com.zaldarex.server.container.server.security.util.password.Password;
import com.zaldarex.server.container.server.security.util.password.UnknownAlgorithmException;

import jakarta.xml.bind.DatatypeConverter;

public class CryptUtils {

    public static String encrypt(final String clearTextData) {
    	Password pwd = new Password();
    	pwd.setPassword(clearTextData);
    	try {
    		return pwd.getEncryptedPassword();
    	} catch (UnknownAlgorithmException e1) {
    		e1.printStackTrace();
    	}
    	return clearTextData;
    }

    /**
     * Parses the stored encrypted form into a Password and returns its clear text. If the
     * algorithm is unknown or the value is invalid, the stack trace is printed and null is
     * returned, so callers must handle null.
     */
    public static String decrypt(final String encodedData) {
        try {
        	Password pwd = new Password(encodedData); 
        	return pwd.getPassword();
        } catch (UnknownAlgorithmException e1){
        	e1.printStackTrace();
        } catch (InvalidPasswordException e1) {
			e1.printStackTrace();
		}
    
        return null;
    }

    public static String base64Encode(final byte[] bytes) {
		return  DatatypeConverter.printBase64Binary(bytes);
    }
    
    public static byte[] base64Decode(final String encodedString) {
		return  DatatypeConverter.parseBase64Binary(encodedString);
    }
}
