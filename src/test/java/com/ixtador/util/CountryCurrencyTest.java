/*
 * Loads a few countries, states, an address range and currencies into the database once, refreshes
 * the static caches of Country and Currency, then checks their lookups and conversions against
 * those rows.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.TestSupport;
import com.ixtador.core.database.Database;
import com.ixtador.error.SystemException;

import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class CountryCurrencyTest {

	@BeforeClass
	public static void data() throws Exception {
		Database db = TestSupport.db("data");
		db.executeUpdate("delete from country where countrycode in ('US', 'DE')");
		db.executeUpdate("insert into country values ('US', 'United States', 'USA', '840', 'North America'), ('DE', 'Germany', 'DEU', '276', 'Europe')");
		db.executeUpdate("delete from country_state where countrycode = 'US'");
		db.executeUpdate("insert into country_state values (1, 'California', 'US'), (2, 'Texas', 'US')");
		db.executeUpdate("delete from iptocountry where countrycode = 'DE'");
		db.executeUpdate("insert into iptocountry values (167772160, 184549375, 'DE')");
		db.executeUpdate("delete from currency where currencysymbol in ('USD', 'EUR', 'JPY', 'TRL')");
		// TRL has unit 1000, which adds the ( in 1000's) suffix checked below.
		db.executeUpdate("insert into currency values ('USD', 'US Dollar', 1), ('EUR', 'Euro', 1), ('JPY', 'Yen', 1), ('TRL', 'Turkish Lira', 1000)");
		db.executeUpdate("delete from currency_dollar_conversionrate where currencysymbol in ('USD', 'EUR', 'JPY', 'TRL')");
		db.executeUpdate("insert into currency_dollar_conversionrate (currencysymbol, todollarrate, fromdollarrate) values "
			+ "('USD', 1, 1), ('EUR', 1.1, 0.909), ('JPY', 0.0067, 149.25), ('TRL', 0.0000006, 1666666)");
		db.commit();
		db.close();
		// The lookups read cached data, so the caches are refreshed after the inserts.
		Country.refreshCountries();
		Country.refreshStates();
		Currency.refreshCurrencies();
		Currency.refreshDollarConversionRate();
	}

	@Test
	public void countriesStatesAndAddressesAreLookedUp() throws Exception {
		assertEquals("Germany", Country.getCountryName("DE"));
		assertEquals("DEU", Country.getThreeLetterCountryCode("DE"));
		assertEquals("840", Country.getNumericCountryCode("US"));
		assertTrue(Country.isValidCountryCode("US"));
		assertFalse(Country.isValidCountryCode("XX"));
		assertEquals("DE", Country.getCountryCode("Germany"));
		assertFalse(Country.isValidCountryName("Atlantis"));
		assertEquals("US", Country.getCountryList().get("United States"));
		assertEquals("{Germany=DE}", Country.getEuropeanCountriesList().toString());
		assertEquals("{California=1, Texas=2}", Country.getStateList("US").toString());
		// A blank country code gives an empty map rather than an error.
		assertTrue(Country.getStateList(" ").isEmpty());
		assertEquals("Texas", Country.getStateNameForID(2));
		// Id 0 maps to Not Applicable and an unknown id to null.
		assertEquals("Not Applicable", Country.getStateNameForID(0));
		assertNull(Country.getStateNameForID(-1));
		assertEquals(2, Country.getStateIDForName("Texas", "US"));
		// Not applicable in any case gives 0 whatever the country, while a state looked up under
		// another country gives -1.
		assertEquals(0, Country.getStateIDForName("not applicable", null));
		assertEquals(-1, Country.getStateIDForName("Texas", "DE"));
		assertEquals("DE", Country.getCountryCodeForIP("10.1.2.3"));
		// An address outside every stored range falls back to US.
		assertEquals("US", Country.getCountryCodeForIP("192.0.2.1"));
	}

	@Test
	public void currenciesAreLookedUpAndConverted() throws Exception {
		assertTrue(Currency.isValidCurrencyCode("EUR"));
		assertFalse(Currency.isValidCurrencyCode("XXX"));
		assertEquals("Euro", Currency.getCurrencyName("EUR"));
		assertEquals("Turkish Lira ( in 1000's)", Currency.getCurrencyName("TRL"));
		assertEquals("TRL ( in 1000's)", Currency.getDisplayCurrencySymbol("TRL"));
		assertEquals(1000, Currency.getCurrencyUnit("TRL"));
		TreeMap list = Currency.getCurrencyList();
		assertEquals("JPY", list.get("Yen"));
		assertEquals(list, new TreeMap(Currency.getAllCurrencyList()));
		assertEquals("USD", Currency.getDefaultCurrency());
		// The rate goes through the dollar: EUR to dollar 1.1 times dollar to JPY 149.25, about
		// 164.18.
		assertEquals(1.1 * 149.25, Currency.getConversionRate("EUR", "JPY"), 1e-9);
		assertEquals(1, Currency.getConversionRate("JPY", "JPY"), 0);
		// The unit of 1000 is not applied here: the rate is TRL's to-dollar value times USD's
		// from-dollar 1.
		assertEquals(0.0000006, Currency.getConversionRate("TRL", "USD"), 1e-12);
		try {
			Currency.getConversionRate("EUR", "XXX");
			fail();
		} catch (SystemException e) {
			assertEquals("Unknown Currency Symbol", e.getMessage());
		}
		try {
			Currency.getConversionRate(null, "EUR");
			fail();
		} catch (SystemException e) {
		}
		// Builds a Currency on a connection and drops it; after forced collection and finalization
		// the connection must still answer a query.
		Database db = TestSupport.db("currency");
		new Currency(db);
		for (int i = 0; i < 3; i++) {
			System.gc();
			System.runFinalization();
		}
		assertTrue(db.executeQuery("select 1").next());
		db.close();
	}
}
