package JaldeLor;

/**
 * Base class of crypto providers; also holds the default provider.
 */
abstract class CryptoProvider {
    /**
     * Shared by all callers of getProvider until setProvider or resetProvider replaces it.
     */
    private static CryptoProvider defaultProvider = new DefaultCryptoProvider();

    /**
     * The name of the default provider, as getName gives it.
     */
    static final String DEFAULT_PROVIDER_NAME = "/n software Default Crypto Provider";

    /**
     * Creates an instance of the given class.
     * @param type class to instantiate
     * @return New instance
     */
    public static Object newInstance(Class type) throws Exception {
        // Needs an accessible no-argument constructor. Any exception that constructor throws is
        // passed on unchanged.
        return type.newInstance();
    }

    /**
     * Replaces the default crypto provider with a newly created one.
     * @param gpl passed on to createProvider
     */
    public static void resetProvider(boolean gpl) {
        setProvider(createProvider(gpl));
    }

    /**
     * Sets default crypto provider from a provider instance or a provider name.
     * An empty name or the default provider's name selects the default provider.
     * @param newProvider provider instance or provider name
     */
    public static void setProvider(Object newProvider) {
        // A value of any other type, including null, leaves the current default as it is.
        if (newProvider instanceof CryptoProvider) {
            defaultProvider = (CryptoProvider) newProvider;
        } else if (newProvider instanceof String) {
            String strVal = (String) newProvider;
            if (strVal == null || strVal.length() == 0 || Strings.matches(strVal, DEFAULT_PROVIDER_NAME) ) {
                defaultProvider = new DefaultCryptoProvider();
            } else {
                try {
                    // If the named provider cannot be built, the exception is rethrown as
                    // IOFailure code 202 and the previous default stays in place.
                    defaultProvider = new NamedCryptoProvider(strVal);
                } catch (Exception ex) {
                    throw new IOFailure(ex, 202, "Could not set default crypto provider: " + IOFailure.describe(ex));
                }
            }
        }
    }

    /**
     * Gets default crypto provider
     * @return Default crypto provider
     */
    public static CryptoProvider getProvider() {
        return defaultProvider;
    }

    /**
     * Creates a new default crypto provider instance.
     * @param gpl currently ignored
     * @return Crypto provider instance
     */
    public static CryptoProvider createProvider(boolean gpl) {
        // The gpl flag is ignored and every call returns a fresh default provider, so
        // resetProvider always restores the default.
        return new DefaultCryptoProvider();
    }

    /**
     * Gets name of crypto provider
     * @return Crypto provider name
     */
    public abstract String getName();

    /**
     * Gets instance of hashing algorithm
     * @param algorithm hash algorithm
     * @return Hashing algorithm
     * @throws CryptoException
     */
    public abstract Digest getHash(String algorithm) throws CryptoException;

    /**
     * Gets instance of MAC function
     * @param algorithm MAC algorithm
     * @return MAC function
     * @throws CryptoException
     */
    public abstract CipherEngine getMac(String algorithm) throws CryptoException;

    /**
     * Gets instance of cipher algorithm
     * @param algorithm Cipher algorithm
     * @return Cipher algorithm
     * @throws CryptoException
     */
    public abstract CipherEngine getCipher(String algorithm) throws CryptoException;

    /**
     * Gets instance of key agreement function
     * @param algorithm key agreement algorithm
     * @return Key agreement function
     * @throws CryptoException
     */
    public abstract KeyAgreement getKeyAgreement(String algorithm) throws CryptoException;

    /**
     * Gets instance of key generator
     * @param algorithm Key algorithm
     * @return Key generator for given algorithm
     * @throws CryptoException
     */
    public abstract KeyGenerator getKeyGenerator(String algorithm) throws CryptoException;

    /**
     * Gets instance of secret key factory
     * @param algorithm algorithm used for creating the factory
     * @return Secret key factory instance
     * @throws CryptoException
     */
    public abstract SecretKeyFactory getSecretKeyFactory(String algorithm) throws CryptoException;
}
