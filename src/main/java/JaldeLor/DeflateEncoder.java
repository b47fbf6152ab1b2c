/*
 * Collects LZ77 output (literal bytes and length/distance matches) in parallel buffers while
 * counting symbol frequencies, then writes it as one dynamic-Huffman DEFLATE block. addLiteral and
 * addMatch fill literals and distances and bump the literal and distance tree frequencies.
 * writeBlock builds the three Huffman trees from those counts, writes the block header and the
 * code-length tables, then replays the buffer as codes plus extra bits. writeBlock leaves the
 * buffers and frequencies as they are, so reset must run before the next block is collected.
 */
package JaldeLor;

public class DeflateEncoder 
{
    /**
     * Permutation in which RFC 1951 sends the 3-bit lengths of the code-length alphabet;
     * writeBlock indexes it both to trim trailing zeros and to write the lengths.
     */
    byte[] codeLengthOrder = new byte[19];

    HuffmanTree literalTree;
    HuffmanTree distanceTree;
    CodeLengthTree codeLengthTree;

    /**
     * Parallel buffers with one entry per reported item. A distance of 0 marks a literal byte;
     * otherwise the byte holds length-3 and the short holds the match distance. A distance of
     * 32768 wraps to a negative short, which writeBlock undoes with & 0xffff.
     */
    byte[] literals;
    short[] distances;
    /**
     * Number of filled buffer entries, from 0 to 16384.
     */
    int count;

    public DeflateEncoder() {
      codeLengthOrder[0]  = 16; codeLengthOrder[1]  = 17;
      codeLengthOrder[2]  = 18; codeLengthOrder[3]  = 0;
      codeLengthOrder[4]  = 8;  codeLengthOrder[5]  = 7;
      codeLengthOrder[6]  = 9;  codeLengthOrder[7]  = 6;
      codeLengthOrder[8]  = 10; codeLengthOrder[9]  = 5;
      codeLengthOrder[10] = 11; codeLengthOrder[11] = 4;
      codeLengthOrder[12] = 12; codeLengthOrder[13] = 3;
      codeLengthOrder[14] = 13; codeLengthOrder[15] = 2;
      codeLengthOrder[16] = 14; codeLengthOrder[17] = 1;
      codeLengthOrder[18] = 15;

      // 286 literal/length symbols and 30 distance symbols with codes of at most 15 bits; 19
      // code-length symbols of at most 7 bits, the DEFLATE limits.
      literalTree = new HuffmanTree( 286, 15 );
      distanceTree = new HuffmanTree( 30, 15 );
      codeLengthTree = new CodeLengthTree( 19, 7 );

      // The buffer size caps a block at 16384 items; the add methods return true when that limit
      // is reached.
      literals = new byte[16384];
      distances = new short[16384];
      count = 0;
    }

    // clears all tables and collections
    public void reset()
    {
      literalTree = new HuffmanTree( 286, 15 );
      distanceTree = new HuffmanTree( 30, 15 );
      codeLengthTree = new CodeLengthTree( 19, 7 );

      for( int i = 0; i < 16384; i++ ) {
        literals[i] = 0;
        distances[i] = 0;
      }

      count = 0;
    }
    
    // Returns the symbol in the length alphabet
    // of the specified match length implementing RFC 1951
    private int lengthCode(int l) {
        // l is the match length minus 3 (0..255). 255 (length 258) has its own symbol; other
        // values are halved until below 8, adding 4 symbols per halving. For example, l=10 halves
        // once to r=261, l=5, giving symbol 266.
        if (l == 255) {
            return 285;
        }

        int r = 257;
        while (l >= 8) {
            r += 4;
            l >>= 1;
        }
        return r + l;
    }

    // Returns the symbol in the distance alphabet
    // of the specified match distance implementing RFC 1951
    private int distanceCode(int d)
    {
        // Works on distance-1, so distances 1..4 map to symbols 0..3, and each step strips bits
        // while adding the symbols they cover. For example, distance 5 gives d=4, which is >3, so
        // r=2, d=2 and the symbol is 4. Distance 600 gives d=599, which is >511, so r=16, d=2 and
        // the symbol is 18.
        d--;
        int r = 0;

        if( d > 511 ) {
          r += 16;
          d >>= 8;
        }

        if( d > 31 ) {
          r += 8;
          d >>= 4;
        }

        if( d > 7 ) {
          r += 4;
          d >>= 2;
        }

        if( d > 3 ) {
          r += 2;
          d >>= 1;
        }

        return r + d;
    }

    // Reports a literal to the block.
    public boolean addLiteral(int b)
    {
      // Precondition: count < 16384, or the store goes out of bounds. A true return tells the
      // caller the block is full. b is stored truncated to a byte, so it should be 0..255.
      this.literals[count] = (byte) b;
      this.distances[count] = 0;
      count++;
      this.literalTree.frequencies[b]++;

      return count == 16384;
    }

    // Reports a match to the block.
    public boolean addMatch( int length, int distance )
    {
      // length must be 3..258 so that length-3 fits an unsigned byte, and distance must be
      // 1..32768 and nonzero so the entry is not read back as a literal.
      this.literals[count] = (byte) ( length - 3 );
      this.distances[count] = (short) distance;
      count++;
      this.literalTree.frequencies[lengthCode( length - 3 )]++;
      this.distanceTree.frequencies[distanceCode( distance )]++;

      return count == 16384;
    }

    // Writes the block to the bitstream.
    public void writeBlock(BitWriter writer, boolean isFinal) throws IOFailure
    {
    	int hclen;               // hclen + 4
    	int i;

        // Counts one end-of-block symbol so that symbol 256 gets a code; it is written after the
        // data.
        this.literalTree.frequencies[256]++;

        // Each tree must be built, then given codes, before its lengths are counted into
        // codeLengthTree, which is built last from both trees' counts.
        this.literalTree.buildTree();
        this.distanceTree.buildTree();

        this.literalTree.buildCodes();
        this.distanceTree.buildCodes();

        this.literalTree.countCodeLengths( codeLengthTree );
        this.distanceTree.countCodeLengths( codeLengthTree );

        this.codeLengthTree.build();

        // Finds the last nonzero entry in transmission order. Scanning down from 18, the first
        // nonzero index i sets hclen to i+1, which ends the loop. At least 4 entries are always
        // sent.
        hclen = 4;      // Minimum number of code length codes

        for( i = 18; i > hclen; i-- ) {
          if( this.codeLengthTree.lengths[codeLengthOrder[i]] != 0 ) {
            hclen = i + 1;
          }
        }

        // Write block header

        writer.writeBits( isFinal ? 1 : 0, 1 );
        // Header per RFC 1951: the BFINAL bit written just above, BTYPE 2 (dynamic Huffman), then
        // HLIT, HDIST and HCLEN as counts minus their minimums 257, 1 and 4.
        writer.writeBits( 2, 2 );
        writer.writeBits( this.literalTree.getCodeCount() - 257, 5 );
        writer.writeBits( this.distanceTree.getCodeCount() - 1, 5);
        writer.writeBits( hclen - 4, 4 );

        // Write tree of trees

        for( i = 0; i < hclen; i++ ) {
          // One 3-bit length per code-length symbol, in codeLengthOrder up to hclen.
          writer.writeBits( codeLengthTree.lengths[codeLengthOrder[i]], 3 );
        }

        // Write tree of literals and tree of distances

        this.literalTree.writeTree( writer, codeLengthTree );
        this.distanceTree.writeTree( writer, codeLengthTree );

        // writeSymbol needs the writer set first.
        this.literalTree.setWriter( writer );
        this.distanceTree.setWriter( writer );

        // Write data

        for( i = 0; i < this.count; i++ ) {
          if( this.distances[i] == 0 ) {
            // Bytes are stored signed; & 0xff restores 0..255.
            this.literalTree.writeSymbol( literals[i] & 0xff );
          }
          else {
            int l = literals[i] & 0xff;
            int d = distances[i] & 0xffff;

            int lengthSymbol = this.lengthCode( l );
            int distanceSymbol = this.distanceCode( d );

            this.literalTree.writeSymbol( lengthSymbol );

            // Symbols 261..284 carry (symbol-261)/4 extra bits, taken from the low bits of
            // length-3. For example, l=10 gives symbol 266 with 1 extra bit whose value is 10&1=0.
            if( lengthSymbol >= 261 && lengthSymbol <= 284 ) {
              int extraBits = (lengthSymbol - 261) / 4;
              writer.writeBits( l & ( (1 << extraBits) - 1) , extraBits );
            }

            this.distanceTree.writeSymbol( distanceSymbol );

            // Distance symbols from 4 upward carry (symbol-2)/2 extra bits taken from distance-1.
            // For example, distance 6 gives symbol 4 with 1 bit whose value is 5&1=1.
            if( distanceSymbol >= 4 ) {
              int extraBits = (distanceSymbol - 2) / 2;
              writer.writeBits( (d - 1) & ( (1 << extraBits) - 1), extraBits );
            }
          }
        }

        // End-of-block symbol; count and frequencies are left unchanged.
        this.literalTree.writeSymbol( 256 );
    }
}
