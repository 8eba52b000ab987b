/*
 * Builds a SASL PLAIN auth element whose payload is the user id and the password, each preceded by
 * a NUL character, joined and Base64-encoded.
 */
package org.jivesoftware.smack.tcp;

import org.jivesoftware.smack.sasl.packet.SaslStreamElements;
import org.jivesoftware.smack.util.ByteUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.stringencoder.Base64;

public class CnvAuthUtil {
    public static final String PLAIN = "PLAIN";

    public static SaslStreamElements.AuthMechanism getAuthStanza(String auth_id, String password) {


        byte[] finalArray;
        // The leading NUL leaves the authorization identity empty.
        byte[] array_user = StringUtils.toBytes((char) 0 + auth_id);
        byte[] array_pass = StringUtils.toBytes((char) 0 + password);

        finalArray = ByteUtils.concact(array_user, array_pass);
        return new SaslStreamElements.AuthMechanism(PLAIN, Base64.encodeToString(finalArray));

    }
}
