/*
 * Parses SQL text with Query.parse and checks the resulting statement, filter and argument
 * objects. The tests cover select lists, literal types, WHERE tree shape and folding, and how
 * ParameterResolver reads values from a filter. They also cover row limits, INSERT/UPDATE/DELETE
 * contents, code 1064 syntax errors and replication filter matching. Each test parses fresh text,
 * so no state is shared between tests.
 */
package JaldeLor;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * The parser's rules that queries rest on: select lists, WHERE trees, the values the metadata
 * tables read from them, row limits, changes and syntax errors.
 */
class QueryParseTest {

  /**
   * Skips the Query wrapper when a test needs only the parsed statement.
   */
  private static QueryStatement parse(String sql) throws SqlException {
    return Query.parse(sql).getStatement();
  }

  @Test
  void selectListKeepsPathsAliasesAndFunctions() throws Exception {
    // One select list with a plain column, an AS alias, a bare alias, dotted and bracketed paths
    // and a table-qualified column. It also has function calls with and without aliases, a dotted
    // function name and COUNT(*).
    QueryStatement s = parse("select name, age AS years, address.street, [address.street] st, C.city, "
        + "UPPER(name) AS u, udf.tax(age), COUNT(*) FROM [testdb].[Customers] AS C");
    ExpressionList<Expression> cols = s.getColumns();
    // A column without an alias takes its own name as the alias.
    assertEquals("name", cols.get(0).getAlias());
    assertEquals("years", cols.get(1).getAlias());
    assertEquals("age", cols.get(1).getColumnName());
    assertEquals("address.street", cols.get(2).getName());
    assertEquals("address.street", cols.get(2).getAlias());
    // Brackets make "address.street" one name, the same as the unbracketed dotted path, and the
    // alias follows without AS.
    assertEquals("address.street", cols.get(3).getName());
    assertEquals("st", cols.get(3).getAlias());
    // a leading part naming the table alias is a qualifier, not a path
    assertEquals("city", cols.get(4).getName());
    assertSame(s.getEntity(), cols.get(4).getTable());
    FunctionCall upper = (FunctionCall)cols.get(5);
    assertEquals("UPPER", upper.getSimpleName());
    assertEquals("u", upper.getAlias());
    assertEquals("name", ((PropertyRef)upper.getArguments().get(0)).getName());
    // A dotted function name is kept whole, and with no alias it becomes the alias too.
    assertEquals("udf.tax", cols.get(6).getSimpleName());
    assertEquals("udf.tax", cols.get(6).getAlias());
    assertTrue(((FunctionCall)cols.get(7)).getArguments().get(0) instanceof AllColumns);
    // A * inside COUNT is only an AllColumns argument; it does not make the statement select-all.
    assertFalse(s.isSelectAll());
    EntitySet e = s.getEntity();
    // The brackets are stripped from schema and table names.
    assertEquals("testdb", e.getSchemaName());
    assertEquals("Customers", e.getName());
    assertEquals("C", e.getAlias());
    assertEquals("Customers", s.getTables().get(0).getName());

    // An unbracketed two-part name also splits into schema and table, and the alias may follow
    // without AS.
    TableSource all = Query.parse("SELECT * FROM testdb.Customers c").getSelect();
    assertTrue(all.isSelectAll());
    assertEquals("Customers", all.getTableName());
    assertEquals("c", all.getEntity().getAlias());
    assertNull(all.getFilter());

    // A lower-case function name keeps its case.
    FunctionCall count = (FunctionCall)parse("select count(*) as cnt from dummy").getColumns().get(0);
    assertEquals("cnt", count.getAlias());
    assertEquals("count", count.getSimpleName());
  }

  @Test
  void literalsHaveTheirSqlTypes() throws Exception {
    // A select without FROM still gives a TableSource, but its entity is null.
    Query q = Query.parse("SELECT LEAST(3, 2.5, -7) AS m, 'it''s', 3000000000, NULL, TRUE, @p");
    assertNotNull(q.getSelect());
    assertNull(q.getSelect().getEntity());
    List<Argument> args = ((FunctionCall)q.getStatement().getColumns().get(0)).getArguments();
    // 3 is INTEGER and 2.5 is DOUBLE; -7 keeps its sign in both its text and its Integer value.
    assertEquals(Types.INTEGER, ((Constant)args.get(0)).getSqlType());
    assertEquals(Types.DOUBLE, ((Constant)args.get(1)).getSqlType());
    assertEquals("-7", ((Constant)args.get(2)).getText());
    assertEquals(Integer.valueOf(-7), args.get(2).getValue().getObject());
    ExpressionList<Expression> cols = q.getStatement().getColumns();
    // The doubled quote in 'it''s' becomes one quote in the text.
    assertEquals("it's", ((Constant)cols.get(1)).getText());
    assertEquals(Types.VARCHAR, ((Constant)cols.get(1)).getSqlType());
    // 3000000000 is above Integer.MAX_VALUE (2147483647), so it is typed BIGINT.
    assertEquals(Types.BIGINT, ((Constant)cols.get(2)).getSqlType());
    assertEquals(ValueType.NULL, cols.get(3).getValue().getType());
    assertEquals(Types.NULL, ((Constant)cols.get(3)).getSqlType());
    assertEquals(Boolean.TRUE, cols.get(4).getValue().getObject());
    assertTrue(ParameterUtils.isParameter(cols.get(5)));
    // The placeholder keeps its @ in its name.
    assertEquals("@p", cols.get(5).getName());
  }

  @Test
  void whereTreeNestsAndUnderOrAndFoldsLiteralComparisons() throws Exception {
    // AND binds tighter than OR, so the tree is OR(AND(age > 30, city = 'Oslo'), name <> 'Ann').
    FilterSource f = parse("SELECT name FROM Customers WHERE age > 30 AND city = 'Oslo' OR name <> 'Ann'").getFilter();
    assertEquals("OR", f.getLogicalOperator());
    assertEquals("AND", f.getFirst().getLogicalOperator());
    ComparisonFilter gt = (ComparisonFilter)f.getFirst().getFirst();
    assertEquals("age", gt.getColumnName());
    assertEquals(">", gt.getOperator());
    assertEquals("<>", ((ComparisonFilter)f.getSecond()).getOperator());
    // A filter that reads columns cannot be folded, so its value is UNKNOWN rather than false.
    assertFalse(f.getValue().equals(false));
    assertEquals(ValueType.UNKNOWN, f.getValue().getType());

    // Parentheses around the whole condition add no node; the IN list becomes the right-hand list.
    ComparisonFilter in = (ComparisonFilter)parse("SELECT * FROM Customers WHERE (city IN ('Oslo', 'Rome'))").getFilter();
    assertEquals("IN", in.getOperator());
    assertEquals(2, in.getRightList().size());
    assertEquals("Rome", in.getRightList().get(1).getValue().asString(null));
    ComparisonFilter isNull = (ComparisonFilter)parse("SELECT * FROM t WHERE a IS NOT NULL").getFilter();
    // IS NOT NULL gives the two-word operator "IS NOT".
    assertEquals("IS NOT", isNull.getOperator());

    // Comparisons of literals alone fold to a constant true or false at parse time.
    assertTrue(parse("SELECT * FROM sys_tables WHERE 1=0").getFilter().getValue().equals(false));
    assertTrue(parse("SELECT * FROM sys_tables WHERE 'a' = 'a'").getFilter().getValue().equals(true));
  }

  @Test
  void resolverReadsEqualsAndLikeValuesThroughAndOnly() throws Exception {
    FilterSource f = parse("SELECT * FROM sys_tables WHERE TableName = 'my_t%' AND (SchemaName LIKE 'db%' AND NAME = @x)").getFilter();
    // an exact value is escaped so it reads as a pattern without wildcards
    String exact = ParameterResolver.findArgument(f, "tablename", true).getValue().asString(null);
    // Each _ and % gets a backslash, so 'my_t%' becomes my\_t\% and matches only itself as a
    // pattern.
    assertEquals("my\\_t\\%", exact);
    StringBuilder plain = new StringBuilder();
    // hasWildcards finds only escaped characters, returns false, and writes the unescaped text
    // into plain.
    assertFalse(StringUtils.hasWildcards(exact, plain));
    assertEquals("my_t%", plain.toString());
    // The column is matched ignoring case, and with false the raw value comes back unescaped.
    assertEquals("my_t%", ParameterResolver.findArgument(f, "TableName", false).getValue().asString(null));
    // LIKE values are also found inside nested parenthesised ANDs.
    assertEquals("db%", ParameterResolver.findArgument(f, "SchemaName", true).getValue().asString(null));
    Argument p = ParameterResolver.findArgument(f, "Name", false);
    assertTrue(ParameterUtils.isParameter(p));
    ParameterSet params = new ParameterSet();
    params.add(new Parameter("X", "v"));
    // The placeholder name @x finds the parameter added as "X".
    assertEquals("v", ParameterResolver.findParameter(params, ((Constant)p).getName()).getValue());
    // a request binds the values, so a placeholder then gives its value
    Query q = Query.parse("SELECT * FROM sys_options WHERE Name = @x");
    new Request(q, params);
    assertEquals("v", ((ComparisonFilter)q.getSelect().getFilter()).getRight().getValue().asString(null));
    // A column the filter never names gives null.
    assertNull(ParameterResolver.findArgument(f, "Other", false));

    FilterSource or = parse("SELECT * FROM sys_tables WHERE TableName = 'a' OR TableName = 'b'").getFilter();
    // Under OR no single value holds for the column, so the resolver returns null.
    assertNull(ParameterResolver.findArgument(or, "TableName", false));
    FilterSource in = parse("SELECT * FROM sys_tables WHERE TableType IN ('TABLE', 'VIEW')").getFilter();
    // For IN, findArguments gives every listed value, while findArgument gives null.
    assertEquals(2, ParameterResolver.findArguments(in, "TableType").length);
    assertNull(ParameterResolver.findArgument(in, "TableType", false));
    assertTrue(LikeMatcher.matches("Customers", StringUtils.likeToRegex("cust%")));
    // The LIKE pattern ignores case but must match from the start, so "MyCustomers" fails "cust%".
    assertFalse(LikeMatcher.matches("MyCustomers", StringUtils.likeToRegex("cust%")));
  }

  @Test
  void topAndLimitSetTheRowLimit() throws Exception {
    assertEquals(2, parse("SELECT TOP 2 name FROM Customers").getLimit());
    assertEquals(2, parse("SELECT name FROM Customers LIMIT 2").getLimit());
    // -1 marks that no row limit was given.
    assertEquals(-1, parse("SELECT name FROM Customers").getLimit());
  }

  @Test
  void changesCarryTheirColumnsValuesAndFilter() throws Exception {
    Query ins = Query.parse("INSERT INTO Customers (id, name, city, age) VALUES ('3', 'Cid', 'Oslo', 28)");
    assertEquals(OperationType.INSERT, ins.getOperation());
    assertNull(ins.getSelect());
    QueryStatement s = ins.getStatement();
    assertEquals("Customers", s.getTableName());
    assertEquals("age", s.getColumns().get(3).getName());
    // Columns and values line up by index, and the unquoted 28 becomes an Integer.
    assertEquals(Integer.valueOf(28), s.getValues().get(3).getValue().getObject());

    QueryStatement upd = parse("UPDATE Customers SET age = 29, city = 'Rome' WHERE id = '3'");
    assertEquals(OperationType.UPDATE, upd.getOperationType());
    assertEquals("city", upd.getColumns().get(1).getName());
    assertEquals("Rome", upd.getValues().get(1).getValue().asString(null));
    assertEquals("3", ParameterResolver.findArgument(upd.getFilter(), "id", false).getValue().asString(null));

    // Lower-case keywords and a trailing semicolon are both accepted.
    QueryStatement del = parse("delete from Customers where id = '3';");
    assertEquals(OperationType.DELETE, del.getOperationType());
    assertEquals("Customers", del.getTables().get(0).getName());
    assertEquals("id", ((ComparisonFilter)del.getFilter()).getColumnName());
  }

  @Test
  void syntaxErrorsCarryCode1064() {
    // The failing cases include missing parts, an unclosed quote, a misspelt keyword, a value
    // count that differs from the column count, trailing tokens, a non-numeric TOP and the empty
    // string.
    String[] bad = {"SELECT FROM t", "SELECT name FROM t WHERE", "SELECT 'open FROM t", "SELEC x",
        "INSERT INTO t (a) VALUES (1, 2)", "SELECT a FROM t WHERE a = 1 b", "SELECT TOP x a FROM t", ""};
    for (String sql : bad) {
      // The SQL text is passed as the message so a failure names its case.
      SqlException ex = assertThrows(SqlException.class, () -> Query.parse(sql), sql);
      assertEquals(1064, ex.getError().getCode(), sql);
      assertTrue(ex.getMessage().startsWith("Syntax error near "), ex.getMessage());
    }
  }

  @Test
  void replicationFilterMatchesSameQueryOrTable() throws Exception {
    // The filter matches any statement on the same table, whatever its case, column list or WHERE.
    // It matches neither another table nor unparsable text.
    ReplicationFilter rf = Query.parse("SELECT * FROM Customers").getReplicationFilter();
    assertTrue(rf.matches("select * from customers"));
    assertTrue(rf.matches("SELECT name FROM Customers WHERE age > 1"));
    assertFalse(rf.matches("SELECT * FROM Orders"));
    assertFalse(rf.matches("not sql"));
  }
}
