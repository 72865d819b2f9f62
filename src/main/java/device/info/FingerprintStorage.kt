/*
 * Persists the fingerprint and seed in one private SharedPreferences file under the keys fp and
 * seed, and generates random ids and seeds. The store calls use apply, which writes
 * asynchronously, while clearStorage uses commit, which writes synchronously.
 */
package device.info

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject
import java.util.Random
import java.util.UUID

object FingerprintStorage {

    fun getStoredFingerprint(context: Context): String? {
        return getPreferences(context).getString("fp", null)
    }

    fun getStoredSeed(context: Context): String? {
        return getPreferences(context).getString("seed", null)
    }

    fun storeFingerprint(context: Context, fp: String) {
        getPreferences(context).edit().putString("fp", fp).apply()
    }

    fun storeSeed(context: Context, seed: String) {
        getPreferences(context).edit().putString("seed", seed).apply()
    }

    fun clearStorage(context: Context) {
        getPreferences(context).edit()?.clear()?.commit()
    }

    private fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("combo_device_fingerprint", Context.MODE_PRIVATE)

    fun generateFingerprint(): String = generateRandomDigits(10)

    fun generateElevenDigitId(): String = generateRandomDigits(11)

    /**
     * Builds a JSON string with a random UUID as seedId and the current epoch milliseconds, as
     * text, as seedTime.
     */
    fun createSeedObject(): String {
        val seedIns = JSONObject()
        seedIns.put("seedId", UUID.randomUUID().toString())
        seedIns.put("seedTime", System.currentTimeMillis().toString())
        return seedIns.toString()
    }

    private fun generateRandomDigits(len: Int): String {
        if (len < 2) {
            throw RuntimeException("length cannot less than 2")
        }
        val rand = Random()
        return buildString {
            // The first digit is 1 to 9, so there is no leading zero. The loop over 0..len-2 adds
            // len-1 more digits; for example, len 10 gives 1 + 9 = 10 digits.
            append(rand.nextInt(9) + 1)
            for (i in 0..len - 2) {
                append(rand.nextInt(10))
            }
        }
    }

}
