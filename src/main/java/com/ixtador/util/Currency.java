/*
 * Caches currency names, unit sizes and dollar conversion rates from the database in static maps,
 * which the static initialiser fills and the two refresh methods refill. The static lookups for
 * names, display symbols, units, sorted lists and rates read only these maps. A cross rate is
 * built by multiplying one currency's to-dollar rate by the other's from-dollar rate. Each
 * instance holds a database handle and runs a job that reads a mailed CSV of rates, writes each
 * row to the rate table, marks the mails completed, calls the configured update URLs and mails any
 * errors it collected.
 */
package com.ixtador.util;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;
import com.ixtador.error.SystemException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

public class Currency
{
	static Logger cat = new Logger(Currency.class.getName());
	/**
	 * Symbol to currency name; its keys drive getCurrencyList and decide whether getCurrencyName
	 * finds a currency.
	 */
	private static Hashtable currencySymbolToNameMap = new Hashtable();
	/**
	 * Symbol to unit count, the number of units one quoted rate covers; a unit of 1 means display
	 * strings get no "( in N's)" suffix.
	 */
	private static MyHashtable currencySymbolToUnitMap = new MyHashtable();

	private static Hashtable dollarConversionRate = new Hashtable();
	/**
	 * Decimal places kept when the mail job rescales rates for multi-unit currencies and for the
	 * derived YTL row.
	 */
	public static int SCALE=5;
	/**
	 * Decimal places getConversionRate rounds its product to before turning it back into a double.
	 */
	public static final int CONVERSIONRATESCALE=50;
	private  Database dbObj = null;

	private static String defaultCurrency = null;

	/**
	 * Owner key passed to setDoCommit; the Call constructor replaces the class-name default with
	 * the caller's value.
	 */
	private String dbOwner = Currency.class.getName();


	//Static Initialiser
	static{
		// Both loads run when the class is first used; a failure becomes a RuntimeException, so
		// the class fails to initialise.
		try{
			refreshCurrencies();
			refreshDollarConversionRate();
		}catch(Exception e){
			throw new RuntimeException(e.getMessage());
		}
	}

	public Currency(Database dbObj) throws IxtaDorException{
		this.dbObj = dbObj;
	}

	public Currency(Call callObj) throws IxtaDorException{
		// Handle and commit owner both come from the call object, under "dbObj" and "dbOwner".
		dbObj = (Database)callObj.getValue("dbObj");
		dbOwner = callObj.getString("dbOwner");
	}

	public static void refreshCurrencies() throws IxtaDorException{
		cat.info("Entering refreshCurrencies");
		Database dbObj = null;
		try{
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase("com.ixtador.util.Currency","refreshCurrencies");
			String query = "select currencysymbol,currencyname, currencyunit from currency";
			ResultSet rs = dbObj.executeQuery(query);
			// The maps are cleared only after the query returns, so a failed query leaves the old
			// cache; a failure while reading rows can leave them partly filled.
			currencySymbolToNameMap.clear();
			currencySymbolToUnitMap.clear();
			while(rs.next()){
				currencySymbolToNameMap.put(rs.getString("currencysymbol"),rs.getString("currencyname"));
				currencySymbolToUnitMap.put(rs.getString("currencysymbol"),rs.getString("currencyunit"));
			}
			// Nulling the handle after close keeps the finally block from closing it again;
			// finally closes only a handle an exception left open.
			dbObj.close();
			dbObj = null;
		} catch(Exception e){
			throw new RuntimeException(e.getMessage());
		} finally{
			if(dbObj != null) dbObj.close();
		}
		// Reached only when the load succeeded, since any failure above throws.
		defaultCurrency = ApplicationProperties.getProperty("DEFAULT_CURRENCY");
		cat.info("Leaving refreshCurrencies");
	}

	public static void refreshDollarConversionRate() throws IxtaDorException{
		cat.info("Entering refreshDollarConversionRate");
		Database dbObj = null;

		try{
			dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase("com.ixtador.util.Currency","refreshUSDConversionRate");
			ResultSet rs = dbObj.executeQuery("select * from currency_dollar_conversionrate");
			// Cleared only once the query has succeeded, as in refreshCurrencies; each row is
			// keyed by its currencysymbol column.
			dollarConversionRate.clear();
			while(rs.next()){
				Hashtable innerHash=new Hashtable();
				innerHash.put("todollarrate",rs.getString("todollarrate"));
				innerHash.put("fromdollarrate",rs.getString("fromdollarrate"));
				dollarConversionRate.put(rs.getString("currencysymbol"),innerHash);
			}
			dbObj.close();
			dbObj = null;
		} catch(Exception e){
			throw new RuntimeException(e.getMessage());
		} finally{
			if(dbObj != null) dbObj.close();
		}
		cat.info("Leaving refreshDollarConversionRate");
	}

	public static boolean isValidCurrencyCode(String currencyCode){
		cat.info("Entering isValidCurrencyCode");
		// Valid exactly when getCurrencyName returns a name.
		if(getCurrencyName(currencyCode) == null){
			cat.info("Leaving isValidCurrencyCode returning false");
			return false;
		}
		cat.info("Leaving isValidCurrencyCode returning true");
		return true;
	}

	public static String getCurrencyName(String currencyCode){
		cat.info("Entered getCurrencyName");
		String currencyName = null;
		// With unit 1 the bare name is returned; a known symbol with unit 100 and name N gives "N
		// ( in 100's)"; a symbol with no name gives null.
		if(currencySymbolToUnitMap.getInt(currencyCode) == 1 ){
			currencyName = (String)currencySymbolToNameMap.get(currencyCode);
		} else if(currencySymbolToNameMap.get(currencyCode) != null){
			currencyName = currencySymbolToNameMap.get(currencyCode) + " ( in " + currencySymbolToUnitMap.get(currencyCode) +"'s)";
		}
		cat.info("Leaving getCurrencyName");
		return currencyName;
	}

	public static String getDisplayCurrencySymbol(String currencyCode){
		cat.debug("Entered getDisplayCurrencySymbol");
		String displayCurrencyCode = null;
		// There is no name check here, so any unit other than 1 gives the suffixed form, e.g. "XYZ
		// ( in 100's)".
		if(currencySymbolToUnitMap.getInt(currencyCode) == 1 ){
			displayCurrencyCode = currencyCode;
		} else {
			displayCurrencyCode = currencyCode + " ( in " + currencySymbolToUnitMap.get(currencyCode) +"'s)";
		}
		cat.debug("Leaving getDisplayCurrencySymbol");
		return displayCurrencyCode;
	}

	public static int getCurrencyUnit(String currencyCode){
		return currencySymbolToUnitMap.getInt(currencyCode);
	}

	public static Hashtable getAllCurrencyList()
	{
		// Copying into a Hashtable drops the name ordering of the TreeMap.
		return new Hashtable(getCurrencyList());
	}


	public static TreeMap getCurrencyList(){
		cat.info("In getCurrencyList");
		TreeMap tm	=new TreeMap();
		Enumeration e = currencySymbolToNameMap.keys();
		String currencyCode = null;
		while(e.hasMoreElements()){
			currencyCode = (String)e.nextElement() ;
			// Keyed by display name with the symbol as value, so the map iterates alphabetically
			// by name; two symbols with the same display name keep only the one put last.
			tm.put(getCurrencyName(currencyCode),currencyCode);
		}
		cat.info("Leaving getCurrencyList");
		return tm;

	}

	public static String getDefaultCurrency(){
		return defaultCurrency;
	}

	public static double getTODollarRate(String currencySymbol) throws SystemException{
		Hashtable valHash=(Hashtable)dollarConversionRate.get(currencySymbol);
		// Symbols missing from the rate cache throw SystemException; a non-numeric rate string
		// throws NumberFormatException when parsed.
		if(valHash==null)
			throw new SystemException(Currency.class,"Unknown Currency Symbol","error");
		return Double.parseDouble(valHash.get("todollarrate").toString());
	}

	public static double getFromDollarRate(String currencySymbol) throws SystemException{
		Hashtable valHash=(Hashtable)dollarConversionRate.get(currencySymbol);
		if(valHash==null)
			throw new SystemException(Currency.class,"Unknown Currency Symbol","error");
		return Double.parseDouble(valHash.get("fromdollarrate").toString());
	}

	public static double getConversionRate(String fromCurrency, String toCurrency) throws SystemException{
			cat.info("Entered getConversionRate with " + fromCurrency + ", " + toCurrency);
			// The null check comes before equals, and the same-symbol case returns 1 without
			// needing any cache entries.
			if(fromCurrency == null || toCurrency == null)
				throw new SystemException(Currency.class,"Curreny Symbol Can't be NULL","error");
			//if fromCurrency and toCurrency are the same then conversion rate is 1.
			if(fromCurrency.equals(toCurrency))	return 1;
			// E.g. to-dollar 0.5 for the source and from-dollar 80 for the target give 0.5 × 80 =
			// 40 target units per source unit.
			BigDecimal conversionRate = new BigDecimal(getTODollarRate(fromCurrency)).multiply(new BigDecimal(getFromDollarRate(toCurrency))).setScale(CONVERSIONRATESCALE,BigDecimal.ROUND_HALF_EVEN);
			cat.info("Leaving getConversionRate with " + conversionRate.doubleValue());
		return conversionRate.doubleValue();

	}

	/**
	 * Only the first mail listed as "New Mail" in "currency" is parsed; the rest are just marked
	 * completed. Per-line problems are gathered in errorHash and mailed at the end, and any
	 * exception that escapes is caught at the bottom and mailed, so callers rarely see it.
	 */
	public void updateDollarConversionRateCron() throws IxtaDorException
	{
		cat.info("Entered updateDollarConversionRateCron");

		MyHashtable mailHash=null;
		Hashtable errorHash = new Hashtable();
		String CURRENCY_MAIL_EMAILADDRESS = ApplicationProperties.getProperty("CURRENCY_MAIL_EMAILADDRESS");

		try{
			MailHandler handlerObj=new MailHandler(dbObj);
			handlerObj.setDownloadAttachments(true);
			handlerObj.setAttachmentExtensions(new String[]{"csv"});
			handlerObj.downloadMail(ApplicationProperties.getProperty("CURRENCY_MAIL_SERVER")
								,ApplicationProperties.getProperty("CURRENCY_MAIL_USERNAME")
								,ApplicationProperties.getProperty("CURRENCY_MAIL_PASSWORD")
								,"currency");

			//Commit mail data if no error has occured.
			dbObj.setDoCommit(dbOwner,true).commit();dbObj.setDoCommit(dbOwner,false);
			// One statement is reused for every CSV row and for the derived YTL row.
			PreparedStatement updateStatement = dbObj.getPreparedStatement("UPDATE currency_dollar_conversionrate SET todollarrate = ?, fromdollarrate = ?, timestamp = now() WHERE currencysymbol = ?");

			// The listing holds "recscount" plus entries "1", "2", ..., each an inner table
			// carrying the mail "id".
			mailHash=new MyHashtable(handlerObj.getMail("New Mail","currency"));
			if(mailHash.getInt("recscount")>0)
			{
				int mailId = Integer.parseInt((String)((Hashtable)mailHash.getObject("1")).get("id"));
				Hashtable attachmentHash = handlerObj.getAttachments(mailId);
				// Only the first element the attachment table enumerates is parsed.
				String conversionRateData = (String) attachmentHash.elements().nextElement();

				// Keeps the text after the "Quote Date " marker; when it is absent, indexOf gives
				// -1 and the substring starts at -1 + 11 = 10.
				conversionRateData = conversionRateData.substring((conversionRateData.indexOf("Quote Date")+"Quote Date ".length()));

				StringTokenizer lines = new StringTokenizer(conversionRateData,"\n");
				// Symbols listed comma-separated in CURRENCY_IGNORE_LIST are skipped without
				// error.
				Vector ignoreList = Util.getVectorFromArray(Util.getStringArray(ApplicationProperties.getProperty("CURRENCY_IGNORE_LIST"),","));

				// Set before the loop, which commits each row's update on its own.
				dbObj.setDoCommit(dbOwner,true);
				// Counts only invalid lines, giving each one its own errorHash key.
				int count = 0;
				while(lines.hasMoreTokens()){

					String currencySymbol = null;
					String currencyName = null;
					String toDollarRate = null;
					String fromDollarRate = null;
					String currentLine = null;
					try{
						currentLine = lines.nextToken();
						if(currentLine.trim().equals("")) continue;
						// Columns are symbol, name, to-dollar rate and from-dollar rate; extra
						// columns are ignored, and fewer than four throw and are recorded as an
						// invalid line.
						StringTokenizer columns = new StringTokenizer(currentLine,",");
						currencySymbol = columns.nextToken();
						currencyName = columns.nextToken();
						toDollarRate = columns.nextToken();		// TODollar Rate
						fromDollarRate = columns.nextToken();		// FromDollar rate
					}catch(Exception e){
						errorHash.put("Invalid Line : " + ++count,currentLine + "<BR>");
						continue;
					}

					if(ignoreList.contains(currencySymbol)){
						continue;
					} else {
						//Currencies quoted per several units: scale the rates by the currency unit
						if(getCurrencyUnit(currencySymbol) > 1 ){
							// E.g. unit 100, from-dollar 12345 and to-dollar 0.0081 become
							// 123.45000 and 0.81000.
							BigDecimal bd_Unit = new BigDecimal(getCurrencyUnit(currencySymbol));
							BigDecimal bd_FromDollarRate = new BigDecimal(fromDollarRate).divide(bd_Unit,Currency.SCALE,BigDecimal.ROUND_HALF_EVEN);
							BigDecimal bd_ToDollarRate = new BigDecimal(toDollarRate).multiply(bd_Unit).setScale(Currency.SCALE,BigDecimal.ROUND_HALF_EVEN);
							//In cases where toDollarRate is zero, calculate from FromDollar Rate
							if(bd_ToDollarRate.doubleValue()==0)
							{
								// E.g. from-dollar 123.45 gives 1 / 123.45 = 0.00810; a zero here
								// throws ArithmeticException, which only the outer catch handles.
								bd_ToDollarRate = new BigDecimal(1).divide(bd_FromDollarRate,Currency.SCALE,BigDecimal.ROUND_HALF_EVEN);
							}
							toDollarRate = bd_ToDollarRate.toString();
							fromDollarRate = bd_FromDollarRate.toString();
						}
						try{
							 updateStatement.setDouble(1,Double.parseDouble(toDollarRate));
							 updateStatement.setDouble(2,Double.parseDouble(fromDollarRate));
							 updateStatement.setString(3,currencySymbol);

							 // Zero rows updated means the symbol has no row in the table; it is
							 // recorded and the loop goes on.
							 if(updateStatement.executeUpdate() == 0){
									errorHash.put(currencySymbol,currencyName + " not available in our DB<BR>");
							 }
							 dbObj.commit();
						}catch(SQLException e){
							// The failed row is rolled back; errors are keyed by symbol, so a
							// later one for the same symbol replaces the earlier one.
							dbObj.rollback();
							errorHash.put(currencySymbol,"Error during update for " + currencyName + " " + e.getMessage() + "<BR>");
						}
						//Derive the YTL rate from the TRL rate (1 YTL = 1000 TRL)
						if("TRL".equals(currencySymbol))
						{
							// Starts from TRL's rates after any unit scaling above, e.g.
							// from-dollar 1350000 becomes 1350.00000 and to-dollar 0.00000074
							// becomes 0.00074000.
							BigDecimal bd_TRLPerYTL = new BigDecimal(1000);
							BigDecimal bd_FromDollarRate = new BigDecimal(fromDollarRate).divide(bd_TRLPerYTL,Currency.SCALE,BigDecimal.ROUND_HALF_EVEN);

							BigDecimal bd_ToDollarRate = new BigDecimal(toDollarRate).multiply(bd_TRLPerYTL).setScale(Currency.SCALE,BigDecimal.ROUND_HALF_EVEN);
							toDollarRate = bd_ToDollarRate.toString();
							fromDollarRate = bd_FromDollarRate.toString();

							try{
								 updateStatement.setDouble(1,Double.parseDouble(toDollarRate));
								 updateStatement.setDouble(2,Double.parseDouble(fromDollarRate));
								 updateStatement.setString(3,"YTL");

								 if(updateStatement.executeUpdate() == 0){
										errorHash.put("YTL","YTL  not available in our DB<BR>");
								 }
								 dbObj.commit();
							}catch(SQLException e){
								dbObj.rollback();
								errorHash.put("YTL","Error during update for YTL  " + e.getMessage() + "<BR>");
							}
						}
					}
				}
				//Mark the processed mail as completed
				handlerObj.setStatus(new int[]{mailId},"Completed");

				// Commits the status change, then switches the owner back off.
				dbObj.setDoCommit(dbOwner,true).commit();
				dbObj.setDoCommit(dbOwner,false);
				// The error mail goes out only when at least one line was recorded.
				if(errorHash.size()>0)
				{
					Util.sendErrorMail(CURRENCY_MAIL_EMAILADDRESS,"Currency Mail parsing problem",null,"updateDollarConversionRateCron","Currency",errorHash);
				}
			}
			//Mark the rest of the messages as completed
			cat.debug("j-recscount" + mailHash.getInt("recscount"));
			// Starts at 2 because mail 1 was handled above; with a count of 0 or 1 the loop does
			// not run.
			for(int i=2;i<=mailHash.getInt("recscount");i++)
			{
				cat.debug("i="+i);
				int mailId = Integer.parseInt((String)((Hashtable)mailHash.getObject(i+"")).get("id"));
				handlerObj.setStatus(new int[]{mailId},"Completed");
			}
			dbObj.setDoCommit(dbOwner,true).commit();dbObj.setDoCommit(dbOwner,false);

			if(mailHash.getInt("recscount")<1)
			{
				// With no mail found, the listing itself is sent as the error details.
				Util.sendErrorMail(CURRENCY_MAIL_EMAILADDRESS,"Currency Mail parsing problem",null,"updateDollarConversionRateCron","Currency",mailHash);
			}

			String serverURLs = ApplicationProperties.getProperty("CURRENCY_UPDATE_URL");
			// Each comma-separated URL is requested and the result mailed; only IxtaDorException
			// is handled per URL, so other failures skip the remaining URLs.
			if(Util.parseData(serverURLs) != null){
				StringTokenizer urls = new StringTokenizer(serverURLs,",");
				while(urls.hasMoreTokens())
				{
					String url = urls.nextToken();
					String result = null;
					try{
						result = Util.sendHttpRequest(url);

						Mail.sendMail(CURRENCY_MAIL_EMAILADDRESS
						,"admin@currency-mailer.example"
						,"Admin@CurrencyMailer"
						,"text/html"
						,"en"
						,"Dollar Rate Updated"
						,"Dollar conversion rate has been successfully updated at <br>"+ " " +
						url + "<br> Return value is " + result );
					}catch(IxtaDorException e){
						// "URL" is overwritten on each failure, so every error mail names its own
						// URL.
						mailHash.put("URL",url);
						Util.sendErrorMail(CURRENCY_MAIL_EMAILADDRESS,"Problem while updating currency on server",e,"updateDollarConversionRateCron","Currency",mailHash);
					}
				}
			}

		}catch(Exception e){
			// Merges the per-line errors into the mail listing; mailHash is null if the failure
			// came before the listing was fetched.
			if(mailHash!=null)mailHash.putAll(errorHash);
			Util.sendErrorMail(CURRENCY_MAIL_EMAILADDRESS,"Currency Mail parsing problem",e,"updateDollarConversionRateCron","Currency",mailHash);
		}
		cat.info("Leaving updateDollarConversionRateCron");
	}


}
