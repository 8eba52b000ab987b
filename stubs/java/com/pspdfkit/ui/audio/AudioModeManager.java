// Stand-in for the PDF SDK's com.pspdfkit.ui.audio.AudioModeManager: sound annotation playback and recording, which need the document's media.
package com.pspdfkit.ui.audio;

import com.pspdfkit.annotations.SoundAnnotation;

public class AudioModeManager {
    public boolean canPlay(SoundAnnotation annotation) { return false; }
    public boolean canRecord(SoundAnnotation annotation) { return false; }
    public void enterAudioPlaybackMode(SoundAnnotation annotation) { }
    public void enterAudioRecordingMode(SoundAnnotation annotation) { }
}
