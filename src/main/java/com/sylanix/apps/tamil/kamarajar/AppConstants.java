/*
 * Holds the reader's default settings, plus the name of the shared-preferences file and the keys
 * under which it stores the last reading position, layout, font choices, favorite page and
 * first-launch flag.
 */
package com.sylanix.apps.tamil.kamarajar;

public class AppConstants
{
	public static final boolean DEFAULT_SCREEN_ORIENTAION = false;
	public static final int DEFAULT_FONT_SIZE_INDEX = 2;
	/**
	 * With face index 0, ReaderApplication.getFontFaceName returns null on Jelly Bean and later,
	 * and the second font_type entry on older versions.
	 */
	public static final int DEFAULT_FONT_FACE_INDEX = 0;
	public static final int DEFAULT_READ_MODE_INDEX = 1;

	public static final String APP_PROMOTION_DATA = "app_promotion_data";

	/**
	 * ReaderApplication opens this file in private mode for every read and write.
	 */
	public static final String APP_PREF_KEY = "SYLANIX_READER_APP";
	public static final String LAST_READ_ORIENTATION = "orientation";
	public static final String LAST_READ_FONT_SIZE = "fontSize";
	public static final String LAST_READ_FONT_FACE = "fontFace";
	public static final String LAST_READ_SECTION = "section";
	public static final String LAST_READ_CHAPTER = "chapter";
	public static final String LAST_READ_PAGE = "page";
	public static final String LAST_READ_LAYOUT = "layout";
	public static final String APP_OPENED_FIRST_TIME = "hasAppOpenedOnce";
	public static final String APP_PREF_FAVORITE_PAGE = "favoritePage";
}
