package org.apachecordovacamera;

import java.util.List;

/**
 * Receives what CameraLauncher picked: one URI, several URIs, or an error message.
 */
public interface CallbackContext {

    void success(List<String> uris);

    void success(String uri);

    void error(String message);
}
