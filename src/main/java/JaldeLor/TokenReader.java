package JaldeLor;

/**
 * Splits SQL text into tokens: words, quoted names ([a], "a", `a`), string literals ('it''s'),
 * numbers, parameters (@x) and symbols. A token's value is its text unquoted.
 */
class TokenReader {
  static final int END = 0;
  static final int WORD = 1;
  static final int QUOTED_NAME = 2;
  static final int STRING = 3;
  static final int NUMBER = 4;
  static final int PARAMETER = 5;
  static final int SYMBOL = 6;

  /** One token: its kind, its unquoted text (null at the end) and where it starts. */
  static class Token {
    public int type;
    public String value;
    public int position;

    Token(int type, String value, int position) {
      this.type = type;
      this.value = value;
      this.position = position;
    }

    /** True for a word or symbol with this text, ignoring case; quoted names and literals never match. */
    boolean is(String text) {
      return (type == WORD || type == SYMBOL) && value.equalsIgnoreCase(text);
    }
  }

  private String text;
  private int pos;
  private Token peeked;

  TokenReader(String text) {
    this.text = (text == null) ? "" : text;
  }

  Token peek() throws SqlException {
    if (peeked == null)
      peeked = read();
    return peeked;
  }

  Token nextToken() throws SqlException {
    Token t = peek();
    peeked = null;
    return t;
  }

  void expect(String expected) throws SqlException {
    Token t = nextToken();
    if (!t.is(expected))
      throw error(t, "'" + expected + "' expected");
  }

  boolean isAtEnd() throws SqlException {
    return peek().type == END;
  }

  /** A syntax error at the token, naming what was found there. */
  SqlException error(Token t, String message) {
    String found = (t.type == END) ? "the end of the statement" : "'" + t.value + "' at position " + (t.position + 1);
    return new SqlException(SqlError.SYNTAX_ERROR, "Syntax error near " + found + ": " + message + ".");
  }

  private Token read() throws SqlException {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
      pos++;
    int start = pos;
    if (pos >= text.length())
      return new Token(END, null, start);
    char c = text.charAt(pos);
    if (c == '\'')
      return new Token(STRING, readQuoted('\'', '\''), start);
    if (c == '"' || c == '`')
      return new Token(QUOTED_NAME, readQuoted(c, c), start);
    if (c == '[')
      return new Token(QUOTED_NAME, readQuoted('[', ']'), start);
    if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))))
      return new Token(NUMBER, readNumber(), start);
    if (c == '@' || Character.isLetter(c) || c == '_') {
      pos++;
      while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '$'))
        pos++;
      if (c == '@' && pos == start + 1)
        throw error(new Token(SYMBOL, "@", start), "parameter name expected");
      return new Token(c == '@' ? PARAMETER : WORD, text.substring(start, pos), start);
    }
    String two = (pos + 1 < text.length()) ? text.substring(pos, pos + 2) : "";
    if (two.equals("<=") || two.equals(">=") || two.equals("<>") || two.equals("!=")) {
      pos += 2;
      return new Token(SYMBOL, two, start);
    }
    if ("=<>(),.*+-/;".indexOf(c) >= 0) {
      pos++;
      return new Token(SYMBOL, String.valueOf(c), start);
    }
    throw error(new Token(SYMBOL, String.valueOf(c), start), "unexpected character");
  }

  /** Reads text up to the closing quote; a doubled closing quote stands for itself. */
  private String readQuoted(char open, char close) throws SqlException {
    int start = pos++;
    StringBuilder sb = new StringBuilder();
    while (pos < text.length()) {
      char c = text.charAt(pos++);
      if (c == close) {
        if (pos < text.length() && text.charAt(pos) == close) {
          sb.append(close);
          pos++;
        }
        else
          return sb.toString();
      }
      else
        sb.append(c);
    }
    throw error(new Token(SYMBOL, String.valueOf(open), start), "closing " + close + " missing");
  }

  private String readNumber() {
    int start = pos;
    while (pos < text.length() && Character.isDigit(text.charAt(pos)))
      pos++;
    if (pos < text.length() && text.charAt(pos) == '.') {
      pos++;
      while (pos < text.length() && Character.isDigit(text.charAt(pos)))
        pos++;
    }
    if (pos + 1 < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
      int p = pos + 1;
      if (text.charAt(p) == '+' || text.charAt(p) == '-')
        p++;
      if (p < text.length() && Character.isDigit(text.charAt(p))) {
        pos = p;
        while (pos < text.length() && Character.isDigit(text.charAt(pos)))
          pos++;
      }
    }
    return text.substring(start, pos);
  }
}
