package com.ixtador.messenger;

import com.ixtador.error.IxtaDorException;
import com.ixtador.util.Logger;
import com.ixtador.util.Profiler;

import java.util.Vector;

/** This class contais an implimentation of <code>Messenger</code> as well 
*  as a factory class.
*/

public class DirectMessengerClient implements Messenger
{
  static Logger log = new Logger(DirectMessengerClient.class.getName());
  
  String messengerServerUrn=null;
 
  /**
   * One shared instance. The URN passed to the first getInstance call is kept, and URNs passed
   * later are ignored.
   */
  static Messenger mess=null;
  
  /**
 * <p>private constructor</p>
 * 
 * @param serverType a stirng  indicationg the type of server to use.
 */
private DirectMessengerClient(String serverType)
  {
	 log.info(" inside constructor ");
	 this.messengerServerUrn=serverType;
	 Profiler.addProfile(this);
	 log.info(" leaving constructor :messengerserver_type "+serverType);
  }
  
  /**
	 * <p>This method returns an Messenger Object of the type indicated by its Urn.</p>
	 * @param messengerServerUrn a string  Urn representing  the type of 
     *      messengerServer to get.
	 *
	 * @return Messenger A Messenger object to communicate with the appropriate server.
	 */
  
  public static Messenger getInstance(String messengerServerUrn){
    if(mess==null){
      mess  = new DirectMessengerClient(messengerServerUrn);
      return mess;
    }
    else{
      return mess;
    }
  }
  
  
  public Object invoke(String className,String methodName,Vector params) 
    throws IxtaDorException
  {
    log.debug(" Inside Invoke "+messengerServerUrn);
    log.debug("Params: " + params);
    // The server is looked up again on every call.
    Messenger messengerServer = MessengerServerFactory.getMessengerServer(messengerServerUrn);
   
    
    // Conversion works on copy() results in a new Vector, so the caller's Vector itself is not
    // modified.
    Vector callParams = new Vector(params.size());
    
    for(int i=0;i<params.size();i++){
      MessengerParameter messengerParameter = ((MessengerParameter)params.elementAt(i)).copy();
      callParams.add(messengerParameter);
      log.debug(" checking  type "+messengerParameter.getType());
      // Primitive types arrive as Strings and are boxed here. A non-String value or bad number
      // throws an unchecked exception outside the try, so it is not wrapped. For boolean, any text
      // other than "true" (in any case) gives false.
      if(messengerParameter.getType()==int.class){
        messengerParameter.setValue(new Integer((String)messengerParameter.getValue()));
      }else if(messengerParameter.getType()==long.class){
        messengerParameter.setValue(new Long((String)messengerParameter.getValue()));
      }else if(messengerParameter.getType()==double.class){
        messengerParameter.setValue(new Double((String)messengerParameter.getValue()));
      }else if(messengerParameter.getType()==boolean.class){
        messengerParameter.setValue(new Boolean((String)messengerParameter.getValue())); 
      }else if(messengerParameter.getType()==float.class){
        messengerParameter.setValue(new Float((String)messengerParameter.getValue()));
      }else if(messengerParameter.getType()==char.class){
		if (messengerParameter.getValue() instanceof Character)
	  		messengerParameter.setValue(messengerParameter.getValue());
		else
	  		throw new IxtaDorException(DirectMessengerClient.class,"Incompatible data type.Character expected found "+ messengerParameter.getValue().getClass().getName(),"error");
      }else{
        messengerParameter.setValue(messengerParameter.getValue());
      }
    }
    Object resultObj = null;

    try
    {
      log.debug("call parameter "+params);
      resultObj = messengerServer.invoke(className,methodName,callParams);//should be called with new callParams
      log.debug("resultObj "+resultObj);
    }catch(IxtaDorException de){  
      log.log("error","ERRORRRR - 1",de);
      throw de;
    }catch(Throwable e){
    	log.info(e);
      log.log("error","ERRORRRR - 2",e);
      throw IxtaDorException.instantiateException(e.getMessage());
    }
    log.info(" Leaving Invoke");
    return resultObj;
  }
}
