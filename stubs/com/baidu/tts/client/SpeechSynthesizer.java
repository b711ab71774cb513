/*
 * Stand-in for the Baidu TTS engine (com.baidu.tts.client.SpeechSynthesizer). There is no speech
 * engine here: auth() succeeds, initTts() returns 0 (success), setParam() keeps the values, and
 * speak(text) hands the text, as the utterance id, to the listener's onSpeechStart and then
 * onSpeechFinish on the calling thread.
 */
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";

    private static SpeechSynthesizer instance;

    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private final Map<String, String> params = new HashMap<>();

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(null);
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int speak(String text) {
        SpeechSynthesizerListener l = listener;
        if (l != null) {
            l.onSpeechStart(text);
            l.onSpeechFinish(text);
        }
        return 0;
    }

    public int stop() {
        return 0;
    }

    public void release() {
        listener = null;
        params.clear();
    }
}
