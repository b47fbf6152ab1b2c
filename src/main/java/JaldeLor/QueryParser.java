/*
 * A recursive-descent parser over a TokenReader. parse picks a statement parser by the first
 * keyword. The four statement parsers share parseTable for the table, parseOr, parseAnd and
 * parseCondition for WHERE, and parseExpression for values and columns. While reading, every
 * column reference and parameter is collected into the refs and placeholders fields. Only after
 * the whole statement is read does parse bind the references to the table and hand the parameters,
 * in text order, to the statement.
 */
package JaldeLor;

import java.sql.Types;
import java.util.Vector;

/**
 * Parses one SQL statement (SELECT, INSERT, UPDATE, DELETE) into a QueryStatement. Keywords are
 * case-insensitive; names may be quoted with [ ], " " or backquotes.
 */
class QueryParser {
  /**
   * isName rejects these words, so a column or alias spelled like one must be quoted. This list is
   * also what keeps FROM or WHERE from being taken as a bare alias.
   */
  private static final String[] RESERVED = {"SELECT", "FROM", "WHERE", "AND", "OR", "NOT", "IN", "LIKE", "IS",
      "NULL", "TRUE", "FALSE", "AS", "TOP", "LIMIT", "DISTINCT", "INSERT", "INTO", "VALUES", "UPDATE", "SET",
      "DELETE", "ORDER", "GROUP", "BY", "HAVING", "JOIN", "ON"};
  /**
   * isComparison compares these against the whole value of one symbol token.
   */
  private static final String[] COMPARISONS = {"=", "!=", "<>", "<", "<=", ">", ">="};

  private TokenReader reader;
  /**
   * Collects every column reference parseExpression creates, including those inside function
   * arguments and WHERE, so each can be bound once the table is known.
   */
  private Vector<PropertyRef> refs = new Vector<PropertyRef>();
  /**
   * Holds parameter constants in the order they occur in the text.
   */
  private Vector<Constant> placeholders = new Vector<Constant>();

  QueryParser(String sql) {
    reader = new TokenReader(sql);
  }

  QueryStatement parse() throws SqlException {
    TokenReader.Token t = reader.peek();
    QueryStatement statement;
    if (t.is("SELECT"))
      statement = parseSelect();
    else if (t.is("INSERT"))
      statement = parseInsert();
    else if (t.is("UPDATE"))
      statement = parseUpdate();
    else if (t.is("DELETE"))
      statement = parseDelete();
    else
      throw reader.error(t, "SELECT, INSERT, UPDATE or DELETE expected");
    // An optional trailing semicolon is allowed; any token after it is an error.
    if (reader.peek().is(";"))
      reader.nextToken();
    if (!reader.isAtEnd())
      throw reader.error(reader.peek(), "end of statement expected");
    // Binding waits until here because the select list is read before FROM names the table. For
    // SELECT c.name FROM Customers c, the reference "c.name" has qualifier "c", which matches the
    // alias, so it becomes "name".
    for (int i = 0; i < refs.size(); i++)
      refs.get(i).bind(statement.getEntity());
    for (int i = 0; i < placeholders.size(); i++)
      statement.addPlaceholder(placeholders.get(i));
    return statement;
  }

  private QueryStatement parseSelect() throws SqlException {
    QueryStatement s = new QueryStatement(OperationType.SELECT);
    reader.expect("SELECT");
    // DISTINCT must come before TOP. TOP here and LIMIT further down both set the limit, so when
    // both are given, LIMIT wins.
    if (accept("DISTINCT"))
      s.setDistinct(true);
    if (accept("TOP"))
      s.setLimit(readCount());
    do {
      if (accept("*")) {
        s.getColumns().add(new AllColumns());
      }
      else {
        Expression e = parseExpression();
        // A bare alias must be a name, so a following keyword such as FROM ends the item instead
        // of becoming its alias.
        if (accept("AS"))
          e.setAlias(readName());
        else if (isName(reader.peek()))
          e.setAlias(readName());
        s.getColumns().add(e);
      }
    } while (accept(","));
    // FROM is optional (SELECT 1 parses), and JOIN is read only after it.
    if (accept("FROM")) {
      s.setEntity(parseTable());
      while (accept("JOIN"))
        s.getJoins().add(parseJoin());
    }
    if (accept("WHERE"))
      s.setFilter(parseOr());
    if (accept("LIMIT"))
      s.setLimit(readCount());
    return s;
  }

  private QueryStatement parseInsert() throws SqlException {
    QueryStatement s = new QueryStatement(OperationType.INSERT);
    reader.expect("INSERT");
    reader.expect("INTO");
    s.setEntity(parseTable());
    reader.expect("(");
    do {
      s.getColumns().add(parseColumn());
    } while (accept(","));
    reader.expect(")");
    reader.expect("VALUES");
    reader.expect("(");
    do {
      s.getValues().add(parseExpression());
    } while (accept(","));
    // The closing token is taken before expect consumes it, so a count mismatch is reported at the
    // ")".
    TokenReader.Token close = reader.peek();
    reader.expect(")");
    // For example, INSERT INTO t (a, b) VALUES (1) fails with "2 columns but 1 values given".
    if (s.getValues().size() != s.getColumns().size())
      throw reader.error(close, s.getColumns().size() + " columns but " + s.getValues().size() + " values given");
    return s;
  }

  private QueryStatement parseUpdate() throws SqlException {
    QueryStatement s = new QueryStatement(OperationType.UPDATE);
    reader.expect("UPDATE");
    s.setEntity(parseTable());
    reader.expect("SET");
    // Columns and values fill two parallel vectors: index i of each is one assignment, the same
    // layout INSERT uses.
    do {
      s.getColumns().add(parseColumn());
      reader.expect("=");
      s.getValues().add(parseExpression());
    } while (accept(","));
    if (accept("WHERE"))
      s.setFilter(parseOr());
    return s;
  }

  private QueryStatement parseDelete() throws SqlException {
    QueryStatement s = new QueryStatement(OperationType.DELETE);
    reader.expect("DELETE");
    reader.expect("FROM");
    s.setEntity(parseTable());
    if (accept("WHERE"))
      s.setFilter(parseOr());
    return s;
  }

  /** [catalog.][schema.]table [[AS] alias] */
  private EntitySet parseTable() throws SqlException {
    Vector<String> parts = new Vector<String>();
    do {
      parts.add(readName());
    } while (accept("."));
    // Parts are counted after all are read, so this error points at the token after the name.
    if (parts.size() > 3)
      throw reader.error(reader.peek(), "table name has more than three parts");
    String alias = null;
    if (accept("AS"))
      alias = readName();
    else if (isName(reader.peek()))
      alias = readName();
    int n = parts.size();
    // Parts map from the right: a.b.c gives catalog a, schema b, table c; b.c gives schema b,
    // table c.
    return new EntitySet(n > 2 ? parts.get(n - 3) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1), alias);
  }

  /** JOIN alias IN path, kept as written with the alias as its name. */
  private SelectItem parseJoin() throws SqlException {
    String alias = readName();
    reader.expect("IN");
    // The path is built from names only and never becomes a PropertyRef, so it is not bound to the
    // table. JOIN t IN c.tags is kept as that text with the name "t".
    StringBuilder path = new StringBuilder(readName());
    while (accept("."))
      path.append('.').append(readName());
    return new SelectItem("JOIN " + alias + " IN " + path, alias);
  }

  private FilterSource parseOr() throws SqlException {
    FilterSource f = parseAnd();
    // OR calls parseAnd for each side, so AND binds tighter. Both levels are left-associative: a
    // OR b AND c gives OR(a, AND(b, c)), and a OR b OR c gives OR(OR(a, b), c).
    while (accept("OR"))
      f = new FilterSource("OR", f, parseAnd());
    return f;
  }

  private FilterSource parseAnd() throws SqlException {
    FilterSource f = parseCondition();
    while (accept("AND"))
      f = new FilterSource("AND", f, parseCondition());
    return f;
  }

  private FilterSource parseCondition() throws SqlException {
    // A "(" at the start of a condition always opens a group that restarts at OR level, so a
    // condition's left side cannot itself begin with a parenthesis.
    if (accept("(")) {
      FilterSource f = parseOr();
      reader.expect(")");
      return f;
    }
    Expression left = parseExpression();
    ExpressionList<Argument> rights = new ExpressionList<Argument>();
    TokenReader.Token t = reader.nextToken();
    String op;
    // The symbol-type check stops a word token from matching a comparison.
    if (t.type == TokenReader.SYMBOL && isComparison(t.value)) {
      op = t.value;
      rights.add(parseExpression());
    }
    else if (t.is("LIKE")) {
      op = "LIKE";
      rights.add(parseExpression());
    }
    else if (t.is("IN")) {
      op = "IN";
      reader.expect("(");
      do {
        rights.add(parseExpression());
      } while (accept(","));
      reader.expect(")");
    }
    else if (t.is("IS")) {
      // IS NULL and IS NOT NULL both use a NULL constant on the right; the operator text carries
      // the NOT.
      op = accept("NOT") ? "IS NOT" : "IS";
      TokenReader.Token n = reader.nextToken();
      if (!n.is("NULL"))
        throw reader.error(n, "NULL expected");
      rights.add(new Constant("NULL", Types.NULL, null));
    }
    else
      throw reader.error(t, "comparison operator expected");
    return new ComparisonFilter(left, op, rights);
  }

  /** A literal, a parameter, a column path or a function call. */
  private Expression parseExpression() throws SqlException {
    TokenReader.Token t = reader.nextToken();
    if (t.type == TokenReader.STRING)
      return new Constant(t.value, Types.VARCHAR, t.value);
    if (t.type == TokenReader.NUMBER)
      return number(t.value);
    // A minus is folded only when a number follows it, giving one constant such as "-5"; "-"
    // before a name is an error.
    if (t.is("-") && reader.peek().type == TokenReader.NUMBER)
      return number("-" + reader.nextToken().value);
    if (t.type == TokenReader.PARAMETER) {
      Constant c = new Constant(t.value);
      placeholders.add(c);
      return c;
    }
    if (t.is("NULL"))
      return new Constant("NULL", Types.NULL, null);
    if (t.is("TRUE") || t.is("FALSE"))
      return new Constant(t.value.toLowerCase(), Types.BOOLEAN, Boolean.valueOf(t.is("TRUE")));
    if (!isName(t))
      throw reader.error(t, "column, value or function expected");
    StringBuilder path = new StringBuilder(t.value);
    while (accept("."))
      path.append('.').append(readName());
    // A path followed by "(" is a function call that keeps its full dotted name, as in udf.f(x).
    if (accept("("))
      return new FunctionCall(path.toString(), parseArguments());
    // The qualifier is the first part only when the path has more: "c.address.street" gets "c",
    // while "name" gets null.
    PropertyRef ref = new PropertyRef(path.toString(), path.length() > t.value.length() ? t.value : null);
    refs.add(ref);
    return ref;
  }

  private ExpressionList<Argument> parseArguments() throws SqlException {
    ExpressionList<Argument> args = new ExpressionList<Argument>();
    if (accept(")"))
      return args;
    do {
      if (accept("*"))
        args.add(new AllColumns());
      else
        args.add(parseExpression());
    } while (accept(","));
    reader.expect(")");
    return args;
  }

  private PropertyRef parseColumn() throws SqlException {
    TokenReader.Token t = reader.peek();
    Expression e = parseExpression();
    if (!(e instanceof PropertyRef))
      throw reader.error(t, "column name expected");
    return (PropertyRef)e;
  }

  private static Constant number(String text) {
    // Text with no dot or exponent tries int, then long. For example, "3000000000" overflows int
    // and becomes BIGINT, and anything too large for long falls through to DOUBLE, as "1e3" does
    // directly.
    if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
      try {
        return new Constant(text, Types.INTEGER, Integer.valueOf(text));
      }
      catch (NumberFormatException ex) {
        // too large for an int
      }
      try {
        return new Constant(text, Types.BIGINT, Long.valueOf(text));
      }
      catch (NumberFormatException ex) {
        // too large for a long
      }
    }
    return new Constant(text, Types.DOUBLE, Double.valueOf(text));
  }

  private static boolean isComparison(String op) {
    for (int i = 0; i < COMPARISONS.length; i++) {
      if (COMPARISONS[i].equals(op))
        return true;
    }
    return false;
  }

  private int readCount() throws SqlException {
    TokenReader.Token t = reader.nextToken();
    // At most nine digits keeps parseInt from overflowing: the largest accepted count is
    // 999999999.
    if (t.type != TokenReader.NUMBER || !t.value.matches("[0-9]{1,9}"))
      throw reader.error(t, "row count expected");
    return Integer.parseInt(t.value);
  }

  private String readName() throws SqlException {
    TokenReader.Token t = reader.nextToken();
    if (!isName(t))
      throw reader.error(t, "name expected");
    return t.value;
  }

  /** A quoted name, or a word that is not a keyword. */
  private static boolean isName(TokenReader.Token t) {
    // A quoted name is accepted even when it spells a keyword.
    if (t.type == TokenReader.QUOTED_NAME)
      return true;
    if (t.type != TokenReader.WORD)
      return false;
    for (int i = 0; i < RESERVED.length; i++) {
      if (t.value.equalsIgnoreCase(RESERVED[i]))
        return false;
    }
    return true;
  }

  private boolean accept(String text) throws SqlException {
    // The token is consumed only when it matches; otherwise the reader is left where it was.
    if (reader.peek().is(text)) {
      reader.nextToken();
      return true;
    }
    return false;
  }
}
