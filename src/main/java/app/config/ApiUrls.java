package app.config;

/**
 * @属性功能描述 API定义
 */
public class ApiUrls {
    private static final String PROD_API_HTTP = "http://api.service.example";
    private static final String PROD_API_HTTPS = "https://api.service.example";
    private static final String TEST_API = "http://test-api.example";
    private static final String AT_API = "http://a-api.service.example";

    private static final String LOCAL_API_PORT_1001 = "http://192.168.2.101:1001";
    private static final String LOCAL_API_PORT_2003 = "http://192.168.2.101:2003";

    // The setting eng100.api.base (e.g. http://127.0.0.1:8765 for the local stub server) replaces the production host.
    private static String BASE_URL = System.getProperty("eng100.api.base", PROD_API_HTTPS);

    private static String DOWNLOAD_BOOK_TARGET = "target=tlbfb_download_book";


    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * 给指定Url添加生产环境域名
     */
    public static String withProdHost(String suffixUrl) {
        if (suffixUrl.contains(PROD_API_HTTP)){
            return suffixUrl;
        }
        return PROD_API_HTTP.concat(suffixUrl);
    }

    /**
     * 拼接服务器url
     *
     * @param suffixUrl 相对地址
     * @return 完整地址
     */
    public static String withBaseUrl(String suffixUrl) {
        // The scheme test ignores case. Relative paths are appended to BASE_URL without adding a
        // separator.
        if (isAbsoluteUrl(suffixUrl)) {
            return suffixUrl;
        }
        return BASE_URL.concat(suffixUrl);
    }

    /**
     * 检测图书下载控制地址
     *
     * @param url 服务器url / 参数
     * @return 是否为下载链接
     */
    public static boolean isDownloadBookUrl(String url) {
        if (url.contains(DOWNLOAD_BOOK_TARGET)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否为绝对URL
     *
     * @param url 完整链接
     * @return 是否为绝对链接
     */
    public static boolean isAbsoluteUrl(String url) {
        return url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://");
    }

    /**
     * BASE_URL 是否为 https
     */
    public static boolean isBaseUrlHttps() {
        return getBaseUrl().toLowerCase().startsWith("https://");
    }

    /**
     * 是否以 BASE_URL 开头
     */
    public static boolean startsWithBaseUrl(String url) {
        boolean isWhc= false;
        // This prefix test is case-sensitive, unlike isAbsoluteUrl.
        if (url.startsWith(BASE_URL) ){
            isWhc=true;
        }
        return isWhc;
    }

    /**
     * BaseUrl 是否不是生产环境地址
     */
    public static boolean isBaseUrlNonDefault() {
        // This compares against both the HTTP and the HTTPS production URL.
        return !getBaseUrl().equals(PROD_API_HTTP) && !getBaseUrl().equals(PROD_API_HTTPS);
    }
}
