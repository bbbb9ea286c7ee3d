/*
 * Obscures a password by XOR-ing each char with a key char chosen from a random starting seed. The
 * output is the seed as four hex digits, followed by each result char as two hex-encoded bytes,
 * high byte first; decrypt reads the seed back and undoes both steps.
 */
package com.zaldarex.server.container.server.security.util.password;

import com.zaldarex.server.container.server.security.util.SecurityUtils;

public class DefaultEncryptAlgorithm implements EncryptAlgorithm {
    // XOR key applied character by character, starting at the seed position
    char[] enc = "REPLACE_WITH_KEY".toCharArray();

    @Override
    public String decrypt(String content) throws InvalidPasswordException {
        // Needs at least the four-digit seed prefix and an even total length.
        if (content.length() < 4 || content.length() % 2 != 0) {
            throw new InvalidPasswordException("Not enough characters in password");
        }
        char[] pwdChars = null;
        // The first four hex digits give the seed, so decrypt starts at the same key position that
        // encrypt used.
        int index = (char)Integer.parseInt(content.substring(0, 4), 16);
        byte[] arrayData = SecurityUtils.fromHex(content.substring(4, content.length()));
        pwdChars = new char[arrayData.length / 2];
        for (int i = 0; i < pwdChars.length; ++i) {
            // Rebuilds each char from its high and low byte.
            pwdChars[i] = (char)(byteToInt(arrayData[2 * i]) << 8 | byteToInt(arrayData[2 * i + 1]));
        }
        for (int i = 0; i < pwdChars.length; ++i) {
            pwdChars[i] ^= enc[index % enc.length];
            ++index;
        }
        return new String(pwdChars);
    }

    @Override
    public String encrypt(String content) {
        char[] pwdChars = new char[content.length()];
        content.getChars(0, content.length(), pwdChars, 0);
        String out = null;
        char seed = getSeed();
        int index = seed;
        for (int i = 0; i < pwdChars.length; ++i) {
            pwdChars[i] ^= enc[index % enc.length];
            ++index;
        }
        out = Integer.toHexString(seed);
        // Left-pads with zeros, e.g. seed 0x1a gives "1a", then "001a".
        out = "0000".substring(0, 4 - out.length()) + out;
        byte[] arrayData = new byte[pwdChars.length * 2];
        for (int i = 0; i < arrayData.length; i += 2) {
            arrayData[i] = (byte)((pwdChars[i / 2] & 0xFF00) >> 8);
            arrayData[i + 1] = (byte)(pwdChars[i / 2] & 0xFF);
        }
        out += SecurityUtils.toHex(arrayData);
        return out;
    }

    protected char getSeed() {
        // Yields 0 to 65534, which always fits in the four hex digits of the prefix.
        return (char)(Math.random() * 65535.0d);
    }

    @Override
    public String getId() {
        return "com.talnoro.1";
    }

    private int byteToInt(byte b) {
        // Maps signed bytes to 0..255, e.g. -1 to 255, so OR-ing with the shifted high byte is not
        // spoiled by sign extension.
        if (b < 0) {
            return 256 + b;
        }
        return b;
    }
}
