package com.synodor.android.util;

import com.synodor.android.model.security.PasswordPolicyConstraint;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ConvoLoginUtils {

    /**
     * The password is sent as the lower-case hex MD5 of its UTF-8 bytes, 32 characters long.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One line per rule, marked with a tick when it is met and a cross when it is not.
     */
    public static String getDiaplayTextForPasswordConstraints(List<PasswordPolicyConstraint> constraints) {
        StringBuilder text = new StringBuilder();
        for (PasswordPolicyConstraint constraint : constraints) {
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append(constraint.getFulfilled() == 1 ? "\u2713 " : "\u2717 ").append(constraint.getConstraint());
        }
        return text.toString();
    }
}
