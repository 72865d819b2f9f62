/*
 * Defines the contract for sending a batch of TrackPointInfo records. Implementations upload the
 * list and report the outcome through UploadCallback. The upload method and both callback methods
 * may throw InvalidKeyException or NoSuchAlgorithmException.
 */
package app.tracking

import com.landaren.sora.tracker.entities.TrackPointInfo
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

abstract class TrackPointUploader {
    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
    abstract fun upload(trackPoints: List<TrackPointInfo>, callback: UploadCallback)

    interface UploadCallback {
        @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
        fun onSuccess()

        @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
        fun onFailure()
    }
}
