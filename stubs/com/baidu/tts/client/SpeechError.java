/*
 * Stand-in for the Baidu TTS error passed to SpeechSynthesizerListener.onError
 * (com.baidu.tts.client.SpeechError).
 */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;
}
