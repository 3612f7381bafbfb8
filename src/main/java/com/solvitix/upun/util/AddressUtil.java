/*
 * Holds the server endpoint URLs, each formed by adding a path under app/ to BASE_URL. The fields
 * are computed once when the class loads, so changing BASE_URL later does not update them.
 */
package com.solvitix.upun.util;

public class AddressUtil {
    // 服务器地址，可由系统属性 upun.base.url 指定
    public static String BASE_URL = System.getProperty("upun.base.url", "http://crm-server.example/");
    /**
     * The paths add no leading slash, so any base URL given through the property must end in "/".
     */
    public static String VERSION = BASE_URL+"app/getVersion";
   public static String LOGIN = BASE_URL+"app/login";
   public static String UPDATE_PASSWORD = BASE_URL+"app/updatePassword";
   public static String CUSTOMER_LIST = BASE_URL+"app/getSalesCustomerMsg";
   public static String REPORT_LIST = BASE_URL+"app/getCustomerCallreport";
   public static String REPORT_SAVE = BASE_URL+"app/saveCallreport";
   public static String REPORT_PICTURE_SAVE = BASE_URL+"app/saveCallreportAndFiles";
   public static String REPORT_DETAIL = BASE_URL+"app/getCallreport";
   public static String REPORT_DETAIL_IMAGE = BASE_URL+"app/getCallreportAndImgs";
   public static String REPORT_UPDATE = BASE_URL+"app/updateCallreport";
   public static String REPORT_UPDATE_IMAGE = BASE_URL+"app/updateCallreportAndFiles";
   public static String SALE_MSG = BASE_URL+"app/getSalesMsg";
   public static String SAVE_LOCATION = BASE_URL+"app/saveLocation";
}
