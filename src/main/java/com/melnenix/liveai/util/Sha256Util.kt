package com.melnenix.liveai.util

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Sha256Util {

    /**
     * Returns null instead of throwing when hashing fails.
     */
    fun sha256Hex(input: String): String? {

        return try {

            val digest = MessageDigest.getInstance("SHA-256")

            val hashBytes = digest.digest(input.toByteArray(Charsets.UTF_8))

            // 32 digest bytes give 64 lowercase hex characters. %02x prints a negative byte as its
            // unsigned value, e.g. -1 as "ff".
            hashBytes.joinToString("") { "%02x".format(it) }

        } catch (e: NoSuchAlgorithmException) {

            e.printStackTrace()

            null

        } catch (e: Exception) {

            e.printStackTrace()

            null

        }

    }

    /** The signer's instance; the object itself. */
    val instance: Sha256Util get() = this

    /** The SHA-256 hex of [input], as the request signature and cache-file names use it. */
    fun sign(input: String): String = sha256Hex(input) ?: ""

    fun digest(input: String): String? = sha256Hex(input)

}
