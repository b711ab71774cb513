/*
 * Stand-in for the Baidu TTS engine (com.baidu.tts.client.SpeechSynthesizer). There is no speech
 * engine here: auth() succeeds, setParam() keeps the values, and initTts() succeeds (0) only when
 * the text and speech model files it was given exist, as the engine needs them to start. Until then
 * speak(text) is refused through the listener's onError; afterwards it hands the text, as the
 * utterance id, to the listener's onSpeechStart and then onSpeechFinish on the calling thread.
 */
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;

import java.io.File;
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

    /** The code of every refusal: the engine was not started, or could not find its model files. */
    public static final int ERROR_NOT_INITIALISED = -1;

    private static SpeechSynthesizer instance;

    private SpeechSynthesizerListener listener;
    private final Map<String, String> params = new HashMap<>();
    private boolean initialised;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) instance = new SpeechSynthesizer();
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(null);
    }

    public int initTts(TtsMode mode) {
        initialised = isFile(params.get(PARAM_TTS_TEXT_MODEL_FILE)) && isFile(params.get(PARAM_TTS_SPEECH_MODEL_FILE));
        return initialised ? 0 : ERROR_NOT_INITIALISED;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int speak(String text) {
        SpeechSynthesizerListener l = listener;
        if (!initialised) {
            if (l != null) {
                SpeechError error = new SpeechError();
                error.code = ERROR_NOT_INITIALISED;
                error.description = "engine not initialised";
                l.onError(text, error);
            }
            return ERROR_NOT_INITIALISED;
        }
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
        initialised = false;
    }

    private static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }
}
