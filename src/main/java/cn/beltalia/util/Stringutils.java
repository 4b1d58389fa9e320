/*
 * Static text helpers: fixed-decimal formatting of money and counts, plus plain string slicing of
 * URLs to get a last path segment or raw query pairs. The two formatters are shared across every
 * call.
 */
package cn.beltalia.util;

import java.text.DecimalFormat;

public class Stringutils {

    public static final String SEPARATOR = "@#@";

    /**
     * Always two decimals with at least one integer digit, e.g. 3.456f gives "3.46".
     */
    private static final DecimalFormat rmbFormat = new DecimalFormat("#0.00");

    private static final DecimalFormat numFormat = new DecimalFormat("#0.0");

    public static String getRMBString(float rmb) {
        return rmbFormat.format(rmb);
    }

    /**
     * Reformats numeric text, e.g. "3.5" becomes "3.50"; text that fails to parse is returned
     * unchanged.
     */
    public static String getRMBString(String rmb) {
        try {
            float f = Float.parseFloat(rmb);
            rmb = getRMBString(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rmb;
    }

    public static String getNumberString(float num) {
        return numFormat.format(num);
    }

    /**
     * Returns the last path segment, ignoring any query and one trailing slash: "h/a/b/?x=1",
     * "h/a/b?x=1" and "h/a/b/" all give "b".
     */
    public static String getUrlTag(String url) {
        String tag;
        if (url.contains("?")) {
            if (url.lastIndexOf("/") == url.indexOf("?") - 1) {
                int lastIndex = url.lastIndexOf("/");
                tag = url.substring(url.lastIndexOf("/", lastIndex - 1) + 1, lastIndex);
            } else {
                tag = url.substring(url.lastIndexOf("/") + 1, url.indexOf("?"));
            }
        } else {
            if (url.lastIndexOf("/") == url.length() - 1) {
                int lastIndex = url.lastIndexOf("/");
                tag = url.substring(url.lastIndexOf("/", lastIndex - 1) + 1, lastIndex);
            } else {
                tag = url.substring(url.lastIndexOf("/") + 1, url.length());
            }
        }
        return tag;
    }

    /**
     * Splits the text between the first and any second "?" on "&", e.g. "a?x=1&y=2" gives
     * ["x=1","y=2"]; no query gives an empty array.
     */
    public static String[] getParamsFromUrl(String url) {
        String[] params = new String[]{};
        String[] strings = url.split("\\?");
        if (strings.length > 1) {
            params = strings[1].split("&");
        }
        return params;
    }

}
