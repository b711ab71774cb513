package com.jalrivio.pro.tts.util

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The offline models of the speech engine: a text model shared by all voices and a speech model
 * per voice ("M" male, "F" female). They ship as assets and are copied once into the app's files
 * dir, because the engine wants plain file paths. Throws IOException when the context is null or
 * a model cannot be copied.
 */
class OfflineResource @Throws(IOException::class) constructor(context: Context?, voiceType: String) {

    companion object {
        private const val DIR_NAME = "tts"
        private const val TEXT_MODEL = "bd_etts_text.dat"
        private const val SPEECH_MODEL_MALE = "bd_etts_speech_male.dat"
        private const val SPEECH_MODEL_FEMALE = "bd_etts_speech_female.dat"
    }

    /**
     * Absolute path of the text model file.
     */
    val textFilename: String

    /**
     * Absolute path of the speech model file of the chosen voice.
     */
    val modelFilename: String

    init {
        if (context == null) throw IOException("no context")
        val speechModel = when (voiceType) {
            "M" -> SPEECH_MODEL_MALE
            "F" -> SPEECH_MODEL_FEMALE
            else -> throw IOException("unknown voice type: $voiceType")
        }
        val dir = File(context.filesDir, DIR_NAME)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("cannot create $dir")
        textFilename = copyAsset(context, dir, TEXT_MODEL)
        modelFilename = copyAsset(context, dir, speechModel)
    }

    /**
     * Copies the asset into dir unless a copy of the same size is already there, and returns the
     * copy's absolute path.
     */
    @Throws(IOException::class)
    private fun copyAsset(context: Context, dir: File, name: String): String {
        val target = File(dir, name)
        val assets = context.assets
        val length = try {
            assets.openFd(name).use { it.length }
        } catch (e: IOException) {
            // Compressed assets have no file descriptor; their size is unknown, so they are copied.
            -1L
        }
        if (!target.isFile || target.length() != length) {
            assets.open(name).use { input ->
                FileOutputStream(target).use { output -> input.copyTo(output) }
            }
        }
        return target.absolutePath
    }
}
