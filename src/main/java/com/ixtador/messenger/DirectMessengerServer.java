package com.ixtador.messenger;

import com.ixtador.core.database.AbstractDatabaseFactory;
import com.ixtador.core.database.Database;
import com.ixtador.error.IxtaDorException;
import com.ixtador.util.Call;
import com.ixtador.util.Logger;
import com.ixtador.util.Util;

import java.util.Vector;

/**
 * The in-process messenger server that messengerserver_type names for DirectMessengerClient. Each
 * call gets a Call holding a Database of its own, owned by the called class: the work is committed
 * when the business method returns and rolled back when it throws.
 */
public class DirectMessengerServer extends AbstractInvoker
{
  static Logger log = new Logger(DirectMessengerServer.class.getName());

  public Object concreteInvoke(String className, String methodName, Vector params) throws IxtaDorException
  {
    log.debug("Invoking " + className + "." + methodName);
    Database dbObj = AbstractDatabaseFactory.getDefaultFactory().createDatabase(className, methodName);
    try
    {
      Call callObj = new Call();
      callObj.setValue(Call.DBOWNER, className);
      callObj.setValue(Call.DBOBJ, dbObj);
      Object result = Util.invoke(callObj, className, methodName, params);
      dbObj.setDoCommit(className, true).commit();
      return result;
    }
    catch (IxtaDorException e)
    {
      dbObj.setDoCommit(className, true).rollback();
      throw e;
    }
    finally
    {
      dbObj.close();
    }
  }
}
