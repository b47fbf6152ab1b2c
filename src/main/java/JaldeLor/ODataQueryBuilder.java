/*
 * Turns parsed OData query options for one entity set into a SQL-like SELECT text and adds it to a
 * UrlBuilder as a POST to /json/query. buildQuery settles the table alias first, then builds the
 * select list, the source with joins, and the WHERE clause, so every column and filter path
 * carries the final alias. aliasMap and aliasReplacements accumulate across columns to detect
 * repeated names, and hasStarArgument carries a flag from buildAggregateArgs to the next
 * buildJsonMember call. setParameters and setJoins take effect only when called before buildQuery.
 */
package JaldeLor;

import java.sql.Types;
import java.util.Hashtable;

class ODataQueryBuilder
{
	private static final String starLiteral = "*";
	private static final String valueOpenLiteral = "VALUE {";
	
	/**
	 * Member name under which VALUE queries return the row count; getCountAlias exposes it.
	 */
	private final String countAlias = "CDATA_COUNT";
	
	/**
	 * Prefix for column, function argument and filter paths; buildQuery replaces it with the
	 * entity set's alias when that differs from its name.
	 */
	private String tableAlias = "C";
	
	private QueryOptions query;
	private EntitySet entitySet;
	private ExpressionList<SelectItem> joins;
	private MetadataProvider metadata;
	
	/**
	 * Set once the first filter joined by AND/OR is written, so later ones get a leading space.
	 */
	private boolean hasWhere = false;
	/**
	 * Set by buildAggregateArgs on a * argument and cleared by the next buildJsonMember call.
	 */
	private boolean hasStarArgument = false;
	
	/**
	 * aliasMap remembers names already selected so duplicates can be spotted. aliasReplacements
	 * records renamings: a duplicated column's original path maps to the name it is given in the
	 * query, and a stripped udf alias maps to its udf.-prefixed form.
	 */
	private Hashtable aliasMap = new Hashtable();
	private Hashtable aliasReplacements = new Hashtable();
	private ParameterSet parameters;
	
	private String entityName;
	private String namespace;
	
	/**
	 * qualified marks a dotted entity name; aliasSet marks an alias that differs from the name.
	 */
	private boolean qualified;
	private boolean aliasSet;
	
	ODataQueryBuilder(MetadataProvider metadata, QueryOptions query, EntitySet entitySet, String namespace){
		this.metadata = metadata;
		this.query = query;
		this.entitySet = entitySet;
		this.entityName = entitySet.getName();
		this.namespace = namespace;
	}
	
	String buildQuery() throws FunctionException {
		UrlBuilder builder = new UrlBuilder();
		StringBuilder source = null;
		String top = "";
		String selectList;
		

		// Build source
		if (entityName.contains(".")) {
			qualified = true;
			source = new StringBuilder();
		} else {
			source = new StringBuilder(tableAlias);
		}
		
		// Must run before buildSelectList so that column prefixes use the entity set alias.
		if(!StringUtils.areEqual(entitySet.getAlias(), entitySet.getName())){
			tableAlias = entitySet.getAlias();
			aliasSet = true;
		}
		
		selectList = (query.isSelectAll()? starLiteral : buildSelectList());
		// TOP n appears only when getTop is positive; otherwise the select list follows SELECT
		// directly.
		top = (query.getTop() > 0 ? ("TOP " + query.getTop() + " ") : "");

		if (qualified){
			if (aliasSet){
				source.append(entitySet.getAlias()).append(" IN ").append(entitySet.getName());
			}else{
				source.append(tableAlias).append(" IN ").append(entitySet.getName());
			}
			
		} else {
			// Example: unqualified entity Orders with alias O gives source "C AS O", so a query
			// reads "SELECT TOP 10 O[\"Id\"] FROM C AS O WHERE ...". Joins are appended only in
			// this branch.
			if(!StringUtils.areEqual(entitySet.getAlias(), entitySet.getName())){
				tableAlias = entitySet.getAlias();
				source.append(" AS ").append(tableAlias);
				
				if(joins != null){
					String joinItem = "";
					for(SelectItem join : joins){
						joinItem = join.getText();
						
						// Join text is prefixed with JOIN unless it already starts with it.
						if(!StringUtils.startsWith(joinItem, "JOIN", true))
							source.append(" JOIN ");
						else
							source.append(" ");
						
						source.append(joinItem);
					}
				}
			}
		}
		// Build query
		builder.add("/json/query", "SELECT " + top + selectList +
				" FROM " + source + buildWhere(), HttpMethod.POST);

		return builder.toString();
	}
	
	void setParameters(ParameterSet parameters){
		this.parameters = parameters;
	}
	
	Hashtable getAliasReplacements(){
		return aliasReplacements;
	}
	
	private String getLocalName(){
		return entityName.substring(entityName.indexOf(".") + 1);
	}
	
	/**
	 * Regular queries join one entry per column with ", ". A function call with neither a known
	 * category nor a udf. prefix, or an expression of any other kind, adds nothing.
	 */
	private String buildSelectList() throws FunctionException{
		StringBuilder builder = new StringBuilder();
		
		if (query.isValueQuery()) {
			/// Build VALUE query
			/// Add select columns
			/// SELECT VALUE {"column": C.column, "column2": C.column2, "<count alias>": count(1)}
			appendValueColumns(builder);
		} else {
			/// Build regular query
			/// Add select columns
			for(int i = 0; i < query.getColumns().size(); i++){
				Expression expression = ((QueryOptions.SelectColumn) query.getColumns().get(i)).getExpression();
				String expressionName = expression.getName();
				// A name containing a comma must carry its own alias and is bracketed as "[name]
				// AS alias".
				if(expressionName.contains(",")){
					String expressionAlias = expression.getAlias();
					if (StringUtils.areEqual(expressionName,expressionAlias)){
						throw ErrorFactory.create("500", "Expected alias name.");
					}
					if(builder.length() != 0)
						builder.append(", ");
					builder.append("[").append(expressionName).append("] AS ").append(expressionAlias);
				} else if(expression instanceof PropertyRef){
					appendColumn(builder, expression, expressionName);
				} else if(expression instanceof FunctionCall){
					FunctionCall call = (FunctionCall)expression;
					String fnName = call.getSimpleName();
					// The category is looked up by lower-cased name. udf. functions pass a null
					// category, so validateFunctionArgs checks none of their arguments.
					String type = (String) Strings.getFunctionCategories().get(fnName.toLowerCase());
					if(!StringUtils.isNullOrEmpty(type)){
						String fnString = buildFunction(call, type);
						if(builder.length() != 0)
							builder.append(", ");
						builder.append(fnString);
					} else if(StringUtils.startsWith(fnName, "udf.", true)){
						String fnString = buildFunction(call, null);
						if(builder.length() != 0)
							builder.append(", ");
						builder.append(fnString);
					}
				}
			}
		}
		
		return builder.toString();
	}
	
	private void appendColumn(StringBuilder builder, Expression expression, String expressionName) throws FunctionException{
		PropertyRef column = (PropertyRef)expression;
		
		if(column instanceof AliasedColumn){
			AliasedColumn aliasedColumn = (AliasedColumn)column;
			if(builder.length() != 0)
				builder.append(", ");
			builder.append(aliasedColumn.getSource()).append(" ")
			.append(aliasedColumn.getAlias());
		} else if(expression instanceof AllColumns)	{
			if(builder.length() != 0)
				builder.append(", ");
			builder.append(starLiteral);
		} else {
			/// Regular column, append to select list
			String path = expressionName;
			// An explicit alias is used only when it differs from the name; an alias containing
			// the path separator is rejected.
			String columnAlias = (StringUtils.areEqual(column.getName(), column.getAlias()) ? "" : " AS " + column.getAlias());
			if (columnAlias.contains(Strings.pathSeparator + "")){
				throw ErrorFactory.create("500", "Column aliases, cannot contain special characters like '.'");
			}
			
			// Nested path: if its last segment was already selected and no alias was given, the
			// path with its separators removed becomes the alias, so the two columns do not share
			// a name.
			if(path.contains(Strings.pathSeparator + "")){
				String localName = path.substring(path.lastIndexOf(Strings.pathSeparator + "") + 1);
				if (StringUtils.isNullOrEmpty(columnAlias) && aliasMap.containsKey(localName)){
					columnAlias = " AS " + StringUtils.replace(path, Strings.pathSeparator + "", "");
					aliasReplacements.put(path, StringUtils.replace(path, Strings.pathSeparator + "", ""));
				}
				aliasMap.put(localName, path);
				// Paths containing $ use bracket notation; for example, parts $meta and id give
				// C["$meta"]["id"]. Other paths go through Strings.normalizePath with "." and are
				// prefixed "alias.".
				if(path.contains("$")){
					path = bracketPath(path);
					path = tableAlias + path + columnAlias;
				}else{
					path = Strings.normalizePath(path, ".");
					path = tableAlias + "." + path + columnAlias;
				}
				
			}else{ 
				String tableName = "";
				// A column tied to a table that has its own alias uses that alias; otherwise the
				// entity alias is used.
				if (expression.getTable() != null){
					if(StringUtils.areEqual(expression.getTable().getName(), expression.getTable().getAlias())){
						tableName = tableAlias;
					}else{
						tableName = expression.getTable().getAlias();
					}
				}else{
					tableName = tableAlias;
				}
				
				// A plain name seen before gets " AS name_1". For example, Id selected twice
				// yields C["Id"] and C["Id"] AS Id_1.
				if (StringUtils.isNullOrEmpty(columnAlias) && aliasMap.containsKey(path)){
					columnAlias = " AS " + path + "_" + 1;
					aliasReplacements.put(path, path + "_" + 1);
				}
				aliasMap.put(path, columnAlias);
				// A column whose name matches a join alias is emitted bare, without the table
				// prefix.
				boolean foundJoinTable = false;
				if(joins != null){
					for(SelectItem item : joins){
						if (StringUtils.areEqual(item.getAlias(), path)){
							foundJoinTable = true;
							break;
						}
					}
				}
				
				if(!foundJoinTable)
					path = tableName + "[\"" + path + "\"]" + columnAlias;
				else
					path = path + columnAlias;
			}
			
			if(builder.length() != 0)
				builder.append(", ");
			builder.append(path);
		}
	}
	
	/**
	 * Output shape: VALUE {"a": sum(C.x), "b": C.y, "CDATA_COUNT": count(1)}. A separator is added
	 * whenever anything already follows "VALUE {".
	 */
	private void appendValueColumns(StringBuilder builder) throws FunctionException{
		StringBuilder valueBuilder = new StringBuilder(valueOpenLiteral);
		for(int i = 0; i < query.getColumns().size(); i++){
			Expression expression = ((QueryOptions.SelectColumn) query.getColumns().get(i)).getExpression();
			String expressionName = expression.getSimpleName();
			
			// Has column, add comma at start
			if(valueBuilder.length() > valueOpenLiteral.length())
				valueBuilder.append(", ");
				
			if(expression instanceof FunctionCall) {
				FunctionCall function = (FunctionCall)expression;
				String args = buildAggregateArgs(function);
				String column = buildJsonMember(expression, args);
				valueBuilder.append(column);
			} else if(expression instanceof PropertyRef){
				valueBuilder.append("\"" + expression.getAlias() + "\": ")
					.append(tableAlias).append(".").append(expressionName);
			}
		}
		
		// Add the count column
		Query countQuery = Query.parse(StringUtils.format("select count(*) as {0} from dummy", new String[]{countAlias}));
		// The count member is built by parsing a small "select count(*)" statement so it follows
		// the same path as user aggregates. The * yields argument 1 and sets hasStarArgument, so
		// no alias prefix is added.
		valueBuilder.append(", ").append(buildJsonMember(countQuery.getStatement().getColumns().get(0), 
				buildAggregateArgs((FunctionCall) countQuery.getStatement().getColumns().get(0))));
		
		// Add closing } of the value object
		valueBuilder.append("}");
		builder.append(valueBuilder);
	}
	
	/// Used for mapping nested path names to bracket notation
	/// ["Path1"]["Path2"]
	private String bracketPath(String path){
		// Split path by the separator and skip empty parts
		StringBuilder pathBuilder = new StringBuilder();
		// Blank segments, such as those from a leading separator, are dropped.
		for(String part : StringUtils.split(path, Strings.pathSeparator)){
			if(!StringUtils.isBlank(part))
				pathBuilder.append("[\"")
					.append(part)
					.append("\"]");
		}
		
		return pathBuilder.toString();
	}
	
	/**
	 * Emits name(arg, ...) AS alias; for example, upper over property Name with alias U gives
	 * upper(C.Name) AS U. A udf. prefix on the alias is stripped and recorded in both maps.
	 */
	private String buildFunction(FunctionCall function, String category) throws FunctionException{
		String fnName = function.getSimpleName();
		StringBuilder fnBuilder = new StringBuilder(fnName).append("(");
		String alias = function.getAlias();
		if(StringUtils.startsWith(alias, "udf.", true)){
			alias = alias.substring(alias.indexOf(".") + 1);
			aliasReplacements.put(alias, "udf." + alias);
			aliasMap.put(alias, "udf." + alias);
		}
		
		for(Argument argument : function.getArguments()){
			String argName;
			// An argument counts as the first exactly when nothing has been appended after
			// "name(".
			boolean isFirstArg = (fnBuilder.length() == fnName.length() + 1);
			if(argument instanceof PropertyRef){
				PropertyRef argColumn = (PropertyRef)argument;
				// A FunctionException from getPropertyType propagates here, unlike in
				// buildAggregateArgs.
				PropertyType type = metadata.getPropertyType(argColumn.getName());
				
				validateFunctionArgs(fnName, category, isFirstArg, type.getSqlType());
				
				argName = tableAlias + "." + argColumn.getName();
			} else if(argument instanceof Constant){
				Constant constant = (Constant)argument;
				int constantType = constant.getSqlType();
				
				validateFunctionArgs(fnName, category, isFirstArg, constantType);
				
				// VARCHAR constants are quoted; other constants pass through as their text.
				if(constantType == Types.VARCHAR){
					argName = StringUtils.quote(constant.getText());
				}else{
					argName = constant.getText();
				}
			} else {
				throw ErrorFactory.create("500", "Expressions or functions inside built-in functions are currently not supported.");
			}
			
			/// Add comma if non-first argument
			if (!isFirstArg)
				fnBuilder.append(", ");
			
			fnBuilder.append(argName);
		}
		fnBuilder.append(")").append(" AS ").append(alias);
		
		return fnBuilder.toString();
	}
	
	/**
	 * Only the "string" and "mathematical" categories are checked; any other or null category
	 * accepts every argument type. For string functions the first argument must be VARCHAR. Later
	 * arguments must be INTEGER for substring, left, right and replicate, and VARCHAR for all
	 * other string functions.
	 */
	private void validateFunctionArgs(String fnName, String category, boolean isFirstArg, Integer type) throws FunctionException{
		if(StringUtils.areEqual(category, "string")){
			/// String built-in func
			if(isFirstArg){
				/// First arg of string func, has to be a string
				if(type != Types.VARCHAR)
					throw ErrorFactory.create("500", "The requested string function perform an operation only on string input values.");
			} else {
				/// [substring, left, right, replicate] second input arg only works with numbers
				if(StringUtils.areEqual(fnName.toLowerCase(), "substring") || StringUtils.areEqual(fnName.toLowerCase(), "left") 
						|| StringUtils.areEqual(fnName.toLowerCase(), "right") || StringUtils.areEqual(fnName.toLowerCase(), "replicate")){
					if(type != Types.INTEGER)
						throw ErrorFactory.create("500", "The requested string function requires a number as second input value.");
				} else {
					/// Regular string function, all input has to be a string
					if(type != Types.VARCHAR)
						throw ErrorFactory.create("500", "The requested string function perform an operation only on string input values.");
				}
			}
		} else if(StringUtils.areEqual(category, "mathematical")){
			if(!isNumericType(type)){
				throw ErrorFactory.create("500", "The requested mathematical function perform an operation only on a number input value.");
			}
		}
	}
	
	/**
	 * Produces "alias": name(args), prefixing args with the table alias unless hasStarArgument is
	 * set, then clears the flag. With empty args only the "alias": key is returned.
	 */
	private String buildJsonMember(Expression expression, String args){
		String functionName = expression.getSimpleName();
		String functionAlias = expression.getAlias();
		
		String column = "\"" + functionAlias + "\": ";
		StringBuilder columnBuilder = new StringBuilder(column);
		if(!StringUtils.isNullOrEmpty(args)){
			if(columnBuilder.length() == column.length()){
				if(hasStarArgument)
					columnBuilder.append(functionName).append("(").append(args);
				else
					columnBuilder.append(functionName).append("(").append(tableAlias).append(".").append(args);
			}
			columnBuilder.append(")");
			hasStarArgument = false;
		}
		
		return columnBuilder.toString();
	}
	
	/**
	 * Example: filters Name = v, then And Age > 3, give " WHERE C.Name = v AND C.Age > 3". With no
	 * filters the result is empty, so the query ends after the source.
	 */
	private String buildWhere() throws FunctionException{
		StringBuilder builder = new StringBuilder();

		StringBuilder whereSource = new StringBuilder();
		StringBuilder andSource = new StringBuilder();
		for(FilterItem filter : query.getFilters()){
			String field = filter.getField();
			String value = formatFilterValue(filter);
			String operator = " " + ComparisonOperators.toSql(filter.getOperator()) + " ";
			LogicalOp logicalOp = filter.getLogicalOperator();
			String path = field;
			
			/// If dollar, use bracket notation
			if(field.contains("$")){
				path = bracketPath(field);
				path = tableAlias + path;
			}else if(field.contains(".") && !StringUtils.areEqual(Strings.pathSeparator + "", ".")){
				path = tableAlias + "[\"" + field + "\"]";
			}else{
				path = Strings.normalizePath(field, ".");
				path = tableAlias + "." + path;
			}
			
			// The first filter, or one with logical operator Unknown, goes to the WHERE part.
			// Every other filter goes to andSource behind its AND/OR keyword.
			if(logicalOp == LogicalOp.Unknown || whereSource.length() == 0){
				whereSource.append(" WHERE ").append(path).append(operator).append(value);
				
			} else {
				if(!hasWhere){
					/// First item joined with a logical operator
					andSource.append(LogicalOperators.toSql(logicalOp)).append(" ")
						.append(path).append(operator)
						.append(value);
					
					hasWhere = true;
				} else {
					andSource.append(" ").append(LogicalOperators.toSql(logicalOp)).append(" ")
						.append(path).append(operator)
						.append(value);
				}
			}
		}
		
		builder.append(whereSource);
		if(andSource.length() != 0)
			builder.append(" ").append(andSource);
		return builder.toString();
	}
	
	/**
	 * Joins the arguments with ", ". A * becomes 1 and sets hasStarArgument, and properties are
	 * mapped to their metadata column names, keeping the given name if the lookup throws.
	 * Constants are copied as text, and anything else is rejected.
	 */
	private String buildAggregateArgs(FunctionCall fn) throws FunctionException{
		StringBuilder argsBuilder = new StringBuilder();
		for(Argument argument : fn.getArguments()){
			if(argsBuilder.length() != 0)
				argsBuilder.append(", ");
			if(argument instanceof PropertyRef){
				PropertyRef aggrArg = (PropertyRef)argument;
				
				if(aggrArg instanceof AllColumns){
					hasStarArgument = true;
					argsBuilder.append("1");
					
				}else{
					String name = aggrArg.getName();
					try{
						PropertyType type = metadata.getPropertyType(name);
						name = type.getColumnName();
					}catch(FunctionException e){
						// Keep the original name when no metadata is found
					}
					
					argsBuilder.append(name);
				}
			} else if(argument instanceof Constant){
				Constant aggrArg = (Constant)argument;
				argsBuilder.append(aggrArg.getText());
			} else {
				throw ErrorFactory.create("500", "Cannot perform aggregations over functions or expressions.");
			}
		}
		
		return argsBuilder.toString();
	}
	
	private String formatFilterValue(FilterItem filter) throws FunctionException{
		PropertyType type = filter.getPropertyType();
		// A parameter filter takes its value from the parameter set when a match is found;
		// otherwise the raw filter value is formatted according to the property type.
		Parameter parameter = (filter.isParameter() && parameters != null) ? ParameterResolver.findParameter(parameters, filter.getValue()) : null;
		String value = (parameter != null) ? parameter.getValue() : filter.getValue();
		ComparisonOp requestedOperator = filter.getOperator();
		if(type != null){
			int dataType = type.getSqlType();
			
			switch(dataType){
				case Types.VARCHAR:
					/// Add quotes around for strings
					
					if(requestedOperator == ComparisonOp.IN){
						StringBuilder inContent = new StringBuilder("(");
						for(String item : StringUtils.tokenize(value, ",")) {
							if(inContent.length() != 1) inContent.append(", ");
								inContent.append(StringUtils.quote(item));
						}
						value = inContent.append(")").toString();
					}else{
						value = StringUtils.quote(value);
					}
					break;
				// Timestamps are parsed and re-serialized with the namespace's date format, then
				// quoted.
				case Types.TIMESTAMP:
					/// Reformat the date value and quote it
					String datetime = SerializationParser.parse(value).format(Strings.getDateFormat(namespace), true);
					value = StringUtils.quote(datetime);
					break;
				// INTEGER and every other type go through formatLiteral, so numbers, booleans and
				// null stay bare and other text is quoted. For example, IN with "1,x" gives (1,
				// quote(x)).
				case Types.INTEGER:
				default:
					if(requestedOperator == ComparisonOp.IN){
						StringBuilder inContent = new StringBuilder("(");
						for(String item : StringUtils.tokenize(value, ",")) {
							if(inContent.length() != 1) inContent.append(", ");
								inContent.append(formatLiteral(item));
						}
						value = inContent.append(")").toString();
					}else{
						value = formatLiteral(value);
					}
					break;
			}
		} else {
			// Without type information, numeric text stays bare and anything else is quoted.
			if (StringUtils.isNumeric(value)){
				/// Keep the number as string
			}else{
				/// Quote any other value
				value = StringUtils.quote(value);
			}
		}
		
		return value;
	}
	
	/**
	 * Returns the trimmed text for numbers (optional sign, digits with an optional fraction or a
	 * leading-dot fraction, optional exponent) and for true, false or null in any case; for
	 * example, " 2.5e3 " gives 2.5e3. Other text is quoted untrimmed, and a null value returns
	 * null.
	 */
	private String formatLiteral(String value){
		if(value == null){
			return value;
		}
		String trimmed = value.trim();
		if(trimmed.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")
				|| trimmed.equalsIgnoreCase("true") || trimmed.equalsIgnoreCase("false")
				|| trimmed.equalsIgnoreCase("null")){
			return trimmed;
		}
		return StringUtils.quote(value);
	}
	
	/**
	 * Only these seven JDBC types count as numeric for mathematical functions.
	 */
	private boolean isNumericType(Integer propertyType){
		return (propertyType == Types.INTEGER
				|| propertyType == Types.FLOAT || propertyType == Types.BIGINT
				|| propertyType == Types.DECIMAL || propertyType == Types.DOUBLE
				|| propertyType == Types.TINYINT || propertyType == Types.SMALLINT);
	}
	
	void setJoins(ExpressionList<SelectItem> joins){
		this.joins = joins;
	}
	
	public String getCountAlias(){
		return countAlias;
	}
	
	/**
	 * An operator without a mapping yields an empty string.
	 */
	public static final class ComparisonOperators{
		private static final String equalOp = "=";
		private static final String notEqualOp = "!=";
		private static final String smallerOp = "<";
		private static final String biggerOp = ">";
		private static final String smallerEqualOp = "<=";
		private static final String biggerEqualOp = ">=";
		private static final String inOp = "IN";
		
		public static String toSql(ComparisonOp operator){
			switch(operator){
				case EQUAL:
					return equalOp;
				case NOT_EQUAL:
					return notEqualOp;
				case SMALLER:
					return smallerOp;
				case SMALLER_EQUAL:
					return smallerEqualOp;
				case BIGGER:
					return biggerOp;
				case BIGGER_EQUAL:
					return biggerEqualOp;
				case IN:
					return inOp;
				default:
					return "";
			}
		}
	}
	
	public static final class LogicalOperators{
		private static final String andKeyword = "AND";
		private static final String orKeyword = "OR";
		
		/**
		 * Unknown maps to an empty string; buildWhere never asks for it, since Unknown filters
		 * always take the WHERE branch.
		 */
		public static String toSql(LogicalOp operator){
			switch(operator){
				case And:
					return andKeyword;
				case Or:
					return orKeyword;
				default:
					return "";
			}
		}
	}
}
