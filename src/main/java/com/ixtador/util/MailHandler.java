/*
 * Moves mail from a POP3 INBOX into database tables and reads it back. downloadMail stores the
 * server and credentials, openFolder connects and prefetches every message, and
 * insertMessagesIntoDatabase runs each one through getHeaders and getBody. Those two share the
 * data buffer for the stored body text and an attachment table filled by fillAttachmentHash; the
 * inbox row and its mail_attachments rows then go in under one commit. Messages stored that way
 * are flagged for deletion, and closeFolder, run from downloadMail's finally block, expunges them
 * when deleteFromServer is set. The setters for deletion, attachment download and allowed
 * extensions take effect only if called before downloadMail.
 */
package com.ixtador.util;

import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Category;

public class MailHandler {
	static Category cat=Category.getInstance(MailHandler.class.getName());
	/**
	 * Passed to session.setDebug when the folder is opened.
	 */
	private boolean debug=false;
	/**
	 * Body text of the message being stored. It is reset for each message, gets header lines from
	 * getHeaders first, then text parts from getBody.
	 */
	private StringBuffer data;
	/**
	 * Written into the key column of every inbox row, and the value getMail filters on.
	 */
	private String key="";
	private String host="";
	private String username="";
	private String password="";
	/**
	 * Passed to folder.close as the expunge flag. When it is false, stored messages stay on the
	 * server even though they were flagged.
	 */
	private boolean deleteFromServer=true;
	/**
	 * Off by default, so attachments are dropped unless this is set.
	 */
	private boolean downloadAttachments=false;
	/**
	 * Filled only when the folder holds at least one message.
	 */
	private Message msgs[];
	private Folder folder;
	private Store store;
	private Database dbObj		= null;
	/**
	 * Null lets every extension through; otherwise fillAttachmentHash keeps only extensions found
	 * by Util.containsValue.
	 */
	private String[] attachmentExtensions;
	
	public MailHandler(Database dbObj){
		this.dbObj	= dbObj;
		Profiler.addProfile(this);
	}
	
	public void downloadMail(String host,String username,String password,String key) throws IxtaDorException{
		cat.info("Entering downloadMail ");
		int totalMessages	= 0;
		try{
			this.host=host;
			this.username=username;
			this.password=password;
			this.key=key;
			// Zero messages skips the insert step; closeFolder still runs in the finally block.
			totalMessages=openFolder();
			if(totalMessages>0){
				insertMessagesIntoDatabase();
			}
		}
		catch(Exception ex){
			cat.info("\n\nException in downloadMail Method : "+" "+ex);
			throw new IxtaDorException(getClass(),ex,"error");
		}
		finally{
			closeFolder();
		}
		cat.info("Leaving downloadMail ");
	}
	// The folder and the store close on every path, an empty mailbox and a failure included.
	private void closeFolder(){
		try{
			if(folder!=null && folder.isOpen())
				folder.close(deleteFromServer);
			if(store!=null)
				store.close();
		}
		catch(Exception ex){
			// Close errors are logged, not thrown, so they don't replace an exception already
			// leaving downloadMail.
			cat.error("Could not close the POP3 folder : "+ex);
		}
	}
	public void setDeleteFromServer(boolean deleteFromServer){
		this.deleteFromServer=deleteFromServer;
	}
	public void setDownloadAttachments(boolean downloadAttachments){
		this.downloadAttachments=downloadAttachments;
	}
	public void setAttachmentExtensions(String[] attachmentExtensions){
		this.attachmentExtensions=attachmentExtensions;
	}
	private int openFolder() throws Exception{
		cat.info("Entering openFolder ");
		int totalMessages=0;
		try{
			Properties props=System.getProperties();
			Session session=Session.getDefaultInstance(props,null);
			session.setDebug(debug);

			// Username and password are URL-encoded so characters such as ':' or '@' in them don't
			// split the URL wrongly.
			String url		= "pop3://"+URLEncoder.encode(username)+":"+URLEncoder.encode(password)+"@"+host;
			cat.info("connecting to the POP3 server .......... ");

			URLName urln	= new URLName(url);
			store			= session.getStore(urln);
			store.connect();
			cat.info("connected to the server"); 

			folder=store.getFolder("INBOX");
			if(folder==null){
				cat.info("Invalid folder");
			}
			else{
				cat.info("INBOX folder found");
				// Read-write access is needed for setFlag(DELETED) to take effect on the server.
				folder.open(Folder.READ_WRITE);
				totalMessages=folder.getMessageCount();
				cat.info("Total Messages :  "+totalMessages+"\n");
				if(totalMessages==0){
					cat.info("Empty folder");
				}
				else{
					msgs			= folder.getMessages();
					// Prefetches envelope, content info, flags and the X-Mailer header for all
					// messages in one batch before they are read one by one.
					FetchProfile fp = new FetchProfile();
				    fp.add(FetchProfile.Item.ENVELOPE);
				    fp.add(FetchProfile.Item.CONTENT_INFO);
					fp.add(FetchProfile.Item.FLAGS);
					fp.add("X-Mailer");
					folder.fetch(msgs, fp);
				}
			}
			cat.info("Leaving openFolder with totalMessages="+totalMessages);
			return totalMessages;
		}
		catch (Exception ex){
			cat.info("\n\nFolder Could not be Opened : "+" "+ex);
			throw ex;
		}
	}
	private void insertMessagesIntoDatabase() throws Exception{
		cat.info("Entering insertMessagesIntoDatabase ");
		try{
			
			for(int i = 0; i < msgs.length; i++){
				// A new buffer per message keeps one message's text out of the next message's
				// body.
				data			= new StringBuffer();
				Part p			= msgs[i];
				Hashtable headers = getHeaders(msgs[i]);
				Hashtable attachmentHash=new Hashtable();
				cat.info("calling getbody before"); 
                getBody(p,attachmentHash);
				cat.info("Complete ======>");
				String body = data.toString();
				QueryBuilder qb=new QueryBuilder();
				qb.setTable("inbox");
				qb.setInsert((String)headers.get("messageid"),"messageid",true,false);
				qb.setInsert((String)headers.get("to"),"toaddr",true,true);
				qb.setInsert((String)headers.get("cc"),"ccaddr",true,false);
				qb.setInsert((String)headers.get("bcc"),"bccaddr",true,false);
				qb.setInsert((String)headers.get("from"),"fromaddr",true,false);
				qb.setInsert((String)headers.get("subject"),"subject",true,false);
				// The receiveddate header holds the sent date in epoch seconds, and is absent when
				// the message has no date.
				qb.setInsert(Util.parseData((String)headers.get("receiveddate")),"receiveddate",false,false);
				qb.setInsert(body,"body",true,false);
				qb.setInsert(key,"key",true,false);
				cat.info("INSERT: "+qb.getInsert());
				
				try{
					dbObj.executeUpdate(qb.getInsert());
					qb.clearQuery();
					// currval returns the id this connection's insert just took from the sequence,
					// so it has to follow that insert on the same dbObj. The attachment rows use
					// it as mailid.
					ResultSet rs=dbObj.executeQuery("select currval('seq_inbox_pkey_id')");
					String mailid=null;
					if(rs.next()){
						mailid=rs.getString(1);
					}
					cat.info("MAILID: "+mailid);
					Hashtable innerHash=null;
					String attachment;
					// Attachment keys run "1" to "n" as fillAttachmentHash numbers them, so
					// counting up to the table size reaches each one.
					for(int j=1;j<=attachmentHash.size();j++){
						innerHash=(Hashtable)attachmentHash.get(j+"");
						attachment=(String)innerHash.get("attachment");
						attachment=attachment.trim();
						qb=new QueryBuilder();
						qb.setTable("mail_attachments");
						qb.setInsert(mailid,"mailid",false,true);
						qb.setInsert((String)innerHash.get("filename"),"filename",true,true);
						qb.setInsert(attachment,"attachment",true,true);
						cat.debug(" Actual query fired "+QueryBuilder.validateQuery(qb.getQuery()) );
						dbObj.executeUpdate(qb.getQuery());
					}
					// One commit per message covers the inbox row and its attachments, so a
					// failing attachment insert rolls back the inbox row too.
					dbObj.commit();
				}
				catch (Exception e){
					dbObj.rollback();
					cat.error("Error While inserting into inbox :  "+e.toString());
					// already stored messages are skipped
					if(e.toString().indexOf("duplicate key")>-1){
						// The skip happens before setFlag, so a duplicate is never flagged and
						// stays on the server. Any other error aborts the download, while messages
						// already committed are still expunged by closeFolder.
						continue;
					}
					else{
						throw new IxtaDorException(getClass(),e,"error");
					}
				}
				
				// Flagged only after its commit, so closing the folder removes only messages that
				// are stored.
				msgs[i].setFlag(Flags.Flag.DELETED,true);
				cat.info((i+1) + ","); 
			}
			cat.info("\n\nDownload completed.");
		}
		catch (Exception ex){
			cat.info("\n\nDownload Incomplete. "+ex);
			throw ex;
		}
		cat.info("Leaving insertMessagesIntoDatabase ");
	}
	
	private Hashtable getHeaders(Message m) throws Exception{
		cat.info("Entering getHeaders ");
		Enumeration enumeration;
		Header hd=null;
		String deliveredto	="";
		String messageid	="";
		Hashtable headers=new Hashtable();
		// Header names are compared in lower case. If a header repeats, the last value wins, and a
		// missing Message-ID leaves "".
		for(enumeration= m.getAllHeaders();enumeration.hasMoreElements();){
			hd			= (Header)enumeration.nextElement();
			if("delivered-to".equals(hd.getName().toLowerCase()))
				deliveredto=hd.getValue();
			if("message-id".equals(hd.getName().toLowerCase()))
				messageid=hd.getValue();
		}
		headers.put("messageid",messageid);
		Address[] a;
		// A message without To: is stored under its Delivered-To address, as one with an empty To: is.
		if ((a = m.getRecipients(Message.RecipientType.TO)) == null)
			a = new Address[0];
		String toAddr	= "";
		if(a.length==0){
			data.append("\nDelivered-To: "+deliveredto);
			headers.put("to",deliveredto);
		}else{

			// Recipients are joined with commas and no spaces, so three recipients give "A,B,C".
			toAddr=a[0].toString();
			for (int j = 1; j < a.length; j++){
				toAddr = toAddr+ "," +a[j].toString(); 
			}
			headers.put("to",toAddr);
			data.append("\nTO: "+toAddr);
		}
		// cc and bcc are put only when present and non-empty, so the insert receives null for them
		// otherwise.
		if ((a = m.getRecipients(Message.RecipientType.CC)) != null){
			String ccAddr="";
			if(a.length>0){
				ccAddr=a[0].toString();
				for (int j = 1; j < a.length; j++){
					ccAddr = ccAddr+ "," +a[j].toString(); 
				}
				headers.put("cc",ccAddr);
				data.append("\nCC: "+ccAddr);
			}
		}
		if ((a = m.getRecipients(Message.RecipientType.BCC)) != null){
			String bccAddr="";
			if(a.length>0){
				bccAddr=a[0].toString();
				for (int j = 1; j < a.length; j++){
					bccAddr = bccAddr+ "," +a[j].toString(); 
				}
				headers.put("bcc",bccAddr);
				data.append("\nBCC: "+bccAddr);
			}
		}
		if ((a = m.getFrom()) != null){
			// Only the first sender is stored in fromaddr, though every sender is written to the
			// body text.
			headers.put("from",a[0].toString());
			for (int j = 0; j < a.length; j++){
				data.append("\nFROM: "+a[j].toString());
			}
		}
		String subject=m.getSubject();
		if(Util.parseData(subject)!=null){
			headers.put("subject",subject);
		}
	    data.append("\nSubject: "+m.getSubject());
	    Date d = m.getSentDate();
	    if(d!=null){ 
	    	// getTime is in milliseconds, so dividing by 1000 gives seconds; 1700000000123 becomes
	    	// "1700000000".
	    	headers.put("receiveddate",(d.getTime()/1000)+"");
	    }
	    data.append("\nDate: "+(d!=null ? d.toString():"UNKNOWN"));
		cat.info("Leaving getHeaders with headers="+headers);
	    return headers;
	}
	
	// A part that cannot be read fails the download, so the message stays on the server.
	private void getBody(Part p,Hashtable attachmentHash) throws Exception
	{
		cat.info("Entering getBody New");
        try
        {
		        Object o =p.getContent();
		        cat.debug ( "o.getClass() = "+o.getClass());
		        cat.debug("O:::"+(o instanceof String)+"[]"+(o instanceof MimeMessage)+"[]"+(o instanceof MimeMultipart)+"[]"+(o instanceof Multipart)+"[]"+(o instanceof InputStream)+"[]"+(o instanceof java.lang.Object));
		        // A nested message with string content is appended as is; otherwise the nested
		        // message is walked as a part itself.
		        if (o  instanceof MimeMessage )
		        {
					cat.info("Step 1");
		            MimeMessage mm = (MimeMessage)o;
		            if (mm.getContent() instanceof String)
		            {
		            	cat.debug("Appending String " + mm.getContent());
		            	data.append((String)mm.getContent());
		            }
		            else
		            {
		            	getBody((Part)o, attachmentHash) ;
                    }
		        }
		        else if (o instanceof String) {
					cat.debug("Step 2");
					String bodycontent=(String)o;
					cat.debug ( "Appending String " + bodycontent);
					String contentType=p.getContentType();
					cat.debug("ConteType "+contentType);
					// a named text part is an attachment
					if(contentType.indexOf("name=")>0)
					{
						String fileName=p.getFileName();
						cat.debug ( "Filename "+ fileName );
						fillAttachmentHash(fileName,bodycontent,attachmentHash);
					}
					else
					{
						// Unnamed text parts, HTML ones included, are appended after a blank line.
						data.append("\n\n"+bodycontent);
                    }
		        }
		        else if (o instanceof Multipart||(o instanceof MimeMultipart)) {
		        	cat.info("Step 3");
		            Multipart mp = (Multipart)o;
		            int count=mp.getCount();
		            cat.info("Body Part Count:"+count);
		            for(int ii=0;ii<count;ii++)
		            {
		            	cat.info("Body Part Count Iside Loop :"+ii);
		            	getBody(mp.getBodyPart(ii), attachmentHash);
		            }
		        }
		        else if(o instanceof InputStream)
		        {
		        	cat.info("Step 4");
		        	InputStream is=(InputStream)o;
		        	String ct=p.getContentType();
		        	// file name is taken from the quoted or unquoted name= in the content type
		        	int quotesi=ct.indexOf('\"');
		        	// With quotes, the first quote starts the name and the last character, the
		        	// closing quote, is cut: `application/pdf; name="a.pdf"` gives a.pdf. Without
		        	// quotes, the start is the '=' of name= and the name runs to the end:
		        	// `name=a.pdf` gives a.pdf.
		        	int end=ct.length()-1;
		        	if(quotesi==-1)
		        	{
		        		quotesi=ct.indexOf("name=")+4;
		        		end=ct.length();
		        	}
		        	String fileName=ct.substring(quotesi+1,end);
					// read to its end; kept as the UTF-8 text that saveAttachmentToFile writes back
					ByteArrayOutputStream bout=new ByteArrayOutputStream();
					byte[] by=new byte[8192];
					// Reads 8 KB chunks until read returns -1, so the whole stream is held in
					// memory.
					for(int n;(n=is.read(by))!=-1;)
						bout.write(by,0,n);
					String bodycontent=new String(bout.toByteArray(),"UTF-8");
					fillAttachmentHash(fileName, bodycontent, attachmentHash);
		        }
		        else
		        {
					// Any other content type is logged and left out of both the body and the
					// attachments.
					cat.info("Step 5"+o.getClass());
                }
        }
        catch(Exception ex)
        {
        	cat.error("Exception in getBody() method= "+ Util.getStackTrace(ex));
        	throw ex;
        }
        cat.info("Leaving getBody ");
    }
	private void fillAttachmentHash(String fileName,String bodycontent,Hashtable attachmentHash){
		cat.info("Entering fillAttachmentHash with fileName = "+fileName);
		// The extension is the text after the last dot, so "report.tar.gz" gives "gz", and a name
		// with no dot is used whole.
		String fileExt=fileName.substring(fileName.lastIndexOf(".")+1);
		cat.debug ( "Got attachment ext "+ fileExt );
		boolean allowedExtPresent=true;
		if(attachmentExtensions!=null)
			allowedExtPresent=Util.containsValue(attachmentExtensions,fileExt);
		// Both downloading and an allowed extension are required. Keys are size+1, which gives
		// "1", "2", … in the order parts arrive.
		if(this.downloadAttachments&&allowedExtPresent){
			Hashtable hash=new Hashtable();
			hash.put("filename",fileName);
			hash.put("attachment",bodycontent);
			attachmentHash.put((attachmentHash.size()+1)+"",hash);
		}
		cat.info("Leaving fillAttachmentHash  ");
	}
	public void setStatus(int[] mailId, String status) throws IxtaDorException{
		cat.info("Entering setStatus with mailId="+mailId);
		// The ids are joined into the IN list, and the status text goes through
		// QueryBuilder.escape before being quoted.
		String mailids=Util.getDelimitedList(mailId,",");
		try{
			dbObj.executeUpdate("update inbox set status = '"+QueryBuilder.escape(status)+"' where id IN ("+mailids+")");
			dbObj.commit();
		}
		catch(Exception e){
			throw new IxtaDorException(getClass(),e,"error");
		}
		cat.info("Leaving setStatus  ");
	}
	public Hashtable getMail(String status, String key)throws IxtaDorException{
		cat.info("Entering getMail  with status="+status+" and key = "+key);
		Hashtable hash=null;
		try{
			// Rows come newest first, by descending id.
			ResultSet rs=dbObj.executeQuery("select * from inbox where status = '"+QueryBuilder.escape(status)+"' AND key = '"+QueryBuilder.escape(key)+"' ORDER BY id desc" );
			hash=Util.getHashFromResultSet(rs);
			// recscount is the entry count of the hash before this key itself is added.
			hash.put("recscount",""+hash.size());
		}
		catch(Exception e){
			throw new IxtaDorException(getClass(),e,"error");
		}
		cat.info("Leaving getMail ");
		return hash;
	}
	public Hashtable getAttachments(int mailid) throws IxtaDorException{
		cat.info("Entering getAttachments   with mailid="+mailid);
		Hashtable hash=new Hashtable();
		try{
			ResultSet rs=dbObj.executeQuery("select filename,attachment from mail_attachments where mailid = "+
					mailid );
			while(rs.next()){
				// Keyed by file name, so when one mail has two attachments with the same name, the
				// later row replaces the earlier.
				hash.put(rs.getString(1),rs.getString(2));
			}
		}
		catch(Exception e){
			throw new IxtaDorException(getClass(),e,"error");
		}
		cat.info("Leaving getAttachments  ");
		return hash;
	}
	public void saveAttachmentToFile(int mailid, String path, String filename) throws IxtaDorException{
		cat.info("Entering saveAttachmentToFile with mailid="+mailid+" and path "+path);
		try{
			ResultSet rs=null;
			// The file name is bound as a parameter; mailid is an int, so it is joined into the
			// text directly.
			PreparedStatement ps=dbObj.getPreparedStatement("select attachment from mail_attachments where mailid = "+mailid+" and filename = ?");
			ps.setString(1,filename);
			rs=ps.executeQuery();
			// Only the first matching row is written; with no match, no file is created and no
			// error is raised.
			if(rs.next()){
				byte[] fileData	= rs.getBytes("attachment");
				// A null path gives a name directly after the separator, such as "/a.pdf" where
				// the separator is '/'; path "out" gives "out/a.pdf".
				String filePath = (path!=null?path:"")+System.getProperty("file.separator")+filename;
				BufferedOutputStream bOut		= new BufferedOutputStream(new FileOutputStream(filePath));
				bOut.write(fileData,0,fileData.length);
				bOut.flush();
				bOut.close();
			}
		}
		catch(Exception e){
			throw new IxtaDorException(getClass(),e,"error");
		}
		cat.info("Leaving saveAttachmentToFile ");
	}
}
