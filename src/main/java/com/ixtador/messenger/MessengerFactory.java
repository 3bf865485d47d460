/*
 * Chooses and builds a Messenger from a type string, read either from application properties or
 * passed in by the caller. Both methods check their inputs first and throw IxtaDorException when a
 * value is missing. They then compare the type, ignoring case, against messenger_direct,
 * messenger_soap and messenger_dotnet, and throw for any other value. Direct messengers come from
 * DirectMessengerClient.getInstance, while the SOAP and .NET clients are created with new on each
 * call.
 */
package com.ixtador.messenger;

import com.ixtador.error.IxtaDorException;
import com.ixtador.util.ApplicationProperties;
import com.ixtador.util.Logger;
import com.ixtador.util.Util;

public class MessengerFactory
{

    static Logger log = new Logger(MessengerFactory.class.getName());

    /**
     * The private constructor stops instances from being made, since every member is static.
     */
    private MessengerFactory()
    {

    }

    /**
     * Builds a Messenger from the messenger_type and messengerserver_type application properties.
     * A missing property or an unknown type raises IxtaDorException, so null is never returned.
     */
    public static Messenger getMessenger() throws IxtaDorException
    {
        log.info("inside getMessenger");
        String serverType = ApplicationProperties.getProperty(
                "messengerserver_type");
        String type =
                ApplicationProperties.getProperty("messenger_type");
        // Both properties are checked before any branch runs. When both are missing, the
        // messenger_type error is the one reported, because it is checked first.
        if (type == null)
        {
            throw new IxtaDorException(MessengerFactory.class,
                "messenger_type property not found in Application Properties.",
                "error");
        }
        if (serverType == null)
        {
            throw new IxtaDorException(MessengerFactory.class,
                "messengerserver_type property not found in Application Properties.",
                "error");
        }

        log.debug("messengerserver_type" + " = " + serverType);
        log.debug("messenger_type" + " = " + type);

        Messenger messObj = null;

        if (type.equalsIgnoreCase("messenger_direct"))
        {
            log.debug(" creating " + "messenger_direct");
            // Only the direct branch uses serverType. The SOAP and .NET branches ignore it and
            // take their endpoint from the soapserverurl property instead.
            messObj = DirectMessengerClient.getInstance(serverType);
        }
        else if (type.equalsIgnoreCase("messenger_soap"))
        {
            log.debug(
                "creating " +
                "messenger_soap" +
                " L "
                + ApplicationProperties.getProperty(
                    "soapserverurl"));
            // The no-argument SoapMessengerClient constructor reads soapserverurl itself, so no
            // URL is passed here.
            messObj = new SoapMessengerClient();
        }
        else if (type.equalsIgnoreCase("messenger_dotnet"))
        {
            log.debug(
                "creating .NET " +
                "messenger_dotnet" +
                " soapserverurl "
                + ApplicationProperties.getProperty(
                    "soapserverurl"));
            messObj =
                    new DotNetMessengerClient(
                        ApplicationProperties.getProperty(
                            "soapserverurl"));
        }
        else
        {
            throw new IxtaDorException(MessengerFactory.class,
                "Messenger Type Not Supported",
                "error");
        }

        log.info(" leaving  getMessenger");

        return messObj;
    }

    /**
     * Works like the property-driven overload, but the caller supplies both the type and the
     * endpoint. The URL goes to getInstance for direct and to the constructor for soap and dotnet.
     */
    public static Messenger getMessenger(String messengerType, String serverUrl)
            throws IxtaDorException
    {
        log.info(" inside getMessenger with 3 parameters ");
        log.debug("messengerType = " + messengerType);
        log.debug("serverUrl = " + serverUrl);
        // Any value that Util.parseData maps to null is rejected. Unlike the first overload, the
        // URL is required here for every type, including direct.
        if (Util.parseData(messengerType) == null)
        {
            throw new IxtaDorException(MessengerFactory.class,
                "messengerType is Invalid.",
                "error");
        }
        if (Util.parseData(serverUrl) == null)
        {
            throw new IxtaDorException(MessengerFactory.class,
                "serverurl is Invalid.",
                "error");
        }
        Messenger messObj = null;
        if (messengerType.equalsIgnoreCase("messenger_direct"))
        {
            log.debug(" creating " + "messenger_direct" +
                serverUrl);
            messObj = DirectMessengerClient.getInstance(serverUrl);
        }
        else if (messengerType.equalsIgnoreCase(
                "messenger_dotnet"))
        {
            log.debug("creating .NET " + "messenger_soap" +
                " soapserverurl " + serverUrl);
            messObj = new DotNetMessengerClient(serverUrl);
        }
        else if (messengerType.equalsIgnoreCase(
                "messenger_soap"))
        {
            log.debug(" creating " + "messenger_soap" +
                serverUrl);
            messObj = new SoapMessengerClient(serverUrl);
        }
        else
        {
            throw new IxtaDorException(MessengerFactory.class,
                "Messenger Type Not Supported",
                "error");
        }
        // This line runs only after a branch has assigned messObj, because the unsupported case
        // has already thrown.
        log.info(" leaving  getMessenger with " +
            messObj.getClass().getName());

        return messObj;
    }
}
