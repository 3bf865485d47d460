package com.ixtador.util;

import com.ixtador.error.InvalidArgumentException;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SystemException;

/**
 * This class is for generating a query
 * <br>
 * set the query part by part
 * <ul>
 * <li>first set the phrase: eg: select clause + table</li>
 * <li>then set phrase and connectors of: KEYWORD + COLNAME + OPERATION + VALUE
 * </ul>
 * When you have completed building the query, use the getQuery( ).
 * <br>
 * Setting query filters in JSP's is done as follows:
 * <pre>
 * OldQueryBuilder query = new OldQueryBuilder();
 * ...
 *  query.setQuery("select * from ...",OldQueryBuilder.APPEND);
 * query.setQuery(customerID,"customerGUID", OldQueryBuilder.GREATER);
 * query.setQuery(companyName,"COMPANY_NAME",OldQueryBuilder.LIKE);
 * query.setQuery(customerId,"CUSTOMER_ID",OldQueryBuilder.EQUALS);
 * query.setQuery(enabled,"ENABLED",OldQueryBuilder.EQUALS);
 * query.setQuery(firstName,"FIRST_NAME",OldQueryBuilder.LIKE);
 * query.setQuery(accountnum,"ACCOUNT_NBR",OldQueryBuilder.LIKE);
 * ...
 * query.setQuery(txtH,"COMPANY_NAME",OldQueryBuilder.LIKE_CASE_SENSITIVE);
 * ...
 * // creating the query
 *
 * con = DBUtil.connect();
 * stmt = con.createStatement();
 * String mquery = query.getQuery();
 * ResultSet rs = stmt.executeQuery(mquery);
 * </pre>
 * <b>Note</b>: the APPEND setQuery method without the AND parameter
 * behaves as if AND is required.
 * <p><hr width="100%"/>
 *
 */
public class OldQueryBuilder {

    private static Logger cat = new Logger(OldQueryBuilder.class.getName());

    /**
     * To indicate the greater-than condition
     */
    public static final int GREATER = 1;

    /**
     * To indicate the lesser-than condition
     */
    public static final int LESSER = 2;

    /**
     * To indicate the LIKE condition
     */
    public static final int LIKE = 3;

    /**
     * To indicate the EQUALS condition
     */
    public static final int EQUALS = 4;

    /**
     * To indicate the Greater than equals to condition
     */
    public static final int GREATER_EQUALS = 5;

    /**
     * To indicate the lesser than equals to condition
     */
    public static final int LESSER_EQUALS = 6;

    /**
     * To indicate the IN condition
     */
    public static final int IN = 7;

    /**
     * To indicate that the order by clause sorts in descending order
     */
    public static final int ORDERBY_DESC = 8;

    /**
     * To indicate that the order by clause sorts in ascending order
     */
    public static final int ORDERBY_ASC = 9;

    /**
     * To indicate a new record is being inserted
     */
    public static final int INSERT = 10;

    /**
     * To indicate a record is being updated
     */
    public static final int UPDATE = 11;

    /**
     * To indicate that the condition needs to be just appended to previous condition
     */
    public static final int APPEND = 12;

    /**
     * To indicate the order by clause sorts in default order
     */
    public static final int ORDERBY = 13;

    /**
     * To indicate the NOT IN condition
     */
    public static final int NOT_IN = 14;

    /**
     * To indicate Like condition for postgres db in case-sensitive mode
     */
    public static final int LIKE_CASE_SENSITIVE = 15;

    /**
     * For internal use..
     */
    private boolean leftFlag,rightFlag;

    /**
     * This is the built query..
     */
    private StringBuffer query;

    /**
     * Constructor
     */
    public OldQueryBuilder()
    {
        init();
        Profiler.addProfile(this);        
    }


    /**
     * Constructor with given query
     */
    public OldQueryBuilder(String initialQuery)
    {
        init();
        query.append(initialQuery);
        Profiler.addProfile(this);        
    }


    private void init()
    {
        leftFlag = true;
        rightFlag = true;
        query = new StringBuffer();        
    }

    /**
     * Clears the old objects and makes the object ready for a new query
     */
    public void clearQuery()
    {
        init();
    }


    /**
     * Called after setting all the condition phrases to get the entire
     * built query..
     */
    public String getQuery( )
    {
        return query.toString();
    }


    public boolean isEmptyQuery()
    {
        return (query.length()==0);
    }

    /**
     * For setting (APPEND) the query variables
     */
    public void setQuery(String queryString, int type) throws InvalidArgumentException
    {
        setQuery(queryString,true,type);
    }


    /**
     * For setting (APPEND) the query variables with option to set 'AND'
     */
    public void setQuery(String queryString, boolean andRequire, int type) throws InvalidArgumentException
    {
        if (queryString==null)
            return;
        switch(type)
        {
            case APPEND:
                if(rightFlag) {
                    query.append(queryString);
                    if(andRequire) {
                        rightFlag=false;
                    }
                } else {
                    if(andRequire)
                        query.append(" AND " + queryString);
                    else
                        query.append(queryString);
                }
                break;
            default:
                throw new InvalidArgumentException(getClass(),"Invalid Option for type variable"+queryString,"error");
        }
    }



    /**
     * Sets int arrays to the given variable name for the given type
     */
    public void setQuery(int[] variableValue,String variableName, int type) throws InvalidArgumentException
    {
        if (variableValue==null || variableName==null || variableValue.length==0)
        {
            return;
        }

        switch(type)
        {
            case IN:

                if(rightFlag) {
                    query.append(variableName + " IN (");
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + " IN (");
                }

                for(int i=0;i<variableValue.length;i++)
                    query.append(variableValue[i] + ",");

                query.setCharAt((query.length()-1),')');
                break;
            case NOT_IN:

                if(rightFlag) {
                    query.append(variableName + " NOT IN (");
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + " NOT IN (");
                }

                for(int i=0;i<variableValue.length;i++)
                    query.append(variableValue[i] + ",");

                query.setCharAt((query.length()-1),')');
                break;

            default:
                throw new InvalidArgumentException(getClass(),"Invalid Option for type variable"+variableName,"error");
        }
    }


    /**
     * Sets String Arrays to the given variable name for the given type
     * for the 'IN' feature of sql operations
     */
    public void setQuery(String[] variableValue,String variableName, int type) throws InvalidArgumentException
    {
        cat.info("Entered setQuery with "+Util.getDelimitedList(variableValue,",")+","+variableName+","+type);
        if (type!=ORDERBY_ASC && type!=ORDERBY_DESC && type!=ORDERBY && (variableValue==null || variableValue.length==0 || variableName==null))
        {
            return;
        }

        switch(type)
        {
            case IN:

                if (rightFlag) {
                    query.append(variableName + " IN (");
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + " IN (");
                }

                for(int i=0;i<variableValue.length;i++)
                    query.append("'"+escape(variableValue[i])+"',");

                query.setCharAt((query.length()-1),')');
                break;

            case NOT_IN:

                if (rightFlag) {
                    query.append(variableName + " NOT IN (");
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + " NOT IN (");
                }

                for(int i=0;i<variableValue.length;i++)
                    query.append("'"+escape(variableValue[i])+"',");

                query.setCharAt((query.length()-1),')');
                break;

            case ORDERBY_ASC:
                if(variableValue!=null && variableValue.length>0)
                {
                    query.append(" ORDER BY ");

                    for(int i=0;i<variableValue.length;i++)
                        query.append(variableValue[i] + ",");

                    query.setCharAt((query.length()-1),' ');

                    query.append(" ASC");
                }
                else if(variableName!=null)
                    query.append(" ORDER BY " + variableName + " ASC");
                break;

            case ORDERBY_DESC:
                cat.debug("ORDERBY_DESC "+variableValue+", "+variableName);
                if(variableValue!=null && variableValue.length>0)
                {
                    cat.debug("Order by array has values");
                    query.append(" ORDER BY ");

                    for(int i=0;i<variableValue.length;i++)
                        query.append(variableValue[i] + ",");

                    query.setCharAt((query.length()-1),' ');

                    query.append(" DESC");
                }
                else if(variableName!=null) {
                    cat.debug("Order by array is null, setting to default: "+variableName);
                    query.append(" ORDER BY " + variableName + " DESC");
                }
                break;

            case ORDERBY:
                cat.debug("ORDER BY");
                if(variableValue!=null && variableValue.length>0)
                {
                    query.append(" ORDER BY ");

                    for(int i=0;i<variableValue.length;i++) {
                        cat.debug("Added order by: " + variableValue[i] + ",");
                        query.append(variableValue[i] + ",");
                    }

                    query.setCharAt((query.length()-1),' ');
                } else if(variableName!=null) {
                    cat.debug("Setting default order by "+variableName);
                    query.append(" ORDER BY "+variableName);
                }

                break;

            case LIKE :

                for(int i=0;i<variableValue.length;i++)
                {
                    if(i==0)
                        setQuery(" ( ",APPEND);

                    if(i!=variableValue.length-1)

                        query.append(variableName+" ~* '"+escape(variableValue[i])+"' OR ");

                    else
                        query.append(variableName+" ~* '"+escape(variableValue[i])+"')");
                }
                break;

            case LIKE_CASE_SENSITIVE :

                for(int i=0;i<variableValue.length;i++)
                {
                    if(i==0)
                        setQuery(" ( ",APPEND);

                    if(i!=variableValue.length-1)
                        query.append(variableName+" LIKE '"+escape(variableValue[i])+"' OR ");

                    else
                        query.append(variableName+" LIKE '"+escape(variableValue[i])+"')");
                }
                break;

            default :
                throw  new InvalidArgumentException(getClass(),"Invalid Option for type variable"+variableName,"error");
        }
    }


    /**
     * Sets int values to the given variable name for the given type
     */
    public void setQuery(long variableValue, String variableName, int type) throws InvalidArgumentException
    {
        if (variableName == null || variableValue==0)
        {
            return;
        }

        switch(type)
        {
            case GREATER:
                if(rightFlag) {
                    query.append(variableName + " > " + variableValue); //adding the actual condition
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + " > " + variableValue); //adding the actual condition
                }
                break;

            case GREATER_EQUALS:
                if(rightFlag) {
                    query.append(variableName + " >= " + variableValue); //adding the actual condition
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + " >= " + variableValue); //adding the actual condition
                }

                break;

            case LESSER:
                if(rightFlag) {
                    query.append(variableName + " < " + variableValue); //adding the actual condition
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + " < " + variableValue); //adding the actual condition
                }
                break;

            case LESSER_EQUALS:
                if(rightFlag) {
                    query.append(variableName + " <= " + variableValue); //adding the actual condition
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + " <= " + variableValue); //adding the actual condition
                }
                break;

            case EQUALS:
                if(rightFlag) {
                    query.append(variableName + "='" + variableValue + "'"); //adding the actual condition
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + "='" + variableValue + "'"); //adding the actual condition
                }
                break;

            default:
                throw  new InvalidArgumentException(getClass(),"Invalid Option for type variable"+variableName,"error");
        }
    }


    /**
     * Sets string values to the given variable name for the given type
     */
    public void setQuery(String variableValue, String variableName,int type) throws InvalidArgumentException {
        if (variableValue == null || variableName == null )
        {
            return;
        }

        variableValue = escape(variableValue);
        switch(type)
        {
            case GREATER:
                this.setQuery(parseNumber(variableValue), variableName ,type);
                break;

            case GREATER_EQUALS:
                this.setQuery(parseNumber(variableValue), variableName ,type);
                break;

            case LESSER:
                this.setQuery(parseNumber(variableValue), variableName ,type);
                break;

            case LESSER_EQUALS:
                this.setQuery(parseNumber(variableValue), variableName ,type);
                break;

            case EQUALS:
                if(rightFlag) {
                    query.append(variableName + "='" + variableValue + "'"); //adding the actual condition
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + "='" + variableValue + "'"); //adding the actual condition
                }
                break;

            case LIKE:
                if(rightFlag) {
                    query.append(variableName + " ~* '" + variableValue + "'"); //adding the condition
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + " ~* '" + variableValue + "'"); //adding the condition
                }
                break;

            case LIKE_CASE_SENSITIVE:
                if(rightFlag) {
                    query.append(variableName + " LIKE '" + variableValue + "'");
                    rightFlag=false;
                } else {
                    query.append(" AND " + variableName + " LIKE '" + variableValue + "'");
                }
        		break;
            default:
                throw  new InvalidArgumentException(getClass(),"Invalid Option for type variable"+variableName,"error");
        }
    }


    /**
     * Reads the number for the GREATER and LESSER types. An empty value gives 0, which the long
     * form skips; any other value that is not a whole number is rejected.
     */
    private long parseNumber(String variableValue) throws InvalidArgumentException
    {
        try {
            return Util.parseData(variableValue) == null ? 0 : Long.parseLong(Util.parseData(variableValue));
        } catch (NumberFormatException nfe) {
            throw new InvalidArgumentException(getClass(), "Invalid Number \"" + variableValue + "\"", "error");
        }
    }


    /**
     * Sets string values in insert and update queries
     */
    public void setQuery(String variableValue, String variableName,boolean require, int type) throws InvalidArgumentException,SystemException
    {
        if (variableName == null)
            throw new InvalidArgumentException(getClass(),"variableName parameter can't be null","error");

        if((variableValue==null || variableValue.equals("")) && require)
            throw new SystemException(getClass(),"Field " + variableName + " required","error");

        variableValue = escape(variableValue);

        switch(type)
        {
            case INSERT :
                if(leftFlag)
                    leftFlag = false;
                else
                    query.append(",");

                if(variableValue==null)
                    query.append("NULL");

                else
                    query.append("'" + variableValue + "'");
                break;

            case UPDATE :
                if(leftFlag)
                    leftFlag = false;
                else
                    query.append(",");

                if(variableValue==null)
                    query.append(variableName + "= NULL");

                else
                    query.append(variableName + "= '" + variableValue + "'");
                break;

            default:
                throw  new InvalidArgumentException(getClass(),"Invalid Option for type variable"+variableName,"error");
        }
    }


    /**
     * Sets int values in insert and update queries
     */
    public void setQuery(long variableValue, String variableName,boolean require, int type) throws InvalidArgumentException,SystemException
    {
        if (variableName == null)
            throw new InvalidArgumentException(getClass(),"variableName parameter can't be null","error");

        if(variableValue==0 && require)
            throw new SystemException(getClass(),"Field " + variableName + " required","error");

        switch(type)
        {
            case INSERT :
                if(leftFlag)
                    leftFlag = false;
                else
                    query.append(",");

                if(variableValue==0)
                    query.append("NULL");

                else
                    query.append(variableValue);
                break;

            case UPDATE :
                if(leftFlag)
                    leftFlag = false;
                else
                    query.append(",");

                if(variableValue==0)
                    query.append(variableName + "= NULL");

                else
                    query.append(variableName + "= " + variableValue);
                break;

            default:
                throw  new InvalidArgumentException(getClass(),"Invalid Option for type variable"+variableName,"error");
        }
    }

    /**
     * Sets int values in insert and update queries allowing zero to be
     * inserted...
     */
    public void setQuery(long variableValue, String variableName,boolean require,boolean insertZero, int type) throws InvalidArgumentException,SystemException
    {
        if (variableName == null)
            throw new InvalidArgumentException(getClass(),"variableName parameter can't be null","error");

        if(variableValue==0 && require && !insertZero)
            throw new SystemException(getClass(),"Field " + variableName + " required","error");

        switch(type)
        {
            case INSERT :
                if(leftFlag)
                    leftFlag = false;
                else
                    query.append(",");

                if(variableValue==0 && !insertZero)
                    query.append("NULL");

                else
                    query.append(variableValue);
                break;

            case UPDATE :
                if(leftFlag)
                    leftFlag = false;
                else
                    query.append(",");

                if(variableValue==0 && !insertZero)
                    query.append(variableName + "= NULL");

                else
                    query.append(variableName + "= " + variableValue);
                break;

            default:
                throw  new InvalidArgumentException(getClass(),"Invalid Option for type variable"+variableName,"error");
        }
    }


    /**
     * Sets boolean values to the given variable name for the given type
     */
    public void setQuery(boolean variableValue, String variableName,boolean require, int type) throws IxtaDorException
    {
        if (variableName == null)
            throw new InvalidArgumentException(getClass(),"variableName parameter can't be null","error");

        switch(type)
        {
            case INSERT :  if(leftFlag)
                            {
                                query.append(variableValue);
                                leftFlag = false;
                            }
                            else
                                query.append("," + variableValue);
                            break;

            case UPDATE :   if(leftFlag)
                            {
                                query.append(variableName + "= " + variableValue);
                                leftFlag = false;
                            }

                            else
                                query.append("," + variableName + "= " + variableValue);
                            break;

            default:        throw  new InvalidArgumentException(getClass(),"Invalid Option for type variable"+variableName,"error");
        }
    }


    /**
     * Escapes the single quote and backslash characters, which would otherwise
     * break the SQL statement.
     */
    public static String escape(String str){

        if(str==null)
            return str;

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            sb.append(c);
            if (c == '\'')
                sb.append('\'');
            else if (c == '\\')
                sb.append('\\');
        }

        return sb.toString();
    }
}
