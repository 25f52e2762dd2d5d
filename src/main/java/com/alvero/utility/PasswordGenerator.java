package com.alvero.utility;

import java.security.SecureRandom;

/**
 * Random password for an account made without one (registration from Facebook). It keeps the
 * password rules of the registration screens: 12 characters, no space, letters and digits, at
 * least one of each.
 */
public final class PasswordGenerator {

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String DIGITS = "0123456789";
    private static final SecureRandom random = new SecureRandom();

    private PasswordGenerator() {}

    public static String generate() {
        String all = LETTERS + DIGITS;
        StringBuilder password = new StringBuilder();
        password.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
        password.append(DIGITS.charAt(random.nextInt(DIGITS.length())));
        while (password.length() < 12) {
            password.insert(random.nextInt(password.length() + 1), all.charAt(random.nextInt(all.length())));
        }
        return password.toString();
    }
}
