// Stand-in for the PDF SDK's com.pspdfkit.annotations.sound.AudioEncoding.
package com.pspdfkit.annotations.sound;

public enum AudioEncoding {
    SIGNED, UNSIGNED
}
