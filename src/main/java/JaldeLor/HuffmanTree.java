package JaldeLor;

/**
 * A deflate Huffman code (RFC 1951) built from symbol frequencies, with code lengths limited to
 * maxLength. Also run-length encodes its code lengths with a CodeLengthTree.
 */
class HuffmanTree
{
    int[] frequencies;
    int[] lengths;
    /**
     * Canonical codes, stored bit-reversed because the writer sends the lowest bit first.
     */
    int[] codes;
    int maxLength;
    /**
     * Lowest code count the block header may give: 257 for a literal/length alphabet, which always
     * holds the end-of-block code 256, and 1 otherwise.
     */
    int minCodes;
    BitWriter writer;

    public HuffmanTree(int codes, int maxLength)
    {
        this.frequencies = new int[codes];
        this.lengths = new int[codes];
        this.codes = new int[codes];
        this.maxLength = maxLength;
        this.minCodes = codes > 257 ? 257 : 1;
    }

    /**
     * Computes the code lengths from the frequencies. At least two symbols get a code, so that
     * the code is complete even when one symbol or none is used.
     */
    public void buildTree()
    {
        int n = frequencies.length;
        int[] weights = new int[n];
        int used = 0;
        for (int i = 0; i < n; i++) {
            weights[i] = frequencies[i];
            lengths[i] = 0;
            if (weights[i] > 0) {
                used++;
            }
        }
        if (used < 2) {
            for (int i = 0; i < n && used < 2; i++) {
                if (weights[i] == 0) {
                    weights[i] = 1;
                    used++;
                }
            }
        }
        // Halving the weights flattens the tree, so repeat until the longest code fits.
        while (!computeLengths(weights)) {
            for (int i = 0; i < n; i++) {
                if (weights[i] > 0) {
                    weights[i] = (weights[i] + 1) / 2;
                }
            }
        }
    }

    /**
     * Builds a Huffman tree over the symbols with non-zero weight and stores each leaf's depth in
     * lengths. Returns false when a depth exceeds maxLength.
     */
    private boolean computeLengths(int[] weights)
    {
        int n = weights.length;
        long[] nodeWeight = new long[2 * n];
        int[] parent = new int[2 * n];
        boolean[] active = new boolean[2 * n];
        int nodes = 0;
        int[] leafNode = new int[n];
        for (int i = 0; i < n; i++) {
            leafNode[i] = -1;
            if (weights[i] > 0) {
                leafNode[i] = nodes;
                nodeWeight[nodes] = weights[i];
                parent[nodes] = -1;
                active[nodes] = true;
                nodes++;
            }
        }
        int remaining = nodes;
        while (remaining > 1) {
            int a = -1, b = -1;
            for (int k = 0; k < nodes; k++) {
                if (!active[k]) {
                    continue;
                }
                if (a < 0 || nodeWeight[k] < nodeWeight[a]) {
                    b = a;
                    a = k;
                }
                else if (b < 0 || nodeWeight[k] < nodeWeight[b]) {
                    b = k;
                }
            }
            active[a] = false;
            active[b] = false;
            nodeWeight[nodes] = nodeWeight[a] + nodeWeight[b];
            parent[nodes] = -1;
            active[nodes] = true;
            parent[a] = nodes;
            parent[b] = nodes;
            nodes++;
            remaining--;
        }
        boolean fits = true;
        for (int i = 0; i < n; i++) {
            int depth = 0;
            if (leafNode[i] >= 0) {
                for (int k = leafNode[i]; parent[k] >= 0; k = parent[k]) {
                    depth++;
                }
            }
            lengths[i] = depth;
            if (depth > maxLength) {
                fits = false;
            }
        }
        return fits;
    }

    /**
     * Assigns the canonical codes of RFC 1951 section 3.2.2 to the code lengths.
     */
    public void buildCodes()
    {
        int[] lengthCount = new int[maxLength + 1];
        for (int i = 0; i < lengths.length; i++) {
            lengthCount[lengths[i]]++;
        }
        lengthCount[0] = 0;
        int[] nextCode = new int[maxLength + 2];
        int code = 0;
        for (int bits = 1; bits <= maxLength; bits++) {
            code = (code + lengthCount[bits - 1]) << 1;
            nextCode[bits] = code;
        }
        for (int i = 0; i < lengths.length; i++) {
            int len = lengths[i];
            codes[i] = 0;
            if (len != 0) {
                codes[i] = reverse(nextCode[len]++, len);
            }
        }
    }

    private static int reverse(int value, int bits)
    {
        int r = 0;
        for (int i = 0; i < bits; i++) {
            r = (r << 1) | (value & 1);
            value >>>= 1;
        }
        return r;
    }

    /**
     * Number of codes the block header announces: up to the last one with a length, and at least
     * minCodes.
     */
    public int getCodeCount()
    {
        int count = lengths.length;
        while (count > minCodes && lengths[count - 1] == 0) {
            count--;
        }
        return count;
    }

    /**
     * Adds the code length symbols that writeTree will send to the code length tree's
     * frequencies.
     */
    public void countCodeLengths(CodeLengthTree tree)
    {
        encodeLengths(tree, null);
    }

    /**
     * Sends the code lengths with the code length tree's codes.
     */
    public void writeTree(BitWriter out, CodeLengthTree tree)
    {
        tree.setWriter(out);
        encodeLengths(tree, out);
    }

    /**
     * Run-length encodes lengths[0..getCodeCount()): 16 repeats the previous length 3 to 6 times,
     * 17 gives 3 to 10 zeros and 18 gives 11 to 138 zeros. Counts the symbols when out is null,
     * otherwise writes them.
     */
    private void encodeLengths(CodeLengthTree tree, BitWriter out)
    {
        int n = getCodeCount();
        int i = 0;
        while (i < n) {
            int len = lengths[i];
            int run = 1;
            while (i + run < n && lengths[i + run] == len) {
                run++;
            }
            i += run;
            if (len == 0) {
                while (run >= 11) {
                    int k = Math.min(run, 138);
                    emit(tree, out, 18, k - 11, 7);
                    run -= k;
                }
                if (run >= 3) {
                    emit(tree, out, 17, run - 3, 3);
                    run = 0;
                }
            }
            else {
                emit(tree, out, len, 0, 0);
                run--;
                while (run >= 3) {
                    int k = Math.min(run, 6);
                    emit(tree, out, 16, k - 3, 2);
                    run -= k;
                }
            }
            for (; run > 0; run--) {
                emit(tree, out, len, 0, 0);
            }
        }
    }

    private static void emit(CodeLengthTree tree, BitWriter out, int symbol, int extra, int extraBits)
    {
        if (out == null) {
            tree.frequencies[symbol]++;
        }
        else {
            tree.writeSymbol(symbol);
            out.writeBits(extra, extraBits);
        }
    }

    public void setWriter(BitWriter writer)
    {
        this.writer = writer;
    }

    /**
     * Writes the code of a symbol to the writer given to setWriter.
     */
    public void writeSymbol(int symbol)
    {
        writer.writeBits(codes[symbol], lengths[symbol]);
    }
}
