/*
 * Checks that FormUtil copies request parameters into a FormBean through its setters. Along the
 * way it converts text to int, int arrays and boolean, trims strings, and passes other objects
 * such as Hashtable arrays through unchanged. It also checks that an error table becomes bean
 * errors and CSS row class names.
 */
package com.ixtador.util;

import static org.junit.Assert.*;

import com.ixtador.beans.formbeans.FormBean;
import com.ixtador.mvc.Err;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

public class FormUtilTest {

	/**
	 * The fields have no getters and are package-visible so the test can read them directly.
	 */
	public static class Bean extends FormBean {
		int age = 7;
		int[] ids;
		boolean flag;
		String name;
		Hashtable[] tables;
		public void setAge(int age) { this.age = age; }
		public void setIds(int[] ids) { this.ids = ids; }
		public void setFlag(boolean flag) { this.flag = flag; }
		public void setName(String name) { this.name = name; }
		public void setTables(Hashtable[] tables) { this.tables = tables; }
	}

	@Test
	public void theBeanIsFilledFromTheParameters() {
		Map params = new HashMap();
		params.put("age", new String[] {"42"});
		params.put("ids", new String[] {"1", "2"});
		params.put("flag", new String[] {"true"});
		params.put("name", new String[] {" Ann "});
		// A parameter with no matching setter is ignored.
		params.put("unknown", new String[] {"x"});
		Bean bean = new Bean();
		// Added before populating to show that the two-argument call clears earlier errors, since
		// age has no error afterwards.
		bean.addError("age", new Err("old"));
		FormUtil.populateBean(params, bean);
		assertEquals(42, bean.age);
		assertArrayEquals(new int[] {1, 2}, bean.ids);
		assertTrue(bean.flag);
		assertEquals("Ann", bean.name);
		assertNull(bean.getError("age"));

		// The value abc cannot become an int, so age keeps 42. The blank name does not replace
		// Ann.
		params.put("age", new String[] {"abc"});
		params.put("name", new String[] {" "});
		Hashtable table = new Hashtable();
		params.put("tables", new Hashtable[] {table});
		bean.addError("age", new Err("kept"));
		// With false, the error added just before survives, unlike with the first call.
		FormUtil.populateBean(params, bean, false);
		assertEquals(42, bean.age);
		assertEquals("Ann", bean.name);
		assertSame(table, bean.tables[0]);
		assertEquals("kept", bean.getError("age").getErrorMessage());
	}

	@Test
	public void errorsGoToTheBeanAndMarkTheirRows() {
		Hashtable errors = new Hashtable();
		errors.put("age", "Too young");
		Bean bean = new Bean();
		FormUtil.populateErrors(errors, bean);
		// Each message is stored with a trailing <br>.
		assertEquals("Too young<br>", bean.getError("age").getErrorMessage());
		assertEquals("ErrRow", FormUtil.getErrTableBackgroundClass(bean.getError("age")));
		assertEquals("NormRow", FormUtil.getErrTableBackgroundClass(bean.getError("name")));
		// A blank string counts as no error.
		assertEquals("NormRow", FormUtil.getErrTableBackground(" "));
	}
}
