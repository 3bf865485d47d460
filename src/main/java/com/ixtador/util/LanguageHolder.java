package com.ixtador.util;

import com.ixtador.error.LanguageException;
import com.ixtador.error.IxtaDorException;

import java.io.Serializable;
import java.util.TreeMap;

/**
 * Encapuslates language you intend to display, or operate. If the Language
 * passed as a parameter is invalid, it will default to the default Language
 * of <code>Language</code>.
 * 
 */
public class LanguageHolder implements Serializable {

	/**
	 * This is the only instance state, so a serialized holder carries just this code.
	 */
	private String langcode;
	public static String key = "LANGUAGE_OBJ";
	/**
	 * Constructs a <code>LanguageHolder</code> from the object that you pass
	 * a parameter. If the Language is invalid, this defaults to the default Language.
	 *  
	 * @param langcode is the Language that you are trying to setup this
	 * <code>LanguageHolder</code> with.
	 */
	public LanguageHolder(String langcode) {
		// fall back to the default language when the code is unusable
		if (Util.parseData(langcode) == null) {
			// Whatever Util.parseData maps to null falls back to the default language read at
			// construction. A later refreshDefaultLanguage does not change an existing holder.
			this.langcode = Language.getDefaultLanguage();
		} else {
			// The raw argument is stored, not the value parseData returned.
			this.langcode = langcode;
		}
	}

	/**
	 * This is a convenience method that returns the message associated with
	 * this code in the <code>Language</code>.
	 * @param messcode is the code representing the message.
	 */
	public String getMessage(String messcode) throws LanguageException {
		// All message lookups go to Language with the stored code, so an unknown code behaves as
		// Language decides.
		return Language.getMessage(langcode, messcode);
	}


	public String getMessage(String messcode, String displaySourceName) throws LanguageException {
		return Language.getMessage(langcode, messcode, displaySourceName);
	}
	
	/**
	 * This too, is a mirror of the <code>Language</code> method with
	 * similar name.
	 *
	 * <br>Refreshes all the message information.
	 *
	 * @throws IxtaDorException if the refresh fails.
	 */
	public static void refreshMessages() throws IxtaDorException {
		Language.refreshMessages();
	}

	/**
	 * Refreshes the default Language.
	 *
	 * @throws IxtaDorException if the refresh fails.
	  */

	public static void refreshDefaultLanguage() throws IxtaDorException {
		Language.refreshDefaultLanguage();
	}

	/**
	 * Gets the system default Language
	 */
	public static String getDefaultLanguage() {
		return Language.getDefaultLanguage();
	}

	/**
	 * Get the Language code that is being encapsulated by this object.
	 *
	 * @return the Language String.
	 */
	public String getLanguageCode() {
		return langcode;
	}

	
	/**
	 * Gets a map of the Language Option list.
	 */
	public static TreeMap getLanguageList() {
		return Language.getLanguageList();
	}

	public static TreeMap getDemoLanguageList() {
		return Language.getDemoLanguageList();
	}

}
