package JaldeLor;

import java.security.Security;

/**
 * A crypto provider that takes every algorithm from one installed JDK provider, chosen by name
 * (for example "SunJCE"). AES comes from that provider too, not from the built-in engine.
 */
class NamedCryptoProvider extends DefaultCryptoProvider {
    /**
     * Fails when no installed provider has this name.
     */
    public NamedCryptoProvider(String name) throws CryptoException {
        provider = (name == null) ? null : Security.getProvider(name);
        if (provider == null)
            throw new CryptoException("Unknown crypto provider '" + name + "'.");
    }

    @Override
    public String getName() {
        return provider.getName();
    }
}
