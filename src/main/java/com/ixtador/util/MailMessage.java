package com.ixtador.util;

/**
 * Plain holder of public fields for a mail's sender, subject, body, content type, charset and
 * language options.
 */
public class MailMessage{
	public boolean defaultSubscription	= false;
	public boolean allowlanguage		= false;
	public String language				= null;
	public String contentType			= null;
	public String charset				= null;
	public String from					= null;
	public String fromname				= null;
	public String subject				= null;
	public String body					= null;
	public String description			= null;
}
