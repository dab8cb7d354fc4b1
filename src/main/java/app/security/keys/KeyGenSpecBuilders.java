/*
 * Starts an Android keystore key specification builder for the given alias and purpose flags.
 */
package app.security.keys;

import android.security.keystore.KeyGenParameterSpec;

public final class KeyGenSpecBuilders {

    public static KeyGenParameterSpec.Builder newKeyGenBuilder(String keyResId, int purposes) {
        return new KeyGenParameterSpec.Builder(keyResId, purposes);
    }
}
