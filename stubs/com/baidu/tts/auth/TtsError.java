/*
 * Stand-in for the Baidu TTS authorisation error (returned by AuthInfo.getTtsError()).
 */
package com.baidu.tts.auth;

public class TtsError {
    private final String detailMessage;

    public TtsError(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }
}
