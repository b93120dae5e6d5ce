// Stand-in of the Android key store: a java.security.Provider named "AndroidKeyStore" that keeps keys in memory.
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's fingerprint page calls {@code KeyStore.getInstance("AndroidKeyStore")},
 * {@code KeyGenerator.getInstance("AES", "AndroidKeyStore")} with a {@link KeyGenParameterSpec}, and
 * {@code Cipher.getInstance("AES/CBC/PKCS7Padding")}. This provider serves the first two: a generated key is a plain
 * JCE AES key kept in memory under the spec's alias, so the cipher (served by Conscrypt under Robolectric) accepts
 * it. Keys do not require user authentication here. The host installs it ({@link #install()}), not the app.
 */
public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";

    /**
     * Keys live only as long as this provider object, unlike the Android key store, which keeps
     * them across app restarts.
     */
    private final Map<String, SecretKey> keys = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Stand-in of the Android key store (keys in memory)");
        putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Store(keys);
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", Generator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Generator(keys);
            }
        });
    }

    /** Registers a fresh, empty key store in place of any earlier one (each Robolectric run has its own classes). */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
    }

    /** The key store: secret-key entries by alias; no certificates. */
    static final class Store extends KeyStoreSpi {

        private final Map<String, SecretKey> keys;

        Store(Map<String, SecretKey> keys) {
            this.keys = keys;
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // the entries live in the provider; there is nothing to read
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android key store cannot be written out.");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (!(key instanceof SecretKey)) {
                throw new KeyStoreException("Only secret keys are kept here.");
            }
            keys.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("Encoded key entries are not supported.");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("Certificate entries are not supported.");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        /**
         * Returns the time of the call rather than when the key was made, unlike the Android key
         * store, which keeps each entry's creation date.
         */
        @Override
        public Date engineGetCreationDate(String alias) {
            return keys.containsKey(alias) ? new Date() : null;
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }
    }

    /** The AES key generator: needs a KeyGenParameterSpec and stores the new key under its alias. */
    static final class Generator extends KeyGeneratorSpi {

        private final Map<String, SecretKey> keys;
        private String alias;
        private int bits = 128;
        private SecureRandom random = new SecureRandom();

        Generator(Map<String, SecretKey> keys) {
            this.keys = keys;
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new UnsupportedOperationException("The Android key store needs a KeyGenParameterSpec.");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is needed.");
            }
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            bits = spec.getKeySize() > 0 ? spec.getKeySize() : 128;
            if (random != null) {
                this.random = random;
            }
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("The Android key store needs a KeyGenParameterSpec.");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (alias == null) {
                throw new IllegalStateException("Not initialised with a KeyGenParameterSpec.");
            }
            byte[] bytes = new byte[bits / 8];
            random.nextBytes(bytes);
            // This key gives its raw bytes from getEncoded, unlike Android key store keys, which
            // give null.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            keys.put(alias, key);
            return key;
        }
    }
}
