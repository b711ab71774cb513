/*
 * Stand-in for the Baidu TTS engine mode (com.baidu.tts.client.TtsMode).
 */
package com.baidu.tts.client;

public enum TtsMode {
    MIX,
}
