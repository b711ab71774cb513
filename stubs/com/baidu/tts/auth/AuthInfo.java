/*
 * Stand-in for the Baidu TTS authorisation result (returned by SpeechSynthesizer.auth()).
 */
package com.baidu.tts.auth;

public class AuthInfo {
    private final TtsError ttsError;

    public AuthInfo(TtsError ttsError) {
        this.ttsError = ttsError;
    }

    /** Succeeds when there is no error. */
    public boolean isSuccess() {
        return ttsError == null;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}
