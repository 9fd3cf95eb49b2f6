package com.prisarel.callmanandroid2;

public final class BuildConfig {
   public static final String APPLICATION_ID = "com.prisarel.flc.gisa";
   public static final String BUILD_TYPE = "release";
   public static final boolean DEBUG = false;
   public static final int VERSION_CODE = 884;
   public static final String VERSION_NAME = "1.884";
}
