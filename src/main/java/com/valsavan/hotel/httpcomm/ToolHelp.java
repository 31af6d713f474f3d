/*
 * Holds static string constants: a package name, a base web address and launcher shortcut intent
 * keys.
 */
package com.valsavan.hotel.httpcomm;

public final class ToolHelp
{
    
    
    public static final String PROGRAM_NAME="com.jjt.hotel";
    public static final String WEB_URL = "http://www.portal.example";
    
    /**
     * Intent action and extra key for asking the Android launcher to install a shortcut; the extra
     * controls whether duplicates are allowed.
     */
    public static final String ACTION_INSTALL_SHORTCUT="com.android.launcher.action.INSTALL_SHORTCUT";
    public static final String EXTRA_SHORTCUT_DUPLICATE="duplicate";

    
}
