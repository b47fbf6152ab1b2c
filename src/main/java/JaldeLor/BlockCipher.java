package JaldeLor;

/**
 * Base of the built-in AES engine: a CipherEngine over 16-byte blocks in ECB mode without padding,
 * running the key schedule and block functions of AesEngine.
 */
class BlockCipher extends CipherEngine {
    public static final int BLOCK_SIZE = 16;

    private boolean forEncryption;
    private int[] roundKeys;
    private int rounds;
    private byte[] pending = new byte[BLOCK_SIZE];
    private int pendingLength;

    protected BlockCipher() {
        super("AES");
    }

    @Override
    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    /**
     * Keys of 16, 24 or 32 bytes select AES-128, -192 or -256.
     */
    @Override
    public void init(boolean forEncryption, byte[] key) throws CryptoException {
        if (key == null || (key.length != 16 && key.length != 24 && key.length != 32))
            throw new CryptoException("Invalid AES key length: " + (key == null ? 0 : key.length) + " bytes.");
        int[] work = new int[64];
        int[] decryptKeys = new int[60];
        rounds = AesEngine.expandKey(key, work, decryptKeys);
        // work starts with the forward schedule; decryptKeys holds the inverse one.
        roundKeys = forEncryption ? work : decryptKeys;
        this.forEncryption = forEncryption;
        pendingLength = 0;
    }

    /**
     * Encrypts or decrypts one block from in to out; the two may be the same array.
     */
    public void processBlock(byte[] in, int inOff, byte[] out, int outOff) throws CryptoException {
        if (roundKeys == null)
            throw new CryptoException("AES is not initialized.");
        byte[] blk = new byte[BLOCK_SIZE];
        System.arraycopy(in, inOff, blk, 0, BLOCK_SIZE);
        if (forEncryption)
            AesEngine.encryptBlock(blk, roundKeys, rounds);
        else
            AesEngine.decryptBlock(blk, roundKeys, rounds);
        System.arraycopy(blk, 0, out, outOff, BLOCK_SIZE);
    }

    /**
     * Returns every block completed so far; a partial block waits for more data.
     */
    @Override
    public byte[] update(byte[] data, int offset, int length) throws CryptoException {
        if (roundKeys == null)
            throw new CryptoException("AES is not initialized.");
        byte[] out = new byte[(pendingLength + length) / BLOCK_SIZE * BLOCK_SIZE];
        int outOff = 0;
        for (int i = 0; i < length; i++) {
            pending[pendingLength++] = data[offset + i];
            if (pendingLength == BLOCK_SIZE) {
                processBlock(pending, 0, out, outOff);
                outOff += BLOCK_SIZE;
                pendingLength = 0;
            }
        }
        return out;
    }

    /**
     * Without padding the data must fill whole blocks; a partial block left over is an error.
     */
    @Override
    public byte[] doFinal() throws CryptoException {
        if (pendingLength != 0) {
            pendingLength = 0;
            throw new CryptoException("AES data length is not a multiple of " + BLOCK_SIZE + " bytes.");
        }
        return new byte[0];
    }
}
