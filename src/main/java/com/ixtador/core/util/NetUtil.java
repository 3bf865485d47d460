package com.ixtador.core.util;

import com.ixtador.error.IxtaDorException;
import com.ixtador.util.FormatChecker;
import com.ixtador.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Network Utilities class.
 * 
 * 
 */
public class NetUtil {
    private static Logger cat = new Logger(NetUtil.class.getName());
    
    /**
     * Sends an HTTP Request to the specified url with GET/POST params.
     * @param url - The url to which the request is to be send.
     * @param requestAttributes - GET/POST parameters.
     * @param method - GET or POST
     * @return String - The output of the request.
     * @throws IOException If something happens when creating Connection or connecting to the url.
     * @throws IOException If something happens while reading or writing from Output Stream.
     */
    public static String sendHttpRequest(String url, String requestAttributes, String method) throws IOException {
        // Passes an empty header table, so only the fixed Content-Type and Content-Length headers
        // are set.
        return sendHttpRequest(url, requestAttributes, method, new Hashtable());
    }// end method
    
    public static String sendHttpRequest(String url, String requestAttributes, String method, Hashtable requestHeader) throws IOException {
        System.out.println("Entered sendHttpRequest with " + url);
        String data = "";
        cat.info("Connecting to: " + url);
        cat.info("Request Params : " + requestAttributes);
        cat.info("Request Method : " + method);
                
        String lengthString = String.valueOf(requestAttributes.length());
        
        HttpURLConnection con = null;
        
        // Upper-casing lets callers pass "post" or "get".
        method = method.toUpperCase();
        
	    if ("POST".equals(method))
		{
	        URL urlObj = new URL(url.toString());
	        con = (HttpURLConnection) urlObj.openConnection();
	        con.setConnectTimeout(45000);//Sets connection timeout to 45 secs
	        con.setReadTimeout(45000);//Sets read timeout to 45 secs
	        // Caller headers go in first, so a caller value for Content-Type or Content-Length is
	        // replaced by the fixed values set below.
	        for(Iterator i = requestHeader.keySet().iterator(); i.hasNext();) {
	            String key = (String)(i.next());
	            String value = (String)(requestHeader.get(key));
	            con.setRequestProperty(key, value);
	        }
	        con.setDoInput(true);
	        con.setDoOutput(true);
	        con.setUseCaches(false);
	        con.setDefaultUseCaches(false);
	        // Every setter has to run before getOutputStream, because that call opens the
	        // connection.
	        con.setRequestMethod(method.toUpperCase());
	        con.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	        con.setRequestProperty("Content-Length", lengthString);

	        OutputStream os = con.getOutputStream();
	        OutputStreamWriter osw = new OutputStreamWriter(os);
	        cat.info("Connected to url, sending Request Parameters");
	        osw.write(requestAttributes);
	        osw.flush();
	        // Closing the writer sends the whole body before the response is read.
	        osw.close();
	    } else if ("GET".equals(method)) {
	        // The parameters are appended after "?" as given, so they must already be URL-encoded.
	        URL urlObj = new URL(url.toString() + "?" + requestAttributes);
	        con = (HttpURLConnection) urlObj.openConnection();
	        con.setConnectTimeout(45000);
	        con.setReadTimeout(45000);
	        for(Iterator i = requestHeader.keySet().iterator(); i.hasNext();) {
	            String key = (String)(i.next());
	            con.setRequestProperty(key, (String)(requestHeader.get(key)));
	        }
	    }// end if

	    cat.info("Connected to url, getting content");
	    // HttpURLConnection throws IOException here for error status codes, so no error body is
	    // returned.
	    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String line;
        StringBuffer buf = new StringBuffer();
        // readLine strips line endings, so every line is rejoined with "\n" and CRLF comes back as
        // LF.
        try {
            while ((line = in.readLine()) != null) {
                buf.append(line + "\n");
            }// end while
        } finally {
            in.close();
        }// end try..finally
        // Drops the final "\n", so lines "a" and "b" return "a\nb". An empty body returns "".
        if(buf.length()-1>=0) {
            buf.deleteCharAt(buf.length()-1);
        }// end if
        data = buf.toString();
        cat.info("Got content: " + data);
	    cat.info("Leaving sendHttpRequest");
        return(data);
        
	}// end method
	
	//Resolves the A records of the host using xbill's DNS library
	public static Vector getARecordIPs(String host) {
	    Vector retVector = new Vector();
	    try {
	        // run returns null when nothing resolves, and the method then returns an empty Vector.
	        Record[] records = new Lookup(host, Type.A).run();
	        if(records != null) {
	            for (int i = 0; i < records.length; i++) {
	                ARecord ar = (ARecord) records[i];
	                InetAddress addr = ar.getAddress();
	                if(addr != null) {
	                    retVector.add(addr.getHostAddress());
	                }// end if
	            }// end for
	        }// end if
	    } catch(TextParseException e) {
	        cat.info("Got error while resolving host " + host);
	    }// end try..catch
	    cat.info("Leaving getARecordIPs with: " + retVector);
	    return(retVector);
	}// end method
	
	public static long ipToLong(String ip) throws IxtaDorException {
	    if(!FormatChecker.checkIP(ip)) {
	        throw(new IxtaDorException(NetUtil.class, "Invalid IP Address " + ip, "error"));
	    }
	    long ipnum = 0;
	    // The dot is escaped because split takes a regular expression.
	    String[] quads = ip.split("\\.");
	    for(int i=0; i<4; i++) {
	        // Relies on checkIP having ensured four numeric parts. trim allows spaces around an
	        // octet.
	        ipnum += (long)(Math.pow(256, 3-i)) * Integer.parseInt(quads[i].trim());
	    }
	    return(ipnum);
	}// end method
	
	public static String longToIp(String num) {
	    long number = Long.parseLong(num.trim());
	    long[] ipmod = new long[4];
	    // Filling from index 3 down puts the lowest byte in the last octet. Anything above
	    // 4294967295 is ignored after the fourth division.
	    for(int i=3; i>=0; i--) {
	        ipmod[i] = number % 256;
	        number /= 256;
	    }
	    StringBuilder sb = new StringBuilder();
	    sb.append(ipmod[0]).append(".").append(ipmod[1]).append(".").append(ipmod[2]).append(".").append(ipmod[3]);
	    return(sb.toString());
	}// end method
}// end class
