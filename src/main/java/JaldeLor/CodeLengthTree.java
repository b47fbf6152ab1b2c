package JaldeLor;

/**
 * The Huffman code of a deflate block's code lengths (alphabet 0 to 18, at most 7 bits per code).
 */
class CodeLengthTree extends HuffmanTree
{
    public CodeLengthTree(int codes, int maxLength)
    {
        super(codes, maxLength);
    }

    /**
     * Computes lengths and codes from the frequencies the other trees counted.
     */
    public void build()
    {
        buildTree();
        buildCodes();
    }
}
