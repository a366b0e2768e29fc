/*
 * init must run before encrypt or decrypt, because secretKey is lateinit and reading it earlier
 * throws. encrypt returns Base64 of a random 12-byte IV followed by the GCM ciphertext and tag,
 * and decrypt splits that same layout again.
 */
package com.dalvilio.cloudmobile.app.utils.security

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the saved passwords and one-time-password seeds with AES-GCM. The key is made once per
 * install and kept in the app's private preferences.
 */
object SecurityUtils {

    private const val PREFS = "security"
    private const val KEY = "key"
    private const val IV_LENGTH = 12

    private lateinit var secretKey: SecretKey

    @JvmStatic
    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val stored = prefs.getString(KEY, null)
        // The stored key is reused, so strings encrypted in earlier runs still decrypt.
        secretKey = if (stored != null) {
            SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES")
        } else {
            val generator = KeyGenerator.getInstance("AES")
            generator.init(256)
            generator.generateKey().also {
                prefs.edit().putString(KEY, Base64.encodeToString(it.encoded, Base64.NO_WRAP)).apply()
            }
        }
    }

    @JvmStatic
    fun encrypt(plain: ByteArray): String {
        val iv = ByteArray(IV_LENGTH)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(128, iv))
        // A fresh IV per call is put in front of the output, e.g. 5 plain bytes give 12 + 5 + 16
        // tag = 33 bytes, which is 44 Base64 characters.
        return Base64.encodeToString(iv + cipher.doFinal(plain), Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(encrypted: String): String {
        val data = Base64.decode(encrypted, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, data, 0, IV_LENGTH))
        // doFinal throws AEADBadTagException when the data was altered or made with another key.
        return String(cipher.doFinal(data, IV_LENGTH, data.size - IV_LENGTH))
    }
}
