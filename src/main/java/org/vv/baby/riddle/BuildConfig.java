package org.vv.baby.riddle;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "org.vv.baby.riddle";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "oppo";
	public static final int VERSION_CODE = 138;
	public static final String VERSION_NAME = "3.18";
	public static final int DELAY_HOURS = 24;
	public static final String RELEASE_TIME = "2021-09-07 09:36:32";
}
