/*
 * Exception for a message or mail that cannot be found for a language; constructors forward to
 * IxtaDorException and set errorClassType.
 */
package com.ixtador.error;

public class LanguageException extends IxtaDorException {
	
	/**
	 * Builds the message from the codes, e.g. messageCode "WELCOME" and languageCode "fr" give:
	 * Unable to locate message/mail for messagecode/mailcode "WELCOME" for language "fr" or for
	 * the default language.
	 */
	public LanguageException (Class className,String languageCode, String messageCode, String logLevel){
		super(className, "Unable to locate message/mail for messagecode/mailcode \""+ messageCode +"\" "+ "for language \""+ languageCode+"\" or for the default language",logLevel);
		errorClassType="com.ixtador.error.LanguageException";
	}
	public LanguageException (Class className, String message, String logLevel){		
		super(className, message,logLevel);
		errorClassType="com.ixtador.error.LanguageException";
	}
	public LanguageException (String className, String message, String logLevel){		
		super(className, message,logLevel);
		errorClassType="com.ixtador.error.LanguageException";
	}
	
}
