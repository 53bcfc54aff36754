package com.mo.android.livehome;

public final class Manifest {
    public static final class permission {
        /**
         * Allows an application to read one of launcher's system-wide settings.
         */
        public static final String READ_SETTINGS = "com.mo.android.livehome.permission.READ_SETTINGS";
        /**
         * Allows writing to one of the launchers system-wide settings.
         */
        public static final String WRITE_SETTINGS = "com.mo.android.livehome.permission.WRITE_SETTINGS";
        /**
         * Unlike the two settings permissions above, these two keep the com.android.launcher
         * prefix rather than this package's own.
         */
        public static final String INSTALL_SHORTCUT = "com.android.launcher.permission.INSTALL_SHORTCUT";;
        public static final String UNINSTALL_SHORTCUT = "com.android.launcher.permission.UNINSTALL_SHORTCUT";
        
    }
}
