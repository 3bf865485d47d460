/*
 * Holds the bare string names of pricing inputs and results for mail, hosting resources, billing
 * periods and JVM options, as public static fields that, unlike HostingPricingKeys, carry no
 * product-key prefix.
 */
package com.ixtador.util.hosting;

public class PricingConstants {

    public static String MAILPOP = "mailpop";
    public static String MAILSPACE = "mailspace";
    public static String MAILBANDWIDTH = "mailbandwidth";
    /**
     * These two match the names that HostingPricingKeys returns from getMailBasePriceParam and
     * getBasePriceParam, so either class yields the same key.
     */
    public static String MAILBASEPRICE = "mailbaseprice";
    public static String BASEPRICE = "baseprice";
    public static String WEBSPACE = "webspace";
    public static String BANDWIDTH = "bandwidth";
    public static String DBSPACE = "dbspace";
    public static String NOOFDBS = "noofdbs";
    public static String DLL = "dll";
    public static String NOOFTWEBAPPS = "nooftwebapps";
    public static String JVMTYPE = "jvmtype";
    public static String JVMHEAPSIZE = "jvmheapsize";

    public static String SSL = "ssl";
    public static String NOOFCRONS = "noofcrons";
    public static String NOOFALIASES = "noofaliases";

    /**
     * Same text as HostingPricingKeys.EXCESSBANDWIDTH, so the two must stay equal if both name one
     * value.
     */
    public static String EXCESSBANDWIDTH = "excessbandwidth";
    public static String NOOFMONTHS = "noofmonths";
    public static String NOOFDAYS = "noofdays";
    public static String REMAININGMONTHS = "remainingmonths";
    public static String NEWMONTHS = "newmonths";

    public static String TYPE = "type";

    public static String LOCATION = "location";
    public static String PRIVATEJVM = "privatejvm";
    public static String SHAREDJVM = "sharedjvm";

    public static String PACKAGEKEY = "packagekey";
    public static String PLANID = "planid";

    /**
     * The only int field; the class states no unit for it.
     */
    public static int MONEY_BACK_GUARANTEE_PERIOD = 30;

}
