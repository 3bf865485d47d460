package com.ixtador.util;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SqlException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/***************************************************************************************************
@Class	:	ExecuteAndLogQuery
@Extends: None
@Description: This class executes the queries and logs the same to a log file.
 ****************************************************************************************************/
public class ExecuteAndLogQuery {

		private static final Class CLASS = ExecuteAndLogQuery.class;
		private static final String CLASSNAME = CLASS.getName();
		
		//Used for Logging purpose.
		private static final Logger cat = new Logger(CLASSNAME);
	
		/**
		 * @name		: escapeQuery
		 * @return		: ArrayList
		 * @Description	: Escape queries - replace single quotes with two single quotes.
		 */
		private ArrayList escapeQuery(String queries) {
			cat.info("Entering escapeQuery method.");
			
			//Replace single quote with two single quotes.
			queries.replaceAll("'","''");
			//Replace backward slash with two backward slashes.
			queries.replaceAll("\\\\","\\\\\\\\");
			//Replace new line characters with spaces
			queries.replaceAll("\\n", " ");
			
			//Assuming that queries will be separated by ;
			StringTokenizer tokenizer = new StringTokenizer(queries, ";", false);
			
			ArrayList querylist = new ArrayList();
			
			while(tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				querylist.add(token.trim());
			}
			
			cat.info("Leaving escapeQuery method.");
			return querylist;
		}
		
		/**
		 * @name		: executeQuery
		 * @return		: void
		 * @Description	: Execute queries listed in the array.
		 * @throws		: IxtaDorException
		 */
		private void executeQuery(ArrayList querylist) throws IxtaDorException{
			cat.info("Entering executeQuery method.");
			Database dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(CLASSNAME,"executeQuery");
			
			try {
				for(int count = 0; count < querylist.size(); count++) {
					String query = (String)querylist.get(count);
					dbObj.executeUpdate(query);
				} 
				dbObj.setDoCommit(CLASSNAME,true).commit();
				dbObj.setDoCommit(CLASSNAME,false);
				dbObj.close();
			}
			catch(SqlException sql) {
				dbObj.setDoCommit(CLASSNAME,true).rollback();
				dbObj.setDoCommit(CLASSNAME,false);
				throw new IxtaDorException(CLASSNAME, sql.getMessage(),sql,"error");
			}
			finally
			{
				dbObj.close();
			}
			cat.info("Leaving executeQuery method.");
		}
		
		/**
		 * @name		: logQuery
		 * @return		: void
		 * @parameters	: String - The query
		 * @Description	: Logs query to a log file.
		 * @throws		: IxtaDorException
		 */
		public void logQuery(String queries) throws IxtaDorException {
			cat.info("Entering logQuery method.");
			queries = queries.trim();
			
			if(!queries.endsWith(";")) {
				throw new IxtaDorException(CLASSNAME,"Semicolon missing at the end of query.", "error");
			}
			
			//Escape query.
			ArrayList querylist = escapeQuery(queries);
			
			//Execute query.
			executeQuery(querylist);		
			
			String filename = ApplicationProperties.getProperty("QUERY_LOG_FILE_PATH");
						
			try (BufferedWriter bufferedwriter = new BufferedWriter(new FileWriter(filename, true))) {
				bufferedwriter.write("-- Started at "+new Date());
				
				for(int count = 0; count < querylist.size(); count++) {
					bufferedwriter.write("\n");					
					bufferedwriter.write((String)querylist.get(count)+";");
				}
				bufferedwriter.write("\n");
				bufferedwriter.write("-- Ended at "+new Date());
				bufferedwriter.write("\n\n");				
				bufferedwriter.flush();
			}
			catch(IOException e) {
				throw new IxtaDorException(CLASSNAME, e.getMessage(), e, "error");
			}
			
			cat.info("Leaving logQuery method.");
		}
	
}
