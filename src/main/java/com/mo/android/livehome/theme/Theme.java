/*
 * Holds the intent action strings that theme packages answer, which LocalThemesActivity queries to
 * find installed themes, plus type constants and a plain record of package name, display name and
 * type.
 */
package com.mo.android.livehome.theme;

public class Theme {

   public static final int TYPE_AHOME         = 1;
   public static final int TYPE_OPENHOME      = 2;
   public static final int TYPE_PANDAHOME     = 3;

   public static final String INTENT_AHOME = "mobi.bbase.ahome.THEME";
   public static final String INTENT_OPENHOME = "com.betterandroid.launcher2.skins";
   public static final String INTENT_PANDAHOME = "com.nd.android.pandahome.theme";
   public static final String INTENT_ADW  = "org.adw.launcher.THEMES";

   public String packName;

   public String name;
   
   public int     type;
   
}
