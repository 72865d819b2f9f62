package app.constants

object Constants {

    /**
     * Public key for AppInitializer.encryptWithPublicKey. The app's server key is not part of the
     * checkout, so it is empty and encrypting with it fails; nothing in the app calls that method.
     */
    const val RSA_PUB_KEY = ""
}
