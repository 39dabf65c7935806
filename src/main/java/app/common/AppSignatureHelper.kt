/*
 * Computes an uppercase hex SHA-1 fingerprint of the app's first signing signature, read through
 * the application context's package manager; isEnabled always reports false.
 */
package app.common

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import com.dorvira.picnic.App
import java.security.MessageDigest

object AppSignatureHelper {

    private fun toHexString(bytes: ByteArray): String {
        val hexArray = charArrayOf(
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'A', 'B', 'C', 'D', 'E', 'F')
        val result = CharArray(bytes.size * 2)
        var pos: Int
        var i = 0
        for (b in bytes) {
            // Masking with 0xFF turns a negative byte into 0..255, so the high and low nibbles can
            // index the hex table; e.g. byte -1 becomes 255, written as FF.
            val value: Int = b.toInt() and 0xFF
            pos = i++ * 2
            result[pos] = hexArray[value ushr 4]
            result[pos + 1] = hexArray[value and 0xF]
        }
        return String(result)
    }

    @SuppressLint("PackageManagerGetSignatures")
    private fun sha1(bytes: ByteArray): String {
        return MessageDigest.getInstance("SHA1").run {
            update(bytes)
            toHexString(digest())
        }
    }

    fun getAppSignature(): String {
        val applicationContext = App.getAppContext()
        val signatures = applicationContext.packageManager.getPackageInfo(
            applicationContext.packageName,
            PackageManager.GET_SIGNATURES
        )
            .signatures
        // Only the first signature is hashed; a null or empty array throws IllegalStateException.
        return signatures?.firstOrNull()?.let {
            sha1(it.toByteArray())
        } ?: throw IllegalStateException("No signature found")
    }

    fun isEnabled(): Boolean {
        return false
    }
}
