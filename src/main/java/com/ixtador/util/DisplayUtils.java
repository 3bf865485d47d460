/*
 * Writes information and error messages into a JSP page as HTML. The table style calls
 * printHeader, printTitle, one printBody per message and printFooter in that order, taking the
 * title from the first message. Error variants may add a support row between body and footer. The
 * advanced variants write a div with a list instead, and the table variants wrap any failure in a
 * JspException carrying its message.
 */
package com.ixtador.util;

import com.ixtador.mvc.Err;
import com.ixtador.mvc.GenericMessage;
import com.ixtador.mvc.Information;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.lang.StringEscapeUtils;

public class DisplayUtils
{

	private static Logger cat = new Logger(DisplayUtils.class.getName());
	//Display functions of information class
	public static void showInformation(JspWriter out, Information info)throws JspException
	{
		try
		{
			cat.debug("Inside DisplayUtils.showInformation");
			printHeader(out);
			printTitle(out,info);
			printBody(out,info);
			printFooter(out);
		}
		catch(Exception e)
		{
			cat.debug("ERROR in InfoTag Main exception  " + e);
			throw new JspException(e.getMessage());
		}
	}	
	
	public static void showInformation(JspWriter out,Information[] infos) throws JspException,IOException
	{
		try
		{
			cat.debug("Inside DisplayUtils.showInformation[]");
			printHeader(out);
			// The title comes from infos[0], so an empty array throws, and that becomes a
			// JspException.
			printTitle(out,infos[0]);
			for(int i = 0; i < infos.length ; i++)
			{
				printBody(out,infos[i]);
			}
			printFooter(out);
		}
		catch(Exception e)
		{
			cat.debug("ERROR in InfoTag Main exception  " + e);
			throw new JspException(e.getMessage());
		}
	}
	

	//Display Functions of Error Class
	public static void showError(JspWriter out, Err err,boolean showSupportLink)throws JspException
	{
		try
		{
			cat.info("Inside DisplayUtils.showError boolean showSupportLink");
			printHeader(out);
			printTitle(out,err);
			printBody(out,err);			
			// When false, the support row is left out entirely.
			if(showSupportLink)
			{
				printSupportLink(out,"mailto:support@helpdesk.example");
			}
			printFooter(out);
		}
		catch(Exception e)
		{
			cat.debug("ERROR in DisplayUtils.showError  " + e);
			throw new JspException(e.getMessage());
		}
	}

	
	public static void showError(JspWriter out, Err err,String supportLink)throws JspException
	{
		cat.info("Inside showError( (JspWriter out,Err err,String supportLink))");
		try
		{
			cat.debug("Inside DisplayUtils.showError");
			printHeader(out);
			printTitle(out,err);
			printBody(out,err);			
			// A support row is always written; a link that parseData rejects gives a text prompt
			// instead.
			printSupportLink(out,supportLink);
			printFooter(out);
		}
		catch(Exception e)
		{
			cat.debug("ERROR in DisplayUtils.showError  " + e);
			throw new JspException(e.getMessage());
		}
	}
	
	
	public static void showError(JspWriter out,Err[] errs,boolean showSupportLink) throws JspException,IOException
	{
		try
		{
			cat.debug("Inside DisplayUtils.showError[] boolean showSupportLink");
			printHeader(out);	
			// printBody skips null entries, but a null errs[0] fails here in printTitle.
			printTitle(out,errs[0]);
			for(int i = 0; i < errs.length ; i++)
			{
				printBody(out,errs[i]);
			}				
			if(showSupportLink)
			{
				printSupportLink(out,"mailto:support@helpdesk.example");
			}
			printFooter(out);						
		}
		catch(Exception e)
		{
			cat.debug("ERROR in DisplayUtils.showError[]  " + e);
			throw new JspException(e.getMessage());
		}
	}



	public static void showError(JspWriter out,Err[] errs,String supportLink) throws JspException,IOException
	{
		try
		{
			cat.debug("Inside DisplayUtils.showError[] String supportLink");
			printHeader(out);	
			printTitle(out,errs[0]);
			for(int i = 0; i < errs.length ; i++)
			{
				printBody(out,errs[i]);
			}				
			printSupportLink(out,supportLink);
			printFooter(out);						
		}
		catch(Exception e)
		{
			cat.debug("ERROR in DisplayUtils.showError[]  " + e);
			throw new JspException(e.getMessage());
		}
	}


////////////Private Utility functions	//////////////////////


	private static void printTitle(JspWriter out,GenericMessage gm) throws IOException
	{	
		// Finishes the row printHeader left open, so it must directly follow printHeader.
		out.println("<td  bgcolor=#2379A5 align=\"center\"><span class=headerfont>");
		out.println(gm.getTitle());
		out.println("</span></td></tr>");	
	}

	private static void printHeader(JspWriter out) throws IOException
	{
	    // Opens the table and its first row, which printTitle completes.
	    out.println("<table width=\"80%\" border=1  cellpadding=2 cellspacing=0 bordercolorlight=#000000 bordercolordark=#FFFFFF  align=center valign=center> <tr height=25>");
	}
	
	private static void printFooter(JspWriter out) throws IOException
	{
		out.println("</table>");
	}

	private static void printBody(JspWriter out,Information info)throws IOException
	{
		out.println("<tr width=\"80%\"><td align=center>");
		out.println("<br><font size=2 face=Verdana,Arial><b>");

		// Information text is written as given, without HTML escaping, so it may carry markup.
		String msg = info.getMessage();		
		if(msg != null)	
			out.println("&nbsp;&nbsp;&nbsp;&nbsp;"+msg+ "&nbsp;&nbsp;&nbsp;&nbsp;<br>");
		
		out.println("</b></font><br></td></tr>");	
	}

	private static void printBody(JspWriter out,Err err)throws IOException
	{
		// A null error writes nothing, not even an empty row.
		if(err == null)
			return;
				
		out.println("<tr width=\"80%\"><td align=center>");
		out.println("<br><font color=red size=2 face=Verdana,Arial><b>");
		
		// The class line appears only when parseData returns a value.
		String classname = Util.parseData(err.getClassname());
		
		if(classname != null)
			out.println("<font color=\"blue\">Class : </font>"+classname+ "<br>");

		String msg = Util.parseData(err.getErrorMessage());
		
		if(msg != null)
		{
		   	//Replace raw socket errors with a short message
		   	int index = msg.indexOf("Error opening socket");
		   	// Any message containing the socket text is replaced whole before escaping.
		   	if(index!=-1)
		   	{
				msg = "Unable to connect to Server.Might be Down";
		   	}
			// Escaped so the error text shows literally.
			out.println("<font color=\"blue\">Error Message: </font>"+StringEscapeUtils.escapeHtml(msg)+ "<br>");

		}
		out.println("</b></font><br></td></tr>");		
	}	


	
    private static void printSupportLink(JspWriter out,String supportLink) throws IOException
    {

		// A link that parseData rejects gives a plain instruction row, not an anchor.
		if(Util.parseData(supportLink) == null)
		{
			out.println("<tr><td align=\"center\"><font color=#000000 size=\"1x\" face=Verdana,Arial>Please file a support request with the entire error message</font></td></tr>");
		}			
		else
		{
			out.println("<tr><td align=\"center\"><a href=\""+supportLink+"\"><font color=\"blue\" size=\"1x\" face=Verdana,Arial>"+
			"If you do not understand the error message above, Please click here to contact our Support Desk >></font></a></td></tr>");
		}
    }
	public static void showAdvancedError(JspWriter out,Err[] errs,String supportLink) throws IOException
	{
		cat.info("Enterin showAdvancedError "+errs);
		String error = "Error";
		// Plural heading for more than one error; an empty array still writes "Error" with an
		// empty list.
		if(errs.length>1)
			error = "Errors";
		out.println("<div id=\"maincontent\">");
		out.println("<div class=\"message-error\">" + error);
		out.println("<ul>");
		for(int i = 0; i < errs.length ; i++)
		{	
			Err err = errs[i];
			out.println("<li> " + StringEscapeUtils.escapeHtml(err.getErrorMessage()) +"</li>" );

		}
		out.println("</ul>");
		if(Util.parseData(supportLink) == null){
	        out.println("<p class=\"link-kb\">Please file a support request with the entire error message.</p>");
	    }else{
  		    // The literal "false" suppresses the link row; any other non-blank value becomes the
  		    // href.
  		    if(!"false".equals(supportLink))
  		    {
			out.println("<p class=\"link-kb\"><a href=\""+supportLink+"\"> If you do not understand the error message above, Please click here to contact our Support Desk >> "+
				"</a></p>");
	    	}
   }
   out.println("</div></div>");

	}

	public static void showAdvancedInformation(JspWriter out,Information[] infos) throws IOException
	{
		cat.info("Enterind showAdvancedInformation "+infos);
		out.println("<div id=\"maincontent\">");
		out.println("<div class=\"message-info\">Information");
		out.println("<ul>");
		for(int i = 0; i < infos.length ; i++)
		{
			String info = infos[i].getMessage();
			// Null messages are skipped; the rest are written unescaped, and the clearer div
			// follows the list.
			if(info != null)
			out.println("<li> " + info +"</li>" );
		}
		out.println("</ul>");
		out.println("</div>");
	    out.println("<div id=\"clearer\"></div>");
	    out.println("</div>");
		cat.info("Leaving showAdvancedInformation");
	}
	

  
}
