package com.sylanix.apps.tamil.kamarajar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

/**
 * Application object that holds the settings shared across screens; most values live in the
 * APP_PREF_KEY preferences file.
 */
public class ReaderApplication extends Application {

    /**
     * Set once in onCreate; getFontFaceName reads it to pick the fallback font.
     */
    public boolean isOlderAndroidVersion = false;

    private String contentPath;
    private boolean imgsExist;
    private int versionNo = 0;

    private int bmlPartIndexForNativeTamil = 0; //Section index from which native Tamil text is used

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The resource string must parse as an integer or startup throws NumberFormatException.
        bmlPartIndexForNativeTamil = Integer.parseInt(getResources().getString(R.string.bml_part_index_for_native_text));

        isOlderAndroidVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;

        try {
            // On failure versionNo stays 0, so the version-change branch in canRatingNowShown is
            // never taken.
            versionNo = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
    }

    public boolean hasAppOpenedOnce(){
        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        return preferences.getBoolean(AppConstants.APP_OPENED_FIRST_TIME, false);
    }

    public void markAppOpenedOnce(){
        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(AppConstants.APP_OPENED_FIRST_TIME, true);
        editor.apply(); //Commits the operation in Background (without any need to await for the result. (Ideal when there is no need for still screen in between this operation)
    }

    /**
     * Sections at or after the configured index use native Tamil text; earlier ones do not.
     */
    public boolean isSectionInTamilFormat(int sectionIndex){
        return sectionIndex >= bmlPartIndexForNativeTamil;
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public boolean isImgsExist() {
        return imgsExist;
    }

    public void setImgsExist(boolean imgsExist) {
        this.imgsExist = imgsExist;
    }

    /**
     * Decides whether the rating prompt may be shown now, and updates the open counter as a side
     * effect. When the installed version is newer than the stored one, the rating state is reset
     * and this call returns false. Otherwise the prompt is allowed when the user has neither rated
     * nor declined and the counter is above 1. For example, with the counter at 1 the call returns
     * false and stores 2; the next call returns true and sets the counter back to 0.
     */
    public boolean canRatingNowShown(){

        Log.d("WHIREADER", "canRatingNowShown Invoked");

        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        int currVerNo = preferences.getInt("GAME_CURRENT_VERSION_NO", 0);

        if(currVerNo < versionNo){
            Log.d("WHIREADER", "New Version, resetting the param");

            // resetRateusParams stores versionNo first, so the same version does not trigger
            // another reset on the next call.
            resetRateusParams();
            // This runs after the reset has zeroed the counter, so the count starts again at 1.
            setTotalTimesOpened(1);

            return false;

        }else{
            boolean hasRated = preferences.getBoolean("RATEUS_HAS_USER_RATED", false);
            boolean hasDenied = preferences.getBoolean("RATEUS_HAS_USER_DENIED", false);

            int totalTimesOpened = preferences.getInt("RATEUS_TOTAL_TIMES_OPENED", 0);

            Log.d("WHIREADER", "Same version, checking the params ["+hasRated+"]["+hasDenied+"]["+totalTimesOpened+"]");

            if(!hasRated && !hasDenied && totalTimesOpened > 1){

                resetTotalTimesOpened();

                return true;

            }else{

                setTotalTimesOpened(totalTimesOpened + 1);

                return false;
            }
        }
    }

    public int getFontFaceIndex(){
        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        return preferences.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);
    }

    /**
     * Returns null for face 0 on newer Android versions, which leaves the font choice to the
     * system default. On older versions, face 0 uses the entry at position 1 instead.
     */
    public String getFontFaceName(){

        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        int fontFace = preferences.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);

        String[] fontFaceValues = getResources().getStringArray(R.array.font_type);

        if(fontFace == 0){
            if(isOlderAndroidVersion) {
                return fontFaceValues[1];
            }else{
                return null;
            }
        }

        // The stored index must be within the font_type array, or this line throws
        // ArrayIndexOutOfBoundsException.
        return fontFaceValues[fontFace];
    }

    public void setFontFace(int fontFace) {
        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(AppConstants.LAST_READ_FONT_FACE, fontFace);
        editor.apply(); //Commits the operation in Background (without any need to await for the result)
    }

    public void resetTotalTimesOpened(){

        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("RATEUS_TOTAL_TIMES_OPENED", 0);
        editor.apply(); //Commits the operation in Background (without any need to await for the result. (Ideal when there is no need for still screen in between this operation)
    }

    public int getTotalTimesOpened(){
        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        return preferences.getInt("RATEUS_TOTAL_TIMES_OPENED", 0);
    }


    public void setUserRated(){

        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("RATEUS_HAS_USER_RATED", true);
        editor.apply(); //Commits the operation in Background (without any need to await for the result. (Ideal when there is no need for still screen in between this operation)
    }

    public void setUserDenied(){
        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("RATEUS_HAS_USER_DENIED", true);
        editor.apply(); //Commits the operation in Background (without any need to await for the result. (Ideal when there is no need for still screen in between this operation)
    }

    public void setTotalTimesOpened(int val){

        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("RATEUS_TOTAL_TIMES_OPENED", val);
        editor.apply(); //Commits the operation in Background (without any need to await for the result. (Ideal when there is no need for still screen in between this operation)
    }

    /**
     * Also stores the current versionNo, which marks this version as already handled.
     */
    private void resetRateusParams(){

        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("GAME_CURRENT_VERSION_NO", versionNo);
        editor.putBoolean("RATEUS_HAS_USER_RATED", false);
        editor.putBoolean("RATEUS_HAS_USER_DENIED", false);
        editor.putBoolean("RATEUS_HAS_USER_ASKED_FIRST_TIME", false);
        editor.putInt("RATEUS_TOTAL_TIMES_OPENED", 0);
        editor.apply();
    }

    public boolean hasShownSettingsHelp(){

        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        return preferences.getBoolean("USER_HAD_SHOWN_SETTINGS_HELP", false);
    }

    public void userHadShownSettingsHelp(){

        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("USER_HAD_SHOWN_SETTINGS_HELP", true);
        editor.apply();
    }

    public boolean hasShownGesturesHelp(){

        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        return preferences.getBoolean("USER_HAD_SHOWN_GESTURES_HELP", false);
    }

    public void userHadShownGesturesHelp(){

        SharedPreferences preferences = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("USER_HAD_SHOWN_GESTURES_HELP", true);
        editor.apply();
    }
}
