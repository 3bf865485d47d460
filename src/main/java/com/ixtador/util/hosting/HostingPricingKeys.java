package com.ixtador.util.hosting;

/**
 * Builds pricing keys by appending a fixed suffix to a product key; the constants named _PREFIX
 * are used as suffixes, so getWebSpaceKey("p1") gives "p1_webspace". Changing any suffix string
 * changes every key built from it.
 */
public class HostingPricingKeys {

    //some common keys
    public static String TOTALPRICE = "totalprice";
    public static String PLANNAME = "planname";
    public static String EXCESSBANDWIDTH = "excessbandwidth";

    //variable suffixes
    private static String WEBSPACE_PREFIX = "_webspace";
    private static String FTPUSERS_PREFIX = "_ftpusers";
    private static String BANDWIDTH_PREFIX = "_bandwidth";
    private static String SSL_PREFIX = "_ssl";
    private static String PROGRAMMINGSUPPORT_PREFIX = "_programmingsupport";
    private static String DBSPACE_PREFIX = "_dbspace";
    private static String JVMTYPE_PREFIX = "_jvmtype";
    private static String NOOFDBS_PREFIX = "_noofdbs";
    private static String DBUSERS_PREFIX = "_dbusers";
    private static String JVMHEAPSIZE_PREFIX = "_jvmheapsize";
    private static String NOOFTWEBAPPS_PREFIX = "_nooftwebapps";

    //mail suffixes
    private static String MAILSPACE_PREFIX = "_mailspace";
    private static String MAILPOP_PREFIX = "_mailpop";
    private static String MAILBANDWIDTH_PREFIX = "_mailbandwidth";
    /**
     * These names are not combined with a product key; they equal PricingConstants.BASEPRICE and
     * PricingConstants.MAILBASEPRICE and need to stay in step with them.
     */
    private static String BASEPRICE_PARAM = "baseprice";
    private static String MAILBASEPRICE_PARAM = "mailbaseprice";

    //common param suffixes
    private static String BASEPRICE_PREFIX = "_baseprice";
    private static String MAILBASEPRICE_PREFIX = "_mailbaseprice";

    //dotnet suffixes
    private static String DLL_PREFIX = "_dll";
    private static String DSN_PREFIX = "_dsn";

    //mail
    private static String PLAN_PREFIX = "_plan";

    //dotnet
    public static String getDllKey(String productKey){
        return productKey + DLL_PREFIX;
    }
    public static String getDsnKey(String productKey){
        return productKey + DSN_PREFIX;
    }

    /**
     * The product key is ignored, so every product shares the single key "planname".
     */
    public static String getPlanNameKey(String productKey){
        return PLANNAME;
    }

    public static String getPlanKey(String productKey){
        // For example, "p1" gives "p1_plan".
        return productKey + PLAN_PREFIX;
    }


    //A single key cannot be used to keep track of Total Price as obtaining combined plan price requires the 
    //total price to be obtained from both planprice and mailplanprice because the combined plan may 
    //contain mail plan price. If only planid is given, this function may not return an exact output but the output
    //in that case will not be used becaue in the totalprice calculator, the input will have mailplanid also.
    //
    //Hence this function is useless, but just kept if someone wants to use it.
    public static String getTotalPriceKey(String productKey){
        return TOTALPRICE;
    }

    //Hosting
    public static String getWebSpaceKey(String productKey){
        return productKey + WEBSPACE_PREFIX;
    }
    public static String getFtpUsersKey(String productKey){
        return productKey + FTPUSERS_PREFIX;
    }
    public static String getBandwidthKey(String productKey){
        return productKey + BANDWIDTH_PREFIX;
    }
    public static String getSslKey(String productKey){
        return productKey + SSL_PREFIX;
    }
    public static String getProgrammingSupportKey(String productKey){
        return productKey + PROGRAMMINGSUPPORT_PREFIX;
    }
    public static String getDbSpaceKey(String productKey){
        return productKey + DBSPACE_PREFIX;
    }
    public static String getJvmTypeKey(String productKey){
        return productKey + JVMTYPE_PREFIX;
    }
    public static String getNoOfDbsKey(String productKey){
        return productKey + NOOFDBS_PREFIX;
    }
    public static String getDbUsersKey(String productKey){
        return productKey + DBUSERS_PREFIX;
    }
    public static String getJvmHeapSizeKey(String productKey){
        return productKey + JVMHEAPSIZE_PREFIX;
    }
    public static String getNoOfWebAppsKey(String productKey){
        return productKey + NOOFTWEBAPPS_PREFIX;
    }

    //Mail
    public static String getMailSpaceKey(String mailProductKey){
        return mailProductKey + MAILSPACE_PREFIX;
    }
    public static String getMailPopKey(String mailProductKey){
        return mailProductKey + MAILPOP_PREFIX;
    }
    public static String getMailBandwidthKey(String mailProductKey){
        return mailProductKey + MAILBANDWIDTH_PREFIX;
    }
    /**
     * Ignores its argument and always returns "baseprice"; getBasePriceKey is the per-product
     * form, with "p1" giving "p1_baseprice".
     */
    public static String getBasePriceParam(String productKey){
        return BASEPRICE_PARAM;
    }
    /**
     * Ignores its argument and always returns "mailbaseprice"; getMailBasePriceKey is the
     * per-product form.
     */
    public static String getMailBasePriceParam(String mailProductKey){
        return MAILBASEPRICE_PARAM;
    }

    public static String getBasePriceKey(String productKey){
        return productKey + BASEPRICE_PREFIX;
    }
    public static String getMailBasePriceKey(String mailProductKey){
        return mailProductKey + MAILBASEPRICE_PREFIX;
    }
}
