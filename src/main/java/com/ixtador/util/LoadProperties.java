package com.ixtador.util;

import com.ixtador.error.SystemException;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * read the properties from the property file and returns an instance of ResourceBundle
 * for the default locale. The part after the last dot is tried first, then the full name.
 * 
 */
public class LoadProperties {
    static Logger cat = new Logger(LoadProperties.class.getName());
    
    /**
     *  reads the  properties from the properties file & return the  ResourceBundle
     * @param propertiesClass full name of properties to be read
     * @return ResourceBundle of appropriate locale
     * @throws SystemException if ResourceBundle for default locale is not available
     */
    public static ResourceBundle getProperty(String propertiesClass) throws SystemException	{
        cat.info("begin of getProperty");
        ResourceBundle property=null;
        // When the name contains a dot, the text after the last dot is tried as a bundle name
        // first. A missing bundle there is not an error.
        int indexOfDot = propertiesClass.lastIndexOf('.');
        if(indexOfDot!=-1){
            String className = propertiesClass.substring(indexOfDot+1,propertiesClass.length());
            try{
                property = ResourceBundle.getBundle(className, Locale.getDefault());
            }catch(MissingResourceException mre){
                property = null;
            }
        }
        // The full name is the fallback. Only when it is also missing does the call fail, with
        // SystemException at level "fatal".
        if(property==null){
            try{
                property = ResourceBundle.getBundle(propertiesClass, Locale.getDefault());
            }catch(MissingResourceException mre){
                throw new SystemException(LoadProperties.class,mre,"fatal");
            }
        }
        cat.info("end of getProperty");
        return property;
    }
}
