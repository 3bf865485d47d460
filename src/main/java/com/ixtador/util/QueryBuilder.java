/*
 * Builds SQL text for SELECT, INSERT and UPDATE statements by appending fragments to separate
 * clause buffers and joining them when getQuery is called. It also offers static helpers that
 * escape literals and scan raw query text for semicolons, comment markers, dollar quoting and
 * stacked statements; these send notifications or throw SQLException. The statement kind comes
 * from which buffers hold content: insert values first, then update assignments, and otherwise a
 * select. Every WHERE setter shares two flags. One decides whether the next fragment needs an AND
 * connector, and the other records whether an OR group is still open and must be closed with a
 * parenthesis. Values are concatenated into the text rather than bound, so quoting and escape()
 * decide how a string value appears.
 */
package com.ixtador.util;

import com.ixtador.core.mail.InternalNotificationMail;
import com.ixtador.error.InvalidArgumentException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SystemException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to build SQL query strings for "select","insert","update".
 * Query is generated when getQuery() is called.
 */
public class QueryBuilder {

    /**
     * Join keywords for the four-argument setFrom. They carry the surrounding spaces, because
     * setFrom inserts joinType between the table names without adding any.
     */
    public static final String LEFT_OUTER_JOIN = " LEFT OUTER JOIN ";
    public static final String RIGHT_OUTER_JOIN = " RIGHT OUTER JOIN ";
    /**
     * Condition type codes passed as the last argument of setWhere. Each overload accepts only a
     * subset and throws InvalidArgumentException for the rest. The long and double overloads take
     * EQUALS, NOT_EQUALS and the four ordering comparisons. The boolean overload takes EQUALS and
     * NOT_EQUALS, and the int[] overloads take IN and NOT_IN. The String[] overloads take EQUALS,
     * LIKE, LIKE_CASE_INSENSITIVE, LIKE_REGEX, IN and NOT_IN. The OR String overload accepts every
     * code except LIKE_SPECIAL.
     */
    public static final int EQUALS = 1;
    public static final int NOT_EQUALS = 2;
    public static final int LIKE = 3;
    public static final int LIKE_CASE_INSENSITIVE = 4;
    public static final int LIKE_REGEX = 5;
    public static final int GREATER = 6;
    public static final int GREATER_EQUALS = 7;
    public static final int LESSER = 8;
    public static final int LESSER_EQUALS = 9;
    public static final int IN = 10;
    public static final int NOT_IN = 11;
    public static final int STARTS_WITH_CASE_INSENSITIVE = 12;
    public static final int ENDS_WITH_CASE_INSENSITIVE = 13;
    public static final int STARTS_WITH = 14;
    public static final int ENDS_WITH = 15;
    public static final int LIKE_SPECIAL = 16;
    public static final int MATCH_SPECIAL = 17;
    /**
     * Sentinel values for the String setWhere overloads. With EQUALS or an ordering comparison,
     * PARAM_ISNULL yields IS NULL. With NOT_EQUALS or an ordering comparison, PARAM_ISNOTNULL
     * yields IS NOT NULL. They are compared with ==, so they are recognised only when the
     * reference at the point of the check is this constant; an equal string literal elsewhere is
     * interned and also matches.
     */
    public static final String PARAM_ISNULL = "#NULL#";
    public static final String PARAM_ISNOTNULL = "#NOTNULL#";

    /**
     * isAndRequire becomes true once any condition has been written, so later AND-style conditions
     * get the ' AND ' prefix. isOrRequire is true while an OR group opened with '(' is still
     * unclosed. AND-style setters close an open group with ') ' before writing. getWhere appends
     * the missing ')' only on output, and closeOR closes the group in the buffer.
     */
    private boolean isAndRequire;
    private boolean isOrRequire;
    /**
     * Target of INSERT and UPDATE, and the FROM source used when no setFrom entry exists. It is
     * null until setTable is called and is reset to null by clearQuery.
     */
    private String tableName;

    /**
     * Each clause buffer starts with its keyword prefix from init. The getters compare the buffer
     * length with that prefix length to tell whether anything was appended. List-style setters
     * leave a trailing comma that the getters strip.
     */
    private StringBuffer selectQuery;
    private StringBuffer fromQuery;
    private StringBuffer whereQuery;
    private StringBuffer groupByQuery;
    private StringBuffer orderByQuery;
    private StringBuffer insertColumns;
    private StringBuffer insertValues;
    private StringBuffer updateQuery;
    private StringBuffer limitQuery;

    /**
     * Starts with every clause at its bare prefix, no table and no open condition group.
     */
    public QueryBuilder() {
        init();
    }

    /**
     * The prefix lengths set here are the thresholds tested elsewhere: 'SELECT ' is 7 characters,
     * ' FROM ' 6, ' WHERE ' 7, ' GROUP BY ' and ' ORDER BY ' 10, ' VALUES (' 9 and ' SET ' 5.
     * Changing a prefix requires changing the matching length test in its getter and in getQuery.
     */
    private void init() {

        tableName = null;
        isAndRequire = false;
        isOrRequire = false;

        selectQuery = new StringBuffer("SELECT ");
        fromQuery = new StringBuffer(" FROM ");
        groupByQuery = new StringBuffer(" GROUP BY ");
        orderByQuery = new StringBuffer(" ORDER BY ");
        insertColumns = new StringBuffer(" (");
        insertValues = new StringBuffer(" VALUES (");
        updateQuery = new StringBuffer(" SET ");
        whereQuery = new StringBuffer(" WHERE ");
        limitQuery = new StringBuffer("");
    }

    /**
     * Resets every clause, both WHERE flags and the table name, so the same instance can build an
     * unrelated statement next.
     */
    public void clearQuery() {
        init();
    }

    /**
     * Picks the statement kind from buffer contents in a fixed order. Any insert value makes it an
     * INSERT; otherwise any SET assignment makes it an UPDATE with the WHERE clause; otherwise it
     * is a SELECT with all clauses. The chosen branch ignores setters for other kinds, so a
     * builder with setInsert and setWhere calls returns only the INSERT. getInsert, getUpdate and
     * getFrom throw SystemException when the table or FROM source they need is missing.
     */
    public String getQuery() throws IxtaDorException {

        //for insert Query
        if (insertValues.length() > 9) {
            return getInsert();
        }

        //for update Query
        if (updateQuery.length() > 5) {
            // UPDATE uses no FROM, GROUP BY, ORDER BY or LIMIT text. For example, table t with
            // setUpdate("x","name",true,false) and setWhere(5L,"id",false,EQUALS) gives UPDATE t
            // SET name= 'x' WHERE id = 5.
            return (getUpdate() + getWhere());
        }

        //for select query
        return getSelect() + getFrom() + getWhere() + getGroupBy() + getOrderBy() + getLimit();
    }

    /**
     * Resets only the column list; FROM, WHERE and the other clauses keep their content.
     */
    public void clearSelect() {
        selectQuery = new StringBuffer("SELECT ");
    }

    /**
     * Drops the trailing comma left by setSelect, so columns id and name give 'SELECT id,name'.
     * With no columns it yields 'SELECT  * ', which selects every column.
     */
    public String getSelect() {
        if (selectQuery.length() > 7) {
            return (selectQuery.toString().substring(0, selectQuery.length() - 1));
        }
        return (selectQuery.toString() + " * ");
    }

    /**
     * Leaves tableName set, so afterwards getFrom falls back to it.
     */
    public void clearFrom() {
        fromQuery = new StringBuffer(" FROM ");
    }

    /**
     * An explicit setFrom list takes precedence over tableName: its trailing comma is cut, and
     * tableName is used only when the list is empty. With neither, a SystemException is thrown
     * instead of producing a query without a source.
     */
    public String getFrom() throws SystemException {
        if (fromQuery.length() > 6) {
            return (fromQuery.toString().substring(0, fromQuery.length() - 1));
        } else if (tableName != null) {
            return fromQuery.toString() + tableName;
        }
        throw new SystemException(this.getClass(), "Invalid call for get Query before setting appropriate values", "error");
    }

    /**
     * Also resets both flags. A stale isAndRequire would otherwise make the first new condition
     * start with ' AND ' directly after WHERE, and a stale isOrRequire would emit a stray ') '.
     */
    public void clearWhere() {
        whereQuery = new StringBuffer(" WHERE ");
        isAndRequire = false;
        isOrRequire = false;
    }

    /**
     * Returns '' when no condition was added, so callers can concatenate the result without
     * checking. An open OR group gets its ')' only in the returned text; the buffer and flags stay
     * unchanged, so later OR setters keep extending the same group.
     */
    public String getWhere() {
        if (whereQuery.length() > 7) {
            if (isOrRequire) {
                return whereQuery.toString() + ")";
            } else {
                return whereQuery.toString();
            }
        } else {
            return "";
        }
    }

    /**
     * With isWhereReq false, the 7-character ' WHERE ' prefix is removed so the bare condition
     * text can be embedded, as setWhere(QueryBuilder) does. For example, ' WHERE a = 1' becomes 'a
     * = 1'. An empty clause stays ''.
     */
    public String getWhere(boolean isWhereReq) {
        String str = getWhere();
        if (!isWhereReq && str.length() > 7) {
            str = str.substring(7);
        }
        return str;
    }

    public void clearGroupBy() {
        groupByQuery = new StringBuffer(" GROUP BY ");
    }

    /**
     * After a HAVING constraint the buffer ends with the constraint text rather than a comma, so
     * it is returned whole. Otherwise the trailing comma is cut, e.g. ' GROUP BY a,b,' becomes '
     * GROUP BY a,b'. With no columns the result is ''.
     */
    public String getGroupBy() {
        if (groupByQuery.length() > 10) {
            if (groupByQuery.toString().indexOf(" HAVING ") > -1) {
                return groupByQuery.toString();
            }
            return (groupByQuery.toString().substring(0, groupByQuery.length() - 1));
        }
        return "";
    }

    public void clearOrderBy() {
        orderByQuery = new StringBuffer(" ORDER BY ");
    }

    /**
     * Cuts the trailing comma, so ' ORDER BY name,id,' gives ' ORDER BY name,id'. It returns ''
     * when nothing was added.
     */
    public String getOrderBy() {
        if (orderByQuery.length() > 10) {
            return (orderByQuery.toString().substring(0, orderByQuery.length() - 1));
        }
        return "";
    }

    public void clearLimit() {
        limitQuery = new StringBuffer("");
    }

    /**
     * Empty until setLimit is called, so select queries without paging get no LIMIT text.
     */
    public String getLimit() {
        return limitQuery.toString();
    }

    /**
     * Restores both insert buffers. The length of ' VALUES (' is what getQuery tests to decide on
     * an INSERT.
     */
    public void clearInsert() {
        insertColumns = new StringBuffer(" (");
        insertValues = new StringBuffer(" VALUES (");
    }

    /**
     * Needs tableName; setFrom entries are not used here. For example, table t with
     * setInsert("a","name",false) and setInsert(5L,"n",false,false) leaves columns ' (name,n,' and
     * values ' VALUES ('a',5,'. These become INSERT INTO t (name,n) VALUES ('a',5).
     */
    public String getInsert() throws SystemException {

        StringBuffer temp = new StringBuffer("INSERT INTO ");
        if (tableName == null) {
            throw new SystemException(this.getClass(), "Invalid call for get Query before setting Table name", "error");
        }
        temp.append(tableName);
        if (insertColumns.length() > 0) {
            temp.append(insertColumns);
            // The last character of the appended column list is its trailing comma, replaced in
            // place by the closing parenthesis.
            temp.setCharAt(temp.length() - 1, ')');
        }
        // The values buffer is read without its trailing comma and then closed with ')'.
        temp.append(insertValues.toString().substring(0, insertValues.length() - 1) + ")");

        return temp.toString();
    }

    public void clearUpdate() {
        updateQuery = new StringBuffer(" SET ");
    }

    /**
     * Joins 'UPDATE ', tableName and the SET list without its trailing comma. For example, ' SET
     * a= 'x',b = NULL,' becomes 'UPDATE t SET a= 'x',b = NULL'. getQuery adds the WHERE clause
     * after this text.
     */
    public String getUpdate() throws SystemException {
        StringBuffer temp = new StringBuffer("UPDATE ");
        if (tableName == null) {
            throw new SystemException(this.getClass(), "Invalid call for get Query before setting appropriate values", "error");
        }
        temp.append(tableName);
        temp.append(updateQuery.toString().substring(0, updateQuery.length() - 1));
        return temp.toString();
    }

    public void setSelect(String column) {
        setSelect(column, null);
    }

    /**
     * Appends the column with a trailing comma that getSelect removes. The column text is not
     * escaped, so it can be an expression. An alias is wrapped in double quotes, e.g.
     * ("count(*)","total") adds count(*) AS "total",.
     */
    public void setSelect(String column, String asString) {
        selectQuery.append(column);
        if (asString != null) {
            selectQuery.append(" AS \"" + asString + "\"");
        }
        selectQuery.append(",");
    }

    /**
     * Adds each entry in array order, without an alias.
     */
    public void setSelect(String[] column) {
        for (int i = 0; i < column.length; i++) {
            setSelect(column[i], null);
        }
    }

    /**
     * Entries accumulate comma-separated, so several calls produce a comma join. The name is
     * appended as given.
     */
    public void setFrom(String tableName) {
        fromQuery.append(tableName + ",");
    }

    public void setFrom(String[] tableName) {
        for (int i = 0; i < tableName.length; i++) {
            setFrom(tableName[i]);
        }
    }

    /**
     * Writes a complete join as one FROM entry. For example, ("a","b","a.id =
     * b.aid",LEFT_OUTER_JOIN) adds 'a LEFT OUTER JOIN b ON a.id = b.aid,'.
     */
    public void setFrom(String leftTableName, String rightTableName, String joinConstraint, String joinType) {
        fromQuery.append(leftTableName + joinType + rightTableName + " ON " + joinConstraint + ",");
    }

    /**
     * Adds an AND-joined numeric comparison. A value of 0 is treated as not set and skipped unless
     * matchZero is true, so setWhere(0L,"id",false,EQUALS) adds nothing, while matchZero true adds
     * 'id = 0'. A null name throws before anything is written. An unsupported type throws after
     * any open OR group has been closed.
     */
    public void setWhere(long variableValue, String variableName, boolean matchZero, int type) throws InvalidArgumentException {

        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        } else if ((variableValue == 0) && (!matchZero)) {
            return;
        } else {
            // Closing the open group first puts this condition after the group, joined by AND. For
            // example, an open '(b = 1 OR c = 2' followed by a = 5 becomes '(b = 1 OR c = 2)  AND
            // a = 5'. The AND prefix is used because opening the group already set isAndRequire.
            if (isOrRequire) {
                isOrRequire = false;
                whereQuery.append(") ");
            }
            switch (type) {
                case QueryBuilder.EQUALS: {
                    // The first condition gets no connector and sets the flag, and each later
                    // AND-style condition is prefixed with ' AND '.
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " = " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " = " + variableValue);
                    }
                    break;
                }
                case QueryBuilder.NOT_EQUALS: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " != " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " != " + variableValue);
                    }
                    break;
                }
                case QueryBuilder.GREATER: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " > " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " > " + variableValue);
                    }
                    break;
                }
                case QueryBuilder.GREATER_EQUALS: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " >= " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " >= " + variableValue);
                    }
                    break;
                }
                case QueryBuilder.LESSER: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " < " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " < " + variableValue);
                    }
                    break;
                }
                case QueryBuilder.LESSER_EQUALS: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " <= " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " <= " + variableValue);
                    }
                    break;
                }
                default: {
                    throw new InvalidArgumentException(this.getClass(), "Invalid Option for type variable in setWhere " + variableName, "error");
                }
            }
        }
    }

    /**
     * Same rules as the long overload. The value is formatted by Double.toString, so 5 appears as
     * 5.0 and 1e7 as 1.0E7. Both 0.0 and -0.0 compare equal to 0 and are skipped unless matchZero
     * is true.
     */
    public void setWhere(double variableValue, String variableName, boolean matchZero, int type) throws InvalidArgumentException {

        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        } else if ((variableValue == 0) && (!matchZero)) {
            return;
        } else {
            if (isOrRequire) {
                isOrRequire = false;
                whereQuery.append(") ");
            }
            switch (type) {
                case QueryBuilder.EQUALS: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " = " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " = " + variableValue);
                    }
                    break;
                }
                case QueryBuilder.NOT_EQUALS: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " != " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " != " + variableValue);
                    }
                    break;
                }
                case QueryBuilder.GREATER: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " > " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " > " + variableValue);
                    }
                    break;
                }
                case QueryBuilder.GREATER_EQUALS: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " >= " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " >= " + variableValue);
                    }
                    break;
                }
                case QueryBuilder.LESSER: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " < " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " < " + variableValue);
                    }
                    break;
                }
                case QueryBuilder.LESSER_EQUALS: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " <= " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " <= " + variableValue);
                    }
                    break;
                }
                default: {
                    throw new InvalidArgumentException(this.getClass(), "Invalid Option for type variable in setWhere " + variableName, "error");
                }
            }
        }
    }

    /**
     * Same as the six-argument overload with isVariableValueNumber false, so no numeric check is
     * made. The recursive calls inside the AND String setWhere go through this method.
     */
    @Deprecated
    public void setWhere(String variableValue, String variableName, boolean matchNull, boolean isQuoteRequired, int type) throws InvalidArgumentException {
        setWhere(variableValue, variableName, matchNull, isQuoteRequired, type, false);
    }

    /**
     * Adds one AND-joined condition from a string. The steps run in order: optional numeric check,
     * skip when Util.parseData yields null and matchNull is false, escape and quote by
     * isQuoteRequired and type, close any open OR group, then write the operator for the type. A
     * null name or an unsupported type throws InvalidArgumentException.
     */
    public void setWhere(String variableValue, String variableName, boolean matchNull, boolean isQuoteRequired, int type, boolean isVariableValueNumber) throws
            InvalidArgumentException {

        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        } else {
            try {
                // Double.parseDouble is called only for its NumberFormatException, and the value
                // itself is left unchanged. So '12' passes and stays '12', while '12a' throws
                // InvalidArgumentException.
                if (isVariableValueNumber && Util.parseData(variableValue) != null) {
                    Double.parseDouble(variableValue);
                }
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException(this.getClass(), "Invalid Number \"" + variableValue + "\"", "error");
            }
            // When Util.parseData returns null for the value and matchNull is false, the call adds
            // nothing and leaves both flags as they were.
            if ((Util.parseData(variableValue) == null) && (!matchNull)) {
                return;
            } else {
                // MATCH_SPECIAL is not escaped here because it recurses with a concrete type, and
                // that call escapes the value. Escaping at both levels would double twice, e.g.
                // O'Neil would become O''''Neil.
                if (isQuoteRequired && (type != QueryBuilder.MATCH_SPECIAL)) {
                    variableValue = escape(variableValue);
                }
                // Wraps the value in single quotes except for the pattern types, MATCH_SPECIAL and
                // the two sentinels. The pattern types build their own quotes around the %
                // wildcards, and MATCH_SPECIAL is quoted during its recursion. IN, NOT_IN,
                // LIKE_REGEX and LIKE_SPECIAL are quoted, so with quoting on, the IN value 1,2
                // becomes IN ('1,2'), a single literal. With isQuoteRequired false the text goes
                // in raw, giving IN (1,2).
                if (isQuoteRequired
                        && !((type == QueryBuilder.LIKE) || (type == QueryBuilder.LIKE_CASE_INSENSITIVE) || (type == QueryBuilder.STARTS_WITH) || (type
                        == QueryBuilder.STARTS_WITH_CASE_INSENSITIVE) || (type == QueryBuilder.ENDS_WITH) || (type
                        == QueryBuilder.ENDS_WITH_CASE_INSENSITIVE) || (type == QueryBuilder.MATCH_SPECIAL) || (variableValue == PARAM_ISNULL) || (variableValue
                        == PARAM_ISNOTNULL))) {
                    variableValue = "'" + variableValue + "'";
                }
                // The group is closed after the value is prepared and before the switch writes
                // anything, so the condition below is ANDed outside the group. Recursive branches
                // pass through here again with the group already closed.
                if (isOrRequire) {
                    isOrRequire = false;
                    whereQuery.append(") ");
                }
                switch (type) {
                    case QueryBuilder.EQUALS: {
                        // && binds tighter than ||, so the test reads (matchNull and the value is
                        // null or 'null') or the value is PARAM_ISNULL. With quoting on, a null
                        // value has already become 'null' through escape(null) and the quote
                        // concatenation, which is why that text is checked. So
                        // setWhere(null,"x",true,true,EQUALS) writes 'x IS NULL'.
                        if (matchNull && ((variableValue == null) || (variableValue.equals("'null'"))) || (variableValue == PARAM_ISNULL)) {
                            variableValue = " IS NULL";
                        } else {
                            variableValue = " = " + variableValue;
                        }
                        if (!isAndRequire) {
                            whereQuery.append(variableName + variableValue);
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + variableValue);
                        }
                        break;
                    }
                    case QueryBuilder.NOT_EQUALS: {
                        // Mirrors the EQUALS branch with IS NOT NULL; here only PARAM_ISNOTNULL is
                        // recognised as a sentinel.
                        if (matchNull && ((variableValue == null) || (variableValue.equals("'null'"))) || (variableValue == PARAM_ISNOTNULL)) {
                            variableValue = " IS NOT NULL";
                        } else {
                            variableValue = " != " + variableValue;
                        }
                        if (!isAndRequire) {
                            whereQuery.append(variableName + variableValue);
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + variableValue);
                        }
                        break;
                    }
                    // The pattern types place the value between % wildcards inside their own
                    // quotes. With quoting on, the value was escaped but not quoted above, so ab'c
                    // gives x LIKE '%ab''c%'. Any % or _ in the value keeps its LIKE wildcard
                    // meaning.
                    case QueryBuilder.LIKE: {
                        if (!isAndRequire) {
                            whereQuery.append(variableName + " LIKE '%" + variableValue + "%'");
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + " LIKE '%" + variableValue + "%'");
                        }
                        break;
                    }
                    // ILIKE is the case-insensitive form of LIKE in PostgreSQL. It is used by this
                    // type and by the case-insensitive starts-with and ends-with types.
                    case QueryBuilder.LIKE_CASE_INSENSITIVE: {
                        if (!isAndRequire) {
                            whereQuery.append(variableName + " ILIKE '%" + variableValue + "%'");
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + " ILIKE '%" + variableValue + "%'");
                        }
                        break;
                    }
                    // ~ is the PostgreSQL regular-expression match operator. The value was quoted
                    // above when isQuoteRequired is true and is otherwise inserted as given.
                    case QueryBuilder.LIKE_REGEX: {
                        if (!isAndRequire) {
                            whereQuery.append(variableName + " ~ " + variableValue);
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + " ~ " + variableValue);
                        }
                        break;
                    }
                    case QueryBuilder.GREATER: {
                        // An ordering comparison given a sentinel becomes a null test. The branch
                        // calls the EQUALS or NOT_EQUALS path with a null value and matchNull
                        // true, and that path writes IS NULL or IS NOT NULL with the usual AND
                        // connector. For example, setWhere(PARAM_ISNULL,"d",true,false,GREATER)
                        // adds 'd IS NULL'.
                        if (variableValue == PARAM_ISNULL) {
                            setWhere(null, variableName, true, isQuoteRequired, QueryBuilder.EQUALS);
                        } else if (variableValue == PARAM_ISNOTNULL) {
                            setWhere(null, variableName, true, isQuoteRequired, QueryBuilder.NOT_EQUALS);
                        } else {
                            if (!isAndRequire) {
                                whereQuery.append(variableName + " > " + variableValue);
                                isAndRequire = true;
                            } else {
                                whereQuery.append(" AND " + variableName + " > " + variableValue);
                            }
                        }
                        break;
                    }
                    case QueryBuilder.GREATER_EQUALS: {
                        if (variableValue == PARAM_ISNULL) {
                            setWhere(null, variableName, true, isQuoteRequired, QueryBuilder.EQUALS);
                        } else if (variableValue == PARAM_ISNOTNULL) {
                            setWhere(null, variableName, true, isQuoteRequired, QueryBuilder.NOT_EQUALS);
                        } else {

                            if (!isAndRequire) {
                                whereQuery.append(variableName + " >= " + variableValue);
                                isAndRequire = true;
                            } else {
                                whereQuery.append(" AND " + variableName + " >= " + variableValue);
                            }
                        }
                        break;
                    }
                    case QueryBuilder.LESSER: {
                        if (variableValue == PARAM_ISNULL) {
                            setWhere(null, variableName, true, isQuoteRequired, QueryBuilder.EQUALS);
                        } else if (variableValue == PARAM_ISNOTNULL) {
                            setWhere(null, variableName, true, isQuoteRequired, QueryBuilder.NOT_EQUALS);
                        } else {
                            if (!isAndRequire) {
                                whereQuery.append(variableName + " < " + variableValue);
                                isAndRequire = true;
                            } else {
                                whereQuery.append(" AND " + variableName + " < " + variableValue);
                            }
                        }
                        break;
                    }
                    case QueryBuilder.LESSER_EQUALS: {
                        if (variableValue == PARAM_ISNULL) {
                            setWhere(null, variableName, true, isQuoteRequired, QueryBuilder.EQUALS);
                        } else if (variableValue == PARAM_ISNOTNULL) {
                            setWhere(null, variableName, true, isQuoteRequired, QueryBuilder.NOT_EQUALS);
                        } else {
                            if (!isAndRequire) {
                                whereQuery.append(variableName + " <= " + variableValue);
                                isAndRequire = true;
                            } else {
                                whereQuery.append(" AND " + variableName + " <= " + variableValue);
                            }
                        }
                        break;
                    }
                    // The value goes between the parentheses as prepared above, so a list is
                    // passed as comma-separated text. For example, '1,2,3' with quoting off gives
                    // x IN (1,2,3).
                    case QueryBuilder.IN: {
                        if (!isAndRequire) {
                            whereQuery.append(variableName + " IN (" + variableValue + ")");
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + " IN (" + variableValue + ")");
                        }
                        break;
                    }
                    case QueryBuilder.NOT_IN: {
                        if (!isAndRequire) {
                            whereQuery.append(variableName + " NOT IN (" + variableValue + ")");
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + " NOT IN (" + variableValue + ")");
                        }
                        break;
                    }
                    case QueryBuilder.STARTS_WITH_CASE_INSENSITIVE: {
                        if (!isAndRequire) {
                            whereQuery.append(variableName + " ILIKE '" + variableValue + "%'");
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + " ILIKE '" + variableValue + "%'");
                        }
                        break;
                    }
                    case QueryBuilder.ENDS_WITH_CASE_INSENSITIVE: {
                        if (!isAndRequire) {
                            whereQuery.append(variableName + " ILIKE '%" + variableValue + "'");
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + " ILIKE '%" + variableValue + "'");
                        }
                        break;
                    }
                    case QueryBuilder.STARTS_WITH: {
                        if (!isAndRequire) {
                            whereQuery.append(variableName + " LIKE '" + variableValue + "%'");
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + " LIKE '" + variableValue + "%'");
                        }
                        break;
                    }
                    case QueryBuilder.ENDS_WITH: {
                        if (!isAndRequire) {
                            whereQuery.append(variableName + " LIKE '%" + variableValue + "'");
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + " LIKE '%" + variableValue + "'");
                        }
                        break;
                    }
                    // Writes the value after LIKE without adding wildcards, so the caller's own %
                    // and _ define the pattern. With quoting on, a_% gives x LIKE 'a_%'.
                    case QueryBuilder.LIKE_SPECIAL: {
                        if (!isAndRequire) {
                            whereQuery.append(variableName + " LIKE " + variableValue);
                            isAndRequire = true;
                        } else {
                            whereQuery.append(" AND " + variableName + " LIKE " + variableValue);
                        }
                        break;
                    }

                    // Chooses a concrete type from markers in the value. '=abc=' means an exact
                    // match on abc, and a leading % means contains or ends-with. A trailing %
                    // alone means starts-with, and anything else, including null, means an exact
                    // match. The value was neither escaped nor quoted above; the recursive call
                    // does both for the chosen type.
                    case QueryBuilder.MATCH_SPECIAL: {
                        if ((variableValue != null) && variableValue.startsWith("=") && variableValue.endsWith("=")) {
                            // Strips the surrounding = signs, so '=a%b=' becomes 'a%b' and is
                            // compared with =, where % has no wildcard meaning.
                            variableValue = variableValue.substring(1, variableValue.length() - 1);
                            setWhere(variableValue, variableName, matchNull, isQuoteRequired, QueryBuilder.EQUALS);
                        } else if ((variableValue != null) && variableValue.startsWith("%")) {
                            // Columns whose names end in these suffixes reject leading-wildcard
                            // searches with InvalidArgumentException; only the exact and
                            // starts-with forms reach the query for them.
                            if ((variableName.endsWith("description")) || (variableName.endsWith("domainname")) || (variableName.endsWith("websitename")) || (
                                    variableName.endsWith("company")) || (variableName.endsWith("city"))) {
                                throw new InvalidArgumentException(getClass().getName(), "This Search only supports \"Exact Match\" and \"Starts With\" options",
                                        "error");
                            }
                            // The % markers are kept and the chosen type adds its own, so '%abc%'
                            // becomes ILIKE '%%abc%%' and '%abc' becomes ILIKE '%%abc'.
                            // Consecutive % signs match the same as a single one.
                            if (variableValue.endsWith("%")) {
                                setWhere(variableValue, variableName, matchNull, isQuoteRequired, QueryBuilder.LIKE_CASE_INSENSITIVE);
                            } else {
                                setWhere(variableValue, variableName, matchNull, isQuoteRequired, QueryBuilder.ENDS_WITH_CASE_INSENSITIVE);
                            }
                        } else if ((variableValue != null) && variableValue.endsWith("%")) {
                            // For example, 'abc%' becomes ILIKE 'abc%%', a case-insensitive
                            // starts-with.
                            setWhere(variableValue, variableName, matchNull, isQuoteRequired, QueryBuilder.STARTS_WITH_CASE_INSENSITIVE);
                        } else {
                            // A value without markers falls back to an exact match. A null value
                            // with matchNull true is quoted to 'null' in the recursion and written
                            // as IS NULL.
                            setWhere(variableValue, variableName, matchNull, isQuoteRequired, QueryBuilder.EQUALS);
                        }
                        break;
                    }
                    default: {
                        throw new InvalidArgumentException(this.getClass(), "Invalid Option for type variable in setWhere " + variableName, "error");
                    }
                }
            }
        }
    }

    /* ---OR CONDITION METHODS STARTS---*/
    public void setWhere(long variableValue, String variableName, boolean matchZero, boolean isOR, int type) throws InvalidArgumentException {

        // With isOR false this is the AND overload. Otherwise the condition joins an OR group: the
        // first OR condition opens '(', preceded by ' AND ' when earlier conditions exist, and
        // later ones add ' OR '. For example, setWhere(5L,"a",false,EQUALS), then
        // (1L,"b",false,true,EQUALS) and (2L,"c",false,true,EQUALS) give ' WHERE a = 5 AND (b = 1
        // OR c = 2)' once getWhere adds ')'.
        if (!isOR) {
            setWhere(variableValue, variableName, matchZero, type);
        } else {
            if (variableName == null) {
                throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
            } else if ((variableValue == 0) && (!matchZero)) {
                return;
            } else {

                // Null names and skipped zero values return before any connector is written, so a
                // skipped entry leaves no bare '(' or ' OR ' behind.
                if (!isOrRequire && isAndRequire) {
                    whereQuery.append(" AND (");
                    isOrRequire = true;
                } else if (!isOrRequire && !isAndRequire) {
                    whereQuery.append("(");
                    isOrRequire = true;
                    isAndRequire = true;
                } else if (isOrRequire) {
                    whereQuery.append(" OR ");
                }
                switch (type) {
                    case QueryBuilder.EQUALS: {
                        whereQuery.append(variableName + " = " + variableValue);
                        break;
                    }
                    case QueryBuilder.NOT_EQUALS: {
                        whereQuery.append(variableName + " != " + variableValue);
                        break;
                    }
                    case QueryBuilder.GREATER: {
                        whereQuery.append(variableName + " > " + variableValue);
                        break;
                    }
                    case QueryBuilder.GREATER_EQUALS: {
                        whereQuery.append(variableName + " >= " + variableValue);
                        break;
                    }
                    case QueryBuilder.LESSER: {
                        whereQuery.append(variableName + " < " + variableValue);
                        break;
                    }
                    case QueryBuilder.LESSER_EQUALS: {
                        whereQuery.append(variableName + " <= " + variableValue);
                        break;
                    }
                    default: {
                        throw new InvalidArgumentException(this.getClass(), "Invalid Option for type variable in setWhere " + variableName, "error");
                    }
                }
            }
        }
    }

    /**
     * Same OR grouping as the long overload, with the value formatted by Double.toString.
     */
    public void setWhere(double variableValue, String variableName, boolean matchZero, boolean isOR, int type) throws InvalidArgumentException {

        if (!isOR) {
            setWhere(variableValue, variableName, matchZero, type);
        } else {
            if (variableName == null) {
                throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
            } else if ((variableValue == 0) && (!matchZero)) {
                return;
            } else {
                if (!isOrRequire && isAndRequire) {
                    whereQuery.append(" AND (");
                    isOrRequire = true;
                } else if (!isOrRequire && !isAndRequire) {
                    whereQuery.append("(");
                    isOrRequire = true;
                    isAndRequire = true;
                } else if (isOrRequire) {
                    whereQuery.append(" OR ");
                }
                switch (type) {
                    case QueryBuilder.EQUALS: {
                        whereQuery.append(variableName + " = " + variableValue);
                        break;
                    }
                    case QueryBuilder.NOT_EQUALS: {
                        whereQuery.append(variableName + " != " + variableValue);
                        break;
                    }
                    case QueryBuilder.GREATER: {
                        whereQuery.append(variableName + " > " + variableValue);
                        break;
                    }
                    case QueryBuilder.GREATER_EQUALS: {
                        whereQuery.append(variableName + " >= " + variableValue);
                        break;
                    }
                    case QueryBuilder.LESSER: {
                        whereQuery.append(variableName + " < " + variableValue);
                        break;
                    }
                    case QueryBuilder.LESSER_EQUALS: {
                        whereQuery.append(variableName + " <= " + variableValue);
                        break;
                    }
                    default: {
                        throw new InvalidArgumentException(this.getClass(), "Invalid Option for type variable in setWhere " + variableName, "error");
                    }
                }
            }
        }
    }

    /**
     * Forwards with isVariableValueNumber false. The MATCH_SPECIAL branch of the seven-argument
     * overload recurses through this method.
     */
    @Deprecated
    public void setWhere(String variableValue, String variableName, boolean matchNull, boolean isQuoteRequired, boolean isOR, int type) throws
            InvalidArgumentException {
        setWhere(variableValue, variableName, matchNull, isQuoteRequired, isOR, type, false);
    }

    /**
     * OR counterpart of the String setWhere. The value is prepared the same way, but the condition
     * goes into the current OR group, with the connector written once before the switch. The
     * numeric check runs before isOR is examined, so it applies to both paths.
     */
    public void setWhere(String variableValue, String variableName, boolean matchNull, boolean isQuoteRequired, boolean isOR, int type, boolean
                            isVariableValueNumber)throws InvalidArgumentException {

        try {
            if (isVariableValueNumber && Util.parseData(variableValue) != null) {
                Double.parseDouble(variableValue);
            }
        } catch (NumberFormatException nfe) {
            throw new InvalidArgumentException(this.getClass(), "Invalid Number \"" + variableValue + "\"", "error");
        }
        // The AND path goes through the five-argument overload, which does not repeat the numeric
        // check done just above.
        if (!isOR) {
            setWhere(variableValue, variableName, matchNull, isQuoteRequired, type);
        } else {
            if (variableName == null) {
                throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
            } else {

                // As in the AND path, a value that Util.parseData maps to null is skipped when
                // matchNull is false, before any '(' or ' OR ' is written.
                if ((Util.parseData(variableValue) == null) && (!matchNull)) {
                    return;
                } else {
                    if (isQuoteRequired && (type != QueryBuilder.MATCH_SPECIAL)) {
                        variableValue = escape(variableValue);
                    }
                    if (isQuoteRequired
                            && !((type == QueryBuilder.LIKE) || (type == QueryBuilder.LIKE_CASE_INSENSITIVE) || (type == QueryBuilder.STARTS_WITH) || (type
                            == QueryBuilder.STARTS_WITH_CASE_INSENSITIVE) || (type == QueryBuilder.ENDS_WITH) || (type
                            == QueryBuilder.ENDS_WITH_CASE_INSENSITIVE) || (type == QueryBuilder.MATCH_SPECIAL) || (variableValue == PARAM_ISNULL) || (variableValue
                            == PARAM_ISNOTNULL))) {
                        variableValue = "'" + variableValue + "'";
                    }
                    if (type == QueryBuilder.MATCH_SPECIAL) {
                        // the type that MATCH_SPECIAL resolves to below writes the connector
                    } else if (!isOrRequire && isAndRequire) {
                        isOrRequire = true;
                        whereQuery.append(" AND (");
                    } else if (!isOrRequire && !isAndRequire) {
                        isOrRequire = true;
                        isAndRequire = true;
                        whereQuery.append("(");
                    } else if (isOrRequire) {
                        whereQuery.append(" OR ");
                    }
                    switch (type) {
                        case QueryBuilder.EQUALS: {
                            // Same null rules as the AND EQUALS branch. The connector is already
                            // written, so only the column and the test are appended.
                            if (matchNull && ((variableValue == null) || (variableValue.equals("'null'"))) || (variableValue == PARAM_ISNULL)) {
                                variableValue = " IS NULL";
                            } else {
                                variableValue = " = " + variableValue;
                            }
                            whereQuery.append(variableName + variableValue);
                            break;
                        }
                        case QueryBuilder.NOT_EQUALS: {
                            if (matchNull && ((variableValue == null) || (variableValue.equals("'null'"))) || (variableValue == PARAM_ISNOTNULL)) {
                                variableValue = " IS NOT NULL";
                            } else {
                                variableValue = " != " + variableValue;
                            }
                            whereQuery.append(variableName + variableValue);
                            break;
                        }
                        case QueryBuilder.LIKE: {
                            whereQuery.append(variableName + " LIKE '%" + variableValue + "%'");
                            break;
                        }
                        case QueryBuilder.LIKE_CASE_INSENSITIVE: {
                            whereQuery.append(variableName + " ILIKE '%" + variableValue + "%'");
                            break;
                        }
                        case QueryBuilder.LIKE_REGEX: {
                            whereQuery.append(variableName + " ~ " + variableValue);
                            break;
                        }
                        case QueryBuilder.GREATER: {
                            // Unlike the AND overload, sentinels are written here directly as IS
                            // NULL or IS NOT NULL. A recursive call would pass through the
                            // connector logic again and add a second ' OR '.
                            if (variableValue == PARAM_ISNULL) {
                                whereQuery.append(variableName + " IS NULL");
                            } else if (variableValue == PARAM_ISNOTNULL) {
                                whereQuery.append(variableName + " IS NOT NULL");
                            } else {
                                whereQuery.append(variableName + " > " + variableValue);
                            }
                            break;
                        }
                        case QueryBuilder.GREATER_EQUALS: {
                            if (variableValue == PARAM_ISNULL) {
                                whereQuery.append(variableName + " IS NULL");
                            } else if (variableValue == PARAM_ISNOTNULL) {
                                whereQuery.append(variableName + " IS NOT NULL");
                            } else {
                                whereQuery.append(variableName + " >= " + variableValue);
                            }
                            break;
                        }
                        case QueryBuilder.LESSER: {
                            if (variableValue == PARAM_ISNULL) {
                                whereQuery.append(variableName + " IS NULL");
                            } else if (variableValue == PARAM_ISNOTNULL) {
                                whereQuery.append(variableName + " IS NOT NULL");
                            } else {
                                whereQuery.append(variableName + " < " + variableValue);
                            }
                            break;
                        }
                        case QueryBuilder.LESSER_EQUALS: {
                            if (variableValue == PARAM_ISNULL) {
                                whereQuery.append(variableName + " IS NULL");
                            } else if (variableValue == PARAM_ISNOTNULL) {
                                whereQuery.append(variableName + " IS NOT NULL");
                            } else {
                                whereQuery.append(variableName + " <= " + variableValue);
                            }
                            break;
                        }
                        case QueryBuilder.IN: {
                            whereQuery.append(variableName + " IN (" + variableValue + ")");
                            break;
                        }
                        case QueryBuilder.NOT_IN: {
                            whereQuery.append(variableName + " NOT IN (" + variableValue + ")");
                            break;
                        }
                        case QueryBuilder.STARTS_WITH_CASE_INSENSITIVE: {
                            whereQuery.append(variableName + " ILIKE '" + variableValue + "%'");
                            break;
                        }
                        case QueryBuilder.ENDS_WITH_CASE_INSENSITIVE: {
                            whereQuery.append(variableName + " ILIKE '%" + variableValue + "'");
                            break;
                        }
                        case QueryBuilder.STARTS_WITH: {
                            whereQuery.append(variableName + " LIKE '" + variableValue + "%'");
                            break;
                        }
                        case QueryBuilder.ENDS_WITH: {
                            whereQuery.append(variableName + " LIKE '%" + variableValue + "'");
                            break;
                        }
                        // Marker handling is the same as in the AND MATCH_SPECIAL branch. Each
                        // recursion passes isOR true, so the resolved condition stays inside the
                        // OR group.
                        case QueryBuilder.MATCH_SPECIAL: {
                            if ((variableValue != null) && variableValue.startsWith("=") && variableValue.endsWith("=")) {
                                variableValue = variableValue.substring(1, variableValue.length() - 1);
                                setWhere(variableValue, variableName, matchNull, isQuoteRequired, isOR, QueryBuilder.EQUALS);
                            } else if ((variableValue != null) && variableValue.startsWith("%")) {
                                if ((variableName.endsWith("description")) || (variableName.endsWith("domainname")) || (variableName.endsWith("websitename"))
                                        || (variableName.endsWith("company")) || (variableName.endsWith("city"))) {
                                    throw new InvalidArgumentException(getClass().getName(),
                                            "This Search only supports \"Exact Match\" and \"Starts With\" options", "error");
                                }
                                if (variableValue.endsWith("%")) {
                                    setWhere(variableValue, variableName, matchNull, isQuoteRequired, isOR, QueryBuilder.LIKE_CASE_INSENSITIVE);
                                } else {
                                    setWhere(variableValue, variableName, matchNull, isQuoteRequired, isOR, QueryBuilder.ENDS_WITH_CASE_INSENSITIVE);
                                }
                            } else if ((variableValue != null) && variableValue.endsWith("%")) {
                                setWhere(variableValue, variableName, matchNull, isQuoteRequired, isOR, QueryBuilder.STARTS_WITH_CASE_INSENSITIVE);
                            } else {
                                setWhere(variableValue, variableName, matchNull, isQuoteRequired, isOR, QueryBuilder.EQUALS);
                            }
                            break;
                        }
                        default: {
                            throw new InvalidArgumentException(this.getClass(), "Invalid Option for type variable in setWhere " + variableName, "error");
                        }
                    }
                }
            }
        }
    }

    /*---OR CONDITION METHODS END--*/
    public void setWhere(boolean variableValue, String variableName, int type) throws InvalidArgumentException {

        // Writes col = true or col = false with AND joining. A type other than EQUALS or
        // NOT_EQUALS throws after any open OR group has been closed.
        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        } else {
            if (isOrRequire) {
                isOrRequire = false;
                whereQuery.append(") ");
            }
            switch (type) {
                case QueryBuilder.EQUALS: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " = " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " = " + variableValue);
                    }
                    break;
                }
                case QueryBuilder.NOT_EQUALS: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " != " + variableValue);
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " != " + variableValue);
                    }
                    break;
                }
                default: {
                    throw new InvalidArgumentException(this.getClass(), "Invalid Option for type variable in setWhere " + variableName, "error");
                }
            }
        }
    }

    /**
     * Adds an IN or NOT IN test from an int array. A null name, an empty array, or an array that
     * Util.parseData maps to null adds nothing, whereas the scalar overloads throw for a null
     * name.
     */
    public void setWhere(int[] variableValue, String variableName, int type) throws InvalidArgumentException {

        if ((Util.parseData(variableValue) == null) || (variableName == null) || (variableValue.length == 0)) {
            return;
        } else {
            if (isOrRequire) {
                isOrRequire = false;
                whereQuery.append(") ");
            }
            switch (type) {
                case QueryBuilder.IN: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " IN (");
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " IN (");
                    }

                    // Each element is followed by a comma, and the last comma becomes the closing
                    // parenthesis, so {3,7} gives 'id IN (3,7)'. The empty-array check above keeps
                    // the replaced character from being the opening '('.
                    for (int i = 0; i < variableValue.length; i++) {
                        whereQuery.append(variableValue[i] + ",");
                    }
                    whereQuery.setCharAt(whereQuery.length() - 1, ')');
                    break;
                }
                case QueryBuilder.NOT_IN: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " NOT IN (");
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " NOT IN (");
                    }

                    for (int i = 0; i < variableValue.length; i++) {
                        whereQuery.append(variableValue[i] + ",");
                    }
                    whereQuery.setCharAt(whereQuery.length() - 1, ')');
                    break;
                }
                default: {
                    throw new InvalidArgumentException(this.getClass(), "Invalid Option for type variable in setWhere " + variableName, "error");
                }
            }
        }
    }

    /**
     * OR-group form of the int array test; with isOR false it defers to the AND overload. Here a
     * null name throws InvalidArgumentException, and an array that Util.parseData maps to null is
     * skipped.
     */
    public void setWhere(int[] variableValue, String variableName, boolean isOR, int type) throws InvalidArgumentException {

        if (!isOR) {
            setWhere(variableValue, variableName, type);
        } else {
            if (variableName == null) {
                throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
            } else if (Util.parseData(variableValue) == null) {
                return;
            } else {

                // The same connector rules as the other OR overloads: ' AND (' after earlier
                // conditions, '(' when first, and ' OR ' inside an open group.
                if (!isOrRequire && isAndRequire) {
                    whereQuery.append(" AND (");
                    isOrRequire = true;
                } else if (!isOrRequire && !isAndRequire) {
                    whereQuery.append("(");
                    isOrRequire = true;
                    isAndRequire = true;
                } else if (isOrRequire) {
                    whereQuery.append(" OR ");
                }
                switch (type) {
                    case QueryBuilder.IN: {
                        whereQuery.append(variableName + " IN (");
                        for (int i = 0; i < variableValue.length; i++) {
                            whereQuery.append(variableValue[i] + ",");
                        }
                        whereQuery.setCharAt(whereQuery.length() - 1, ')');
                        break;
                    }
                    case QueryBuilder.NOT_IN: {
                        whereQuery.append(variableName + " NOT IN (");
                        for (int i = 0; i < variableValue.length; i++) {
                            whereQuery.append(variableValue[i] + ",");
                        }
                        whereQuery.setCharAt(whereQuery.length() - 1, ')');
                        break;
                    }
                    default: {
                        throw new InvalidArgumentException(this.getClass(), "Invalid Option for type variable in setWhere " + variableName, "error");
                    }
                }
            }
        }
    }

    /**
     * Builds a multi-value test from strings, escaping and quoting each element. EQUALS and the
     * pattern types produce a parenthesised OR list, so {"a","b"} with EQUALS after an earlier
     * condition gives ' AND ( x = 'a' OR x = 'b') '. IN and NOT_IN produce one quoted list. The
     * pattern types add no % wildcards, so the elements carry their own.
     */
    public void setWhere(String[] variableValue, String variableName, int type) throws InvalidArgumentException {

        if ((Util.parseData(variableValue) == null) || (variableName == null) || (variableValue.length == 0)) {
            return;
        } else {
            if (isOrRequire) {
                isOrRequire = false;
                whereQuery.append(") ");
            }
            switch (type) {
                case QueryBuilder.EQUALS: {
                    for (int i = 0; i < variableValue.length; i++) {
                        // The opening parenthesis is written only for the first element, preceded
                        // by ' AND ' when conditions already exist. The last element closes it
                        // instead of adding ' OR '.
                        if ((i == 0) && isAndRequire) {
                            whereQuery.append(" AND ( ");
                        } else if ((i == 0) && !isAndRequire) {
                            whereQuery.append(" ( ");
                            isAndRequire = true;
                        }
                        if (i != (variableValue.length - 1)) {
                            whereQuery.append(variableName + " = '" + escape(variableValue[i]) + "' OR ");
                        } else {
                            whereQuery.append(variableName + " = '" + escape(variableValue[i]) + "') ");
                        }
                    }
                    break;
                }
                case QueryBuilder.LIKE: {
                    for (int i = 0; i < variableValue.length; i++) {
                        if ((i == 0) && isAndRequire) {
                            whereQuery.append(" AND ( ");
                        } else if ((i == 0) && !isAndRequire) {
                            whereQuery.append(" ( ");
                            isAndRequire = true;
                        }
                        if (i != (variableValue.length - 1)) {
                            whereQuery.append(variableName + " LIKE '" + escape(variableValue[i]) + "' OR ");
                        } else {
                            whereQuery.append(variableName + " LIKE '" + escape(variableValue[i]) + "') ");
                        }
                    }
                    break;
                }
                case QueryBuilder.LIKE_CASE_INSENSITIVE: {
                    for (int i = 0; i < variableValue.length; i++) {
                        if ((i == 0) && isAndRequire) {
                            whereQuery.append(" AND ( ");
                        } else if ((i == 0) && !isAndRequire) {
                            whereQuery.append(" ( ");
                            isAndRequire = true;
                        }
                        if (i != (variableValue.length - 1)) {
                            whereQuery.append(variableName + " ILIKE '" + escape(variableValue[i]) + "' OR ");
                        } else {
                            whereQuery.append(variableName + " ILIKE '" + escape(variableValue[i]) + "') ");
                        }
                    }
                    break;
                }
                case QueryBuilder.LIKE_REGEX: {
                    for (int i = 0; i < variableValue.length; i++) {
                        if ((i == 0) && isAndRequire) {
                            whereQuery.append(" AND ( ");
                        } else if ((i == 0) && !isAndRequire) {
                            whereQuery.append(" ( ");
                            isAndRequire = true;
                        }
                        if (i != (variableValue.length - 1)) {
                            whereQuery.append(variableName + " ~ '" + escape(variableValue[i]) + "' OR ");
                        } else {
                            whereQuery.append(variableName + " ~ '" + escape(variableValue[i]) + "') ");
                        }
                    }
                    break;
                }
                case QueryBuilder.IN: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " IN (");
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " IN (");
                    }
                    for (int i = 0; i < variableValue.length; i++) {
                        // Each element is escaped and quoted, so {"O'Neil","x"} gives IN
                        // ('O''Neil','x'), and the final comma becomes ')'.
                        whereQuery.append("'" + escape(variableValue[i]) + "',");
                    }
                    whereQuery.setCharAt(whereQuery.length() - 1, ')');
                    break;
                }
                case QueryBuilder.NOT_IN: {
                    if (!isAndRequire) {
                        whereQuery.append(variableName + " NOT IN (");
                        isAndRequire = true;
                    } else {
                        whereQuery.append(" AND " + variableName + " NOT IN (");
                    }
                    for (int i = 0; i < variableValue.length; i++) {
                        whereQuery.append("'" + escape(variableValue[i]) + "',");
                    }
                    whereQuery.setCharAt(whereQuery.length() - 1, ')');
                    break;
                }
                default: {
                    throw new InvalidArgumentException(this.getClass(), "Invalid Option for type variable in setWhere " + variableName, "error");
                }
            }
        }
    }

    /**
     * OR-group version. After the group connector, EQUALS and the pattern types still wrap their
     * own element list in ' ( ... ) '. So two EQUALS calls for x in {a,b} and y in {c} give '( ( x
     * = 'a' OR x = 'b')  OR  ( y = 'c') ' before the group is closed.
     */
    public void setWhere(String[] variableValue, String variableName, boolean isOR, int type) throws InvalidArgumentException {

        if (!isOR) {
            setWhere(variableValue, variableName, type);
        } else {
            if (variableName == null) {
                throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
            } else if (Util.parseData(variableValue) == null) {
                return;
            } else {
                if (!isOrRequire && isAndRequire) {
                    isOrRequire = true;
                    whereQuery.append(" AND (");
                } else if (!isOrRequire && !isAndRequire) {
                    isOrRequire = true;
                    isAndRequire = true;
                    whereQuery.append("(");
                } else if (isOrRequire) {
                    whereQuery.append(" OR ");
                }
                switch (type) {
                    case QueryBuilder.EQUALS: {
                        for (int i = 0; i < variableValue.length; i++) {
                            if (i == 0) {
                                whereQuery.append(" ( ");
                            }
                            if (i != (variableValue.length - 1)) {
                                whereQuery.append(variableName + " = '" + escape(variableValue[i]) + "' OR ");
                            } else {
                                whereQuery.append(variableName + " = '" + escape(variableValue[i]) + "') ");
                            }
                        }
                        break;
                    }
                    case QueryBuilder.LIKE: {
                        for (int i = 0; i < variableValue.length; i++) {
                            if (i == 0) {
                                whereQuery.append(" ( ");
                            }
                            if (i != (variableValue.length - 1)) {
                                whereQuery.append(variableName + " LIKE '" + escape(variableValue[i]) + "' OR ");
                            } else {
                                whereQuery.append(variableName + " LIKE '" + escape(variableValue[i]) + "') ");
                            }
                        }
                        break;
                    }
                    case QueryBuilder.LIKE_CASE_INSENSITIVE: {
                        for (int i = 0; i < variableValue.length; i++) {
                            if (i == 0) {
                                whereQuery.append(" ( ");
                            }
                            if (i != (variableValue.length - 1)) {
                                whereQuery.append(variableName + " ILIKE '" + escape(variableValue[i]) + "' OR ");
                            } else {
                                whereQuery.append(variableName + " ILIKE '" + escape(variableValue[i]) + "') ");
                            }
                        }
                        break;
                    }

                    case QueryBuilder.LIKE_REGEX: {
                        for (int i = 0; i < variableValue.length; i++) {
                            if (i == 0) {
                                whereQuery.append(" ( ");
                            }
                            if (i != (variableValue.length - 1)) {
                                whereQuery.append(variableName + " ~ '" + escape(variableValue[i]) + "' OR ");
                            } else {
                                whereQuery.append(variableName + " ~ '" + escape(variableValue[i]) + "') ");
                            }
                        }
                        break;
                    }
                    case QueryBuilder.IN: {
                        whereQuery.append(variableName + " IN (");
                        for (int i = 0; i < variableValue.length; i++) {
                            whereQuery.append("'" + escape(variableValue[i]) + "',");
                        }
                        whereQuery.setCharAt(whereQuery.length() - 1, ')');
                        break;
                    }
                    case QueryBuilder.NOT_IN: {
                        whereQuery.append(variableName + " NOT IN (");
                        for (int i = 0; i < variableValue.length; i++) {
                            whereQuery.append("'" + escape(variableValue[i]) + "',");
                        }
                        whereQuery.setCharAt(whereQuery.length() - 1, ')');
                        break;
                    }
                    default: {
                        throw new InvalidArgumentException(this.getClass(), "Invalid Option for type variable in setWhere " + variableName, "error");
                    }
                }
            }
        }
    }

    /**
     * Embeds another builder's conditions as one AND-joined fragment. The text comes without the '
     * WHERE ' prefix, and any OR group open in that builder is closed in it by its getWhere. No
     * extra parentheses are added, so the fragment combines exactly as written; the other builder
     * is only read.
     */
    public void setWhere(QueryBuilder qb) throws InvalidArgumentException {
        if (qb == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        } else {
            if (isOrRequire) {
                isOrRequire = false;
                whereQuery.append(") ");
            }

            if (!isAndRequire) {
                whereQuery.append(qb.getWhere(false));
                isAndRequire = true;
            } else {
                whereQuery.append(" AND " + qb.getWhere(false));
            }
        }
    }

    /**
     * Appends a raw condition with the usual AND joining. Nothing is escaped or quoted, so the
     * text goes into the query exactly as given.
     */
    public void setWhere(String str) throws InvalidArgumentException {
        if (str == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        } else {
            if (isOrRequire) {
                isOrRequire = false;
                whereQuery.append(") ");
            }

            if (!isAndRequire) {
                whereQuery.append(str);
                isAndRequire = true;
            } else {
                whereQuery.append(" AND " + str);
            }
        }
    }

    /**
     * Adds one column with a trailing comma; a null name is ignored.
     */
    public void setGroupBy(String columnName) {

        if (columnName == null) {
            return;
        } else {
            groupByQuery.append(columnName);
            groupByQuery.append(",");
        }
    }

    /**
     * With a HAVING constraint the clause ends with the constraint and no comma, which getGroupBy
     * detects. For example, ("dept","count(*) > 1") gives ' GROUP BY dept HAVING count(*) > 1'.
     */
    public void setGroupBy(String columnName, String havingConstraint) {

        if (columnName == null) {
            return;
        } else {
            groupByQuery.append(columnName);
            if (havingConstraint != null) {
                groupByQuery.append(" HAVING " + havingConstraint);
            } else {
                groupByQuery.append(",");
            }
        }
    }

    /**
     * Appends all columns. When a constraint is given, the last comma is replaced with a space
     * before HAVING, so {"a","b"} with "sum(x) > 0" gives ' GROUP BY a,b  HAVING sum(x) > 0'.
     */
    public void setGroupBy(String[] columnName, String havingConstraint) {
        if (columnName == null) {
            return;
        }
        for (int i = 0; i < columnName.length; i++) {
            groupByQuery.append(columnName[i] + ",");
        }
        if (havingConstraint != null) {
            groupByQuery.setCharAt(groupByQuery.length() - 1, ' ');
            groupByQuery.append(" HAVING " + havingConstraint);
        }
    }

    /**
     * The column text is appended as given, so a direction such as 'name DESC' can be included. A
     * null is ignored, and sort order follows call order.
     */
    public void setOrderBy(String columnName) {
        if (columnName == null) {
            return;
        }
        orderByQuery.append(columnName + ",");

    }

    /**
     * Null elements are skipped by the single-column overload this delegates to.
     */
    public void setOrderBy(String[] columnName) {
        if (columnName == null) {
            return;
        }
        for (int i = 0; i < columnName.length; i++) {
            setOrderBy(columnName[i]);
        }
    }

    /**
     * Each call appends another LIMIT/OFFSET pair, so replacing a limit needs clearLimit first.
     * For example, (20,40) adds ' LIMIT 20 OFFSET 40'.
     */
    public void setLimit(int limit, int offSet) {
        limitQuery.append(" LIMIT " + limit + " OFFSET " + offSet);
    }

    /**
     * Writes the escaped column name and true or false unquoted; booleans have no required or zero
     * handling.
     */
    public void setInsert(boolean variableValue, String variableName) throws IxtaDorException {
        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        } else {
            insertColumns.append(escape(variableName) + ",");
            insertValues.append(variableValue + ",");
        }
    }

    /**
     * With require true, a null or empty value throws SystemException. Otherwise a null value
     * leaves the column out entirely, while an empty string is still inserted, as '' when quoted.
     * The column name is escaped as well.
     */
    public void setInsert(String variableValue, String variableName, boolean isQuoteRequired, boolean require) throws IxtaDorException {
        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        }
        if (((variableValue == null) || (variableValue.equals(""))) && require) {
            throw new SystemException(this.getClass(), "Field " + variableName + " required", "error");
        } else {
            variableName = escape(variableName);

            if (variableValue != null) {
                insertColumns.append(variableName + ",");
                if (isQuoteRequired) {
                    variableValue = escape(variableValue);
                    insertValues.append("'" + variableValue + "',");
                } else {
                    insertValues.append(variableValue + ",");
                }
            }
        }
    }

    /**
     * Convenience form that always quotes and escapes the value.
     */
    public void setInsert(String variableValue, String variableName, boolean require) throws IxtaDorException {
        setInsert(variableValue, variableName, true, require);
    }

    /**
     * Zero counts as an absent value. With insertZero false, a zero is omitted, or throws
     * SystemException if require is true; with insertZero true, 0 is written. For example,
     * (0,"qty",false,false) adds nothing, and (0,"qty",false,true) adds qty with value 0.
     */
    public void setInsert(long variableValue, String variableName, boolean require, boolean insertZero) throws IxtaDorException {
        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        } else if ((variableValue == 0) && require && !insertZero) {
            throw new SystemException(this.getClass(), "Field " + variableName + " required", "error");
        } else {
            if ((variableValue != 0) || ((variableValue == 0) && (insertZero))) {
                insertColumns.append(escape(variableName) + ",");
                insertValues.append(variableValue + ",");
            }
        }
    }

    /**
     * Values inside the inclusive range are forwarded with insertZero true, so 0 is written
     * whenever the range contains it. Out-of-range values throw InvalidArgumentException when
     * require is true and are skipped otherwise. With range 1..10, a 0 with require false adds
     * nothing. A null name is detected only for in-range values, by the forwarded call.
     */
    public void setInsert(long variableValue, String variableName, boolean require, long valueRangeStart, long valueRangeEnd) throws IxtaDorException {
        if ((variableValue >= valueRangeStart) && (variableValue <= valueRangeEnd)) {
            setInsert(variableValue, variableName, require, true);
        } else if (require) {
            throw new InvalidArgumentException(this.getClass(), "Value outOf range for " + variableName, "error");
        }
    }

    /**
     * Same zero rules as the long overload, with Double.toString formatting, so 2 is written as
     * 2.0.
     */
    public void setInsert(double variableValue, String variableName, boolean require, boolean insertZero) throws IxtaDorException {
        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        } else if ((variableValue == 0) && require && !insertZero) {
            throw new SystemException(this.getClass(), "Field " + variableName + " required", "error");
        } else {
            if ((variableValue != 0) || ((variableValue == 0) && (insertZero))) {
                insertColumns.append(escape(variableName) + ",");
                insertValues.append(variableValue + ",");
            }
        }
    }

    /**
     * Double counterpart of the ranged long overload. NaN fails both bound comparisons, so it is
     * treated as out of range.
     */
    public void setInsert(double variableValue, String variableName, boolean require, double valueRangeStart, double valueRangeEnd) throws IxtaDorException {
        if ((variableValue >= valueRangeStart) && (variableValue <= valueRangeEnd)) {
            setInsert(variableValue, variableName, require, true);
        } else if (require) {
            throw new InvalidArgumentException(this.getClass(), "Value outOf range for " + variableName, "error");
        }
    }

    /**
     * Appends 'col= true' or 'col= false' to the SET list; the column name is appended as given.
     */
    public void setUpdate(boolean variableValue, String variableName) throws IxtaDorException {
        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        } else {
            updateQuery.append(variableName + "= " + variableValue + ",");
        }
    }

    /**
     * A null value, allowed when require is false, sets the column to NULL. Otherwise the value is
     * escaped and quoted when isQuoteRequired is true, or inserted raw, so ("5","n",false,false)
     * gives 'n = 5'. An empty string without require is written as col= ''.
     */
    public void setUpdate(String variableValue, String variableName, boolean isQuoteRequired, boolean require) throws IxtaDorException {
        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        }
        if (((variableValue == null) || (variableValue.equals(""))) && require) {
            throw new SystemException(this.getClass(), "Field " + variableName + " required", "error");
        }
        if (variableValue == null) {
            updateQuery.append(variableName + "= NULL,");
        } else if (isQuoteRequired) {
            updateQuery.append(variableName + "= '" + escape(variableValue) + "',");
        } else {
            updateQuery.append(variableName + " = " + variableValue + ",");
        }
    }

    /* Two different setUpdate methods are defined for String. First one always adds the field, setting it to NULL when value==null.
     * Second one skips the field when value==null and neither require nor updateNull parameter is set to true; otherwise it behaves like the first one*/
    public void setUpdate(String variableValue, String variableName, boolean isQuoteRequired, boolean require, boolean updateNull) throws IxtaDorException {
        // For example, (null,"c",true,false,false) adds nothing, while updateNull true turns the
        // same call into 'c= NULL'.
        if ((variableValue == null) && !require && !updateNull) {
            return;
        }
        setUpdate(variableValue, variableName, isQuoteRequired, require);

    }

    /**
     * Zero counts as no value. With updateZero false, a zero writes col = NULL, or throws
     * SystemException when require is true; with updateZero true it writes col = 0.
     */
    public void setUpdate(long variableValue, String variableName, boolean require, boolean updateZero) throws IxtaDorException {
        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        }

        if ((variableValue == 0) && require && !updateZero) {
            throw new SystemException(this.getClass(), "Field " + variableName + " required", "error");
        } else {
            if (variableValue == 0 && !updateZero) {
                updateQuery.append(variableName + " = NULL,");
            } else {
                updateQuery.append(variableName + " = " + variableValue + ",");
            }
        }
    }

    /* Two different setUpdate methods are defined for long. First one always adds the field, setting it to NULL when value=0 and updateZero is not set.
       Second one skips the field when value=0 and neither require nor updateNull parameter is set to true; otherwise it behaves like the first one */
    public void setUpdate(long variableValue, String variableName, boolean require, boolean updateZero, boolean updateNull) throws IxtaDorException {
            // For example, value 0 with require, updateZero and updateNull all false adds nothing.
            // With updateNull true it reaches the four-argument form and writes col = NULL.
            if ((variableValue == 0) && !require && !updateNull) {
            return;
        }
        setUpdate(variableValue, variableName, require, updateZero);
    }

    /**
     * Same rules as the long overload, with the value formatted by Double.toString.
     */
    public void setUpdate(double variableValue, String variableName, boolean require, boolean updateZero) throws IxtaDorException {
        if (variableName == null) {
            throw new InvalidArgumentException(this.getClass(), "variableName parameter can't be null", "error");
        }

        if ((variableValue == 0) && require && !updateZero) {
            throw new SystemException(this.getClass(), "Field " + variableName + " required", "error");
        } else {
            if (variableValue == 0 && !updateZero) {
                updateQuery.append(variableName + " = NULL,");
            } else {
                updateQuery.append(variableName + " = " + variableValue + ",");
            }
        }
    }
    /* Two different setUpdate methods are defined for double. First one always adds the field, setting it to NULL when value=0 and updateZero is not set.
    Second one skips the field when value=0 and neither require nor updateNull parameter is set to true; otherwise it behaves like the first one */

    public void setUpdate(double variableValue, String variableName, boolean require, boolean updateZero, boolean updateNull) throws IxtaDorException {
        // Double counterpart of the five-argument long overload; -0.0 also equals 0 here.
        if (variableValue == 0 && !require && !updateNull) {
            return;
        }
        setUpdate(variableValue, variableName, require, updateZero);
    }

    /**
     * Sets the table for INSERT and UPDATE and the FROM fallback. It does not affect entries added
     * by setFrom.
     */
    public void setTable(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Doubles backslashes and then single quotes, so O'Neil\x becomes O''Neil\\x. Null is returned
     * unchanged, which lets the String setWhere paths turn a quoted null into 'null' instead of
     * failing.
     */
    public static String escape(String str) {
        if (str == null) {
            return str;
        }
        str = str.replace("\\", "\\\\");
        //escape single quotes by doubling them
        str = str.replace("'", "''");
        return str;
    }
    
    /**
     * Runs the three trace checks, which report through notifications. It then puts a backslash
     * before every ';' and '--', and rejects text in which a semicolon is followed by optional
     * whitespace and 'commit'. The inserted backslash stays in front of the semicolon, so 'x;
     * COMMIT' still matches after the replacement. On a match a notification is sent, any
     * IxtaDorException from it is discarded, and SQLException is thrown; otherwise the rewritten
     * text is returned.
     */
    public static String validateQuery(String str) throws SQLException {
        QueryBuilder.traceSQLInjectionAttempt(str);
        QueryBuilder.traceSQLInjectionAttempt2(str);
        QueryBuilder.traceSQLInjectionAttempt3(str);
        
        //escape semicolons
        str = str.replace(";", "\\;");
        //These are comments
        str = str.replace("--", "\\--");
        
        //detect a chained commit - sql attack prevention
        Pattern pat = Pattern.compile(";\\s*commit");
        // Lower-casing lets the pattern find COMMIT in any letter case.
        Matcher mat = pat.matcher(str.toLowerCase());
        if (mat.find()) {
            try {
                InternalNotificationMail.sendErrorNotification("EmergencyGroup", "sql injection attempt:" + str, "query:" + str, new Hashtable());
            }catch(IxtaDorException e){}
            throw new SQLException("SystemError");
        }

        return str;
    }
    
    /**
     * Reports when the text after the first semicolon contains the whole word select, delete,
     * insert or update. Text without ';' returns at once. Otherwise the text is lower-cased and
     * passed through Util.parseData, and a trailing 'for update' is removed so a locking clause is
     * not counted as update. The rest after the first ';' is split on non-word characters. So
     * 'select 1; delete from t' is reported, and 'select 1;' is not.
     */
    public static void traceSQLInjectionAttempt2(String str) {
        String originalQuery = str;
        if(str.indexOf(';')<0)
            return;
        str = Util.parseData(str.toLowerCase());
        str = str.replaceAll("\\sfor\\s+update\\s*$", "");
        str = str.substring(str.indexOf(';')+1);
        String arr[]=str.split("\\W+");
        boolean selectPresent = false;
        for (String s: arr){
            if (s.equals("select")||s.equals("delete")||s.equals("insert")||s.equals("update")){
                selectPresent = true;
                break;
            }
        }
        if(selectPresent) {
            // A match is printed to standard output as well as sent as a notification, whose
            // failures are ignored.
            System.out.println("SQL injection Attempt = "+originalQuery);
            try {
                InternalNotificationMail.sendErrorNotification("EmergencyGroup", "dual query sql injection attempt:" + originalQuery, "query:" + originalQuery, new Hashtable());
            }catch(IxtaDorException e){}
        }
    }
    
    /**
     * Walks the text, tracking whether each position is inside a single-quoted literal, and passes
     * that flag to assertValidChar at each index. Inside a literal, runs of backslash-quote,
     * double-backslash and doubled-quote pairs are skipped so they do not end it. In a = 'it''s';
     * -- the doubled quote is skipped, the next quote ends the literal, and the ';' and '--' after
     * it are each reported.
     */
    public static void traceSQLInjectionAttempt(String query) {
        boolean isIgnore = false;
        for(int i=0; i<query.length(); i++) {
            assertValidChar(query, i, isIgnore);
            if(isIgnore) {
                // The skip happens after the check at i and before the quote test, so that test
                // sees the first character past the escaped run.
                i += computeCharactersToIgnore(query, i);
            }
            if(query.charAt(i)=='\'')
                isIgnore = !isIgnore;
        }
    }
    
    /**
     * Runs the check with notification on and discards the result.
     */
    public static void traceSQLInjectionAttempt3(String query) {
        traceSQLInjectionAttempt3(query, true);
    }
    
    /**
     * Returns false when the lower-cased text contains escape followed by whitespace, a $...$
     * delimiter that appears again later (such as $$x$$), or more than one statement according to
     * isMultipleQuery. For example, "like 'a!%' escape '!'" is flagged. Any exception, including a
     * failed notification, is caught and the flag computed so far is returned.
     */
    public static boolean traceSQLInjectionAttempt3(String query, boolean sendMail) {
        boolean isQuerySafe = true;

        try {
            String originalQuery = query;
            query = Util.parseData(query.toLowerCase());
            if (query.matches(".*escape\\s+.*") || query.matches(".*(\\$.*\\$).*\\1.*")) {
                isQuerySafe = false;
            }

            // For example, 'select 1; select 2' counts as two statements and is flagged, while
            // 'select 1;' counts as one.
            if (isMultipleQuery(query)) {
                isQuerySafe = false;
            }
            if (!isQuerySafe && sendMail) {
                InternalNotificationMail.sendErrorNotification("EmergencyGroup", "sql injection attempt3 : " + originalQuery, "query:" + originalQuery, new Hashtable());
            }
        } catch (Exception ignored) {
            //Ignore
        }
        return isQuerySafe;
    }
    
    /**
     * Splits on semicolons outside single quotes, double quotes and parentheses and keeps
     * fragments whose trimmed text is non-empty. It reports whether more than one remains. So
     * "select ';'" and 'select f(1;2)' count as one statement, and 'select 1; select 2' as two.
     */
    private static boolean isMultipleQuery(String query){
        
        // statementList gets one String array per non-blank statement. fragmentList is cleared
        // after every split, so each array holds a single fragment.
        ArrayList statementList = new ArrayList();
        ArrayList fragmentList = new ArrayList();
        
        int fragmentStart = 0;
        
        boolean inSingleQuotes = false;
        boolean inDoubleQuotes = false;
        int inParen = 0;
        
        char c;
        
        for (int i = 0; i < query.length(); i++) {
                c = query.charAt(i);
                switch (c) {
                case '\"':
                    // A double quote toggles its flag only outside single quotes, and a single
                    // quote only outside double quotes, so "it's" stays one double-quoted region.
                    // A doubled '' inside a literal toggles off and back on, leaving the scan
                    // inside the literal.
                    inDoubleQuotes = !inSingleQuotes && !inDoubleQuotes;
                    break;
                case '\'':
                    inSingleQuotes = !inDoubleQuotes && !inSingleQuotes;
                    break;
                // Inside single quotes a backslash skips the next character, so a backslash-quote
                // does not close the literal.
                case '\\':
                    if(inSingleQuotes)
                        i++;
                    break;
                case '(':
                    if (!inSingleQuotes && !inDoubleQuotes) {
                            inParen++;
                    }
                    break;
                case ')':
                    if (!inSingleQuotes && !inDoubleQuotes) {
                            inParen--;
                    }
                    break;
                case ';':
                    // A semicolon at top level ends the current fragment, and the next fragment
                    // starts just after it.
                    if (!inSingleQuotes && !inDoubleQuotes && inParen == 0) {
                            fragmentList.add(query.substring(fragmentStart, i));

                            fragmentStart = i + 1;

                            if (fragmentList.size() > 1
                                            || ((String)fragmentList.get(0)).trim().length() > 0) {
                                    statementList.add(fragmentList.toArray(new String[fragmentList.size()]));
                            }

                            fragmentList.clear();
                    }
                    break;
                default:
                    break;
                }
        }
        // The text after the last semicolon is the final fragment. A trailing ';' leaves an empty
        // one, which is not counted.
        fragmentList.add(query.substring(fragmentStart));
        if (fragmentList.size() > 1 || ((String)fragmentList.get(0)).trim().length() > 0) {
                statementList.add(fragmentList.toArray(new String[fragmentList.size()]));
        }

        if (statementList.size() > 1) {
            return true;
        }
        return false;
    }
    
    /**
     * Counts the characters in a run of two-character escapes starting at i; each pair is
     * backslash-quote, double backslash or doubled quote. For example, a doubled quote followed by
     * two backslashes and then x gives 4.
     */
    private static int computeCharactersToIgnore(String query, int i) {
        int retval = 0;
        // The i+2 bound stops the loop before a pair would run past the end of the text.
        while(i+2 <= query.length() && (query.substring(i, i+2).equals("\\'") || query.substring(i, i+2).equals("\\\\") || query.substring(i, i+2).equals("''"))) {
            retval+=2;
            i+=2;
        }
        return retval;
    }
    
    private static void assertValidChar(String query, int i, boolean ignore) {
        String substring = query.substring(i);
        if(!ignore && (substring.startsWith(";") || substring.startsWith("--") || substring.startsWith("/*"))) {            
            try {
                InternalNotificationMail.sendErrorNotification("EmergencyGroup", "SQL injection attempt: "+query," i="+i+"query: "+query, new Hashtable());
            }catch(IxtaDorException e){}
        }
    }

    /**
     * Throws SQLException for DELETE or UPDATE text that contains no 'where' at all. The test runs
     * on the lower-cased Util.parseData result, so letter case does not matter, and the letters
     * anywhere, even inside a name or literal, satisfy it. Other statements, and input that
     * Util.parseData maps to null, are returned unchanged.
     */
    public static String validateUpdateQuery(String str) throws SQLException {
        if (Util.parseData(str)==null) {
            return str;
        }
        String tempStr = Util.parseData(str).toLowerCase();
        if (tempStr.startsWith("delete") || tempStr.startsWith("update")) {
            if (tempStr.indexOf("where") == -1) {
                throw new SQLException("No where clause in update query");
            }
        }
        return str;
    }

    /**
     * True once any setUpdate call has added an assignment, meaning the SET buffer is longer than
     * its 5-character prefix. getQuery applies the same test after its insert check.
     */
    public boolean isUpdateSet() {
        return (updateQuery.length() > 5);
    }

    /**
     * Closes an open OR group in the buffer, so the next OR setter starts a new group joined by '
     * AND '. This gives (a = 1 OR b = 2) followed by AND (c = 3 OR d = 4). It does nothing when no
     * group is open.
     */
    public void closeOR(){
        if (isOrRequire) {
            isOrRequire = false;
            whereQuery.append(") ");
        }
    }
}
