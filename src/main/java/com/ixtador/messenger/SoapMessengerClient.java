/*
 * Sends a remote procedure call over SOAP through the Apache SOAP library and returns the decoded
 * result. The endpoint is fixed when the object is built, from the soapserverurl property or from
 * the caller, and each instance registers itself with Profiler. invoke targets className as the
 * object URI and calls methodName, turning each MessengerParameter into a SOAP Parameter. SOAP
 * faults and all other failures come back to the caller as IxtaDorException.
 */
package com.ixtador.messenger;

import com.ixtador.error.IxtaDorException;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.Logger;
import com.ixtador.util.Profiler;
import com.ixtador.util.Util;

import java.net.URL;
import java.util.Vector;

import org.apache.soap.Fault;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

public class SoapMessengerClient implements Messenger {
    /**
     * Set once in a constructor and read on every invoke. A null or malformed value fails only at
     * new URL, where the Throwable handler turns it into IxtaDorException.
     */
    String url;
    static Logger log = new Logger(SoapMessengerClient.class.getName());

    public SoapMessengerClient() {
        Profiler.addProfile(this);
        url = ApplicationProperties.getProperty("soapserverurl");
	log.info(" soap serverurl is "+url);
        
    }

    public SoapMessengerClient(String soapserverurl) {
        Profiler.addProfile(this);
        url = soapserverurl;
	log.info(" soap serverurl is "+url);
        
    }

    public  Object invoke(
        String className,
        String methodName,
        Vector params)
        throws IxtaDorException {
            
            log.info(" Inside Invoke");
        try {

            Call call = new Call();
	    
	    log.info(" After Call");
            call.setTargetObjectURI(className);
            call.setMethodName(methodName);
            // This is the call-level encoding. Each parameter below also carries its own encoding
            // style URI.
            call.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

            Vector newparam = new Vector();
            // A null params Vector sends the call with no parameters. Each element must be a
            // MessengerParameter, or the cast throws ClassCastException, which the Throwable
            // handler converts.
            if (params != null) {
                int paramsCount = params.size();
                for (int i = 0; i < paramsCount; i++) {
                    MessengerParameter messParam = (MessengerParameter)params.elementAt(i);       
                newparam.add( new Parameter(messParam.getName(), messParam.getType(), messParam.getValue(), messParam.getEncodingStyleURI()));
                }
            }

            call.setParams(newparam);


	    

	    log.debug("Invoking Call on URL "+url+" URN "+className+" Method name "+methodName);
            // The empty string is the SOAPAction value sent with the request.
            Response response = call.invoke( new URL( url ), "" );
	    
	    log.debug("After getting Response :  "+response+"Generated Fault : " + response.generatedFault());
            // Check the response.
            if (response.generatedFault()) {
                Fault f = response.getFault();
		
                log.error("SOAP Fault :" + f);
                log.error("Fault = " + f.getFaultCode() + ", " + f.getFaultString());
                // A SOAP fault becomes a IxtaDorException built from the fault string alone;
                // the fault code is only logged.
                throw IxtaDorException.instantiateException( f.getFaultString());
            }
 
            else
            {
                
                log.debug("See Result ");
                log.debug("Leaving invoke without error");
                try
                {
                    // When the response has no return value, this chained call throws
                    // NullPointerException, and invoke returns null instead.
                    return response.getReturnValue().getValue();
                }
                catch (NullPointerException ex)
                {
                    return null;
                }
		
            }
        } catch (IxtaDorException de) {
            log.log( "error", Util.getStackTrace( de ) );
	    log.log( "error", "ERRORRRR - 1",de );
            throw ( de );
        } catch(Throwable e){
            log.log( "error", Util.getStackTrace( e ) );
	    log.log( "error", "ERRORRRR - 2",e );
            throw IxtaDorException.instantiateException(e.getMessage());     
       }
    }


}
