package JaldeLor;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import javax.crypto.Cipher;
import javax.crypto.Mac;

/**
 * The default crypto provider: the JDK's installed providers, with AES (ECB, no padding) run by
 * the built-in AesEngine. NamedCryptoProvider restricts the lookups to one JDK provider.
 */
class DefaultCryptoProvider extends CryptoProvider {
    /**
     * The JDK provider every lookup goes to, or null for the JDK's preference order.
     */
    protected Provider provider;

    @Override
    public String getName() {
        return DEFAULT_PROVIDER_NAME;
    }

    @Override
    public Digest getHash(String algorithm) throws CryptoException {
        try {
            return new Digest(provider == null ? MessageDigest.getInstance(algorithm) : MessageDigest.getInstance(algorithm, provider));
        } catch (NoSuchAlgorithmException ex) {
            throw unknown("hash", algorithm, ex);
        }
    }

    @Override
    public CipherEngine getMac(String algorithm) throws CryptoException {
        try {
            return new CipherEngine(provider == null ? Mac.getInstance(algorithm) : Mac.getInstance(algorithm, provider));
        } catch (NoSuchAlgorithmException ex) {
            throw unknown("MAC", algorithm, ex);
        }
    }

    /**
     * Plain "AES" from the default provider is the built-in engine; any other transformation
     * (for example AES/CBC/PKCS5Padding) comes from the JDK.
     */
    @Override
    public CipherEngine getCipher(String algorithm) throws CryptoException {
        if (provider == null && Strings.matches(algorithm, "AES"))
            return new AesEngine();
        try {
            return new CipherEngine(provider == null ? Cipher.getInstance(algorithm) : Cipher.getInstance(algorithm, provider));
        } catch (GeneralSecurityException ex) {
            throw unknown("cipher", algorithm, ex);
        }
    }

    @Override
    public KeyAgreement getKeyAgreement(String algorithm) throws CryptoException {
        try {
            return new KeyAgreement(provider == null ? javax.crypto.KeyAgreement.getInstance(algorithm) : javax.crypto.KeyAgreement.getInstance(algorithm, provider));
        } catch (NoSuchAlgorithmException ex) {
            throw unknown("key agreement", algorithm, ex);
        }
    }

    /**
     * Secret key generators are tried first, then key pair generators.
     */
    @Override
    public KeyGenerator getKeyGenerator(String algorithm) throws CryptoException {
        try {
            return new KeyGenerator(provider == null ? javax.crypto.KeyGenerator.getInstance(algorithm) : javax.crypto.KeyGenerator.getInstance(algorithm, provider));
        } catch (NoSuchAlgorithmException ex) {
            try {
                return new KeyGenerator(provider == null ? KeyPairGenerator.getInstance(algorithm) : KeyPairGenerator.getInstance(algorithm, provider));
            } catch (NoSuchAlgorithmException ex2) {
                throw unknown("key generator", algorithm, ex2);
            }
        }
    }

    @Override
    public SecretKeyFactory getSecretKeyFactory(String algorithm) throws CryptoException {
        try {
            return new SecretKeyFactory(provider == null ? javax.crypto.SecretKeyFactory.getInstance(algorithm) : javax.crypto.SecretKeyFactory.getInstance(algorithm, provider));
        } catch (NoSuchAlgorithmException ex) {
            throw unknown("secret key factory", algorithm, ex);
        }
    }

    private CryptoException unknown(String kind, String algorithm, Exception cause) {
        return new CryptoException("Unsupported " + kind + " algorithm '" + algorithm + "' in " + getName() + ".", cause);
    }
}
