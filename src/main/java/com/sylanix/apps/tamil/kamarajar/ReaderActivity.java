/*
 * Displays a paginated book one chapter at a time, loading each chapter off the main thread and
 * turning pages with swipe and tap gestures. A background loader parses the current section's
 * markup file into pages sized from the screen and font metrics. The UI thread then shows the
 * wanted page, and later page turns fill the hidden one of the view animator's two children and
 * animate to it. The drawer list, the reading-tools dialog and the gesture handler all change
 * shared fields for section, chapter, page, font size, font face, colour mode and orientation,
 * then ask for a reload; these fields are saved to shared preferences on pause and back. The paint
 * and the font metrics feed the loader, so they must be set before a load starts.
 */
package com.sylanix.apps.tamil.kamarajar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.sylanix.apps.reader.data.ChapterVO;
import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.engines.PageRenderingEngine;
import com.sylanix.apps.reader.utils.BookMLReader;
import com.sylanix.apps.reader.utils.UnicodeUtil;
import com.sylanix.apps.reader.view.PaperView;
import com.sylanix.apps.tamil.kamarajar.data.MenuData;
import com.sylanix.apps.tamil.kamarajar.util.ExpandableListAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for touches on the page animator, the menu bar animators, the
 * reading-tools spinners and the bookmark button; the dialog-click and animator callbacks it
 * implements are empty.
 */
public class ReaderActivity extends AppCompatActivity implements View.OnTouchListener,
        DialogInterface.OnClickListener, Animator.AnimatorListener, AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    /**
     * Both views share one rendering engine; paperViewLeft receives the opening page of each
     * freshly loaded chapter.
     */
    private PaperView paperViewLeft, paperViewRight;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Shared by both paper views, so colour, font-size and line-spacing changes made on it reach
     * whichever view is drawn next.
     */
    private PageRenderingEngine renderingEngine;

    private ChapterVO chapterVO;

    private DrawerLayout drawer;
    private ReaderApplication readerApplication;


    private int currentReadingMode;
    private int currentFontSize;
    private int currentFontFace;
    /**
     * Section and chapter are 1-based, matching the markup file name and the drawer's position +
     * 1; the page index is 0-based into the loaded chapter's pages, and totalChapters is the
     * chapter count of the current section, refreshed whenever the section changes.
     */
    private int currentSectionIndex, currentChapterIndex;
    private int currentPageIndex, totalChapters;

    private MenuData menuData;
    private Paint paint;

    /**
     * Last brightness from the reading-tools slider, 0 to 255; 0 means none chosen yet, so the
     * slider starts from the system setting.
     */
    private int brightnessProgress = 0;
    private boolean isMenuShown;
    /**
     * isSetCurrentPageToLastPage asks the next completed load to open on the chapter's final page;
     * isPageInitiatedFromIntent makes only the first load keep the page index from the intent.
     */
    private boolean isSetCurrentPageToLastPage, isPageInitiatedFromIntent;
    private ViewAnimator viewAnimator;
    private ExpandableListAdapter listAdapter;
    private LinearLayout menuBarLayout;
    private ExpandableListView menuDataListView;
    /**
     * Drawer group currently expanded, or -1 before any has been.
     */
    private int lastExpandedPosition = -1;

    private float screenHeight, screenWidth, scrollThreshold = 0f, touchThreshold = 0f;
    private float lineSpacing, titleFontSize, headerFontSize, pageHeadingFontSize;
    private int fontSize;
    /**
     * Coordinates of the last ACTION_DOWN, used to compute the drag distance on release.
     */
    private float mDownX = 1, mDownY = 0;
    /**
     * Pixel height of a smart banner, which the loader subtracts, scaled by 1.33, from the page
     * height it paginates into.
     */
    private int adHeight = 0;
    private boolean isScreenLandscape = false;
    /**
     * Set by a confirmed reset so that saves are skipped until the next onResume.
     */
    private boolean isSettingsReset = false;

    /**
     * applyTTFFont and fontFace describe the face used for the drawer titles, read in
     * initializeFontFace.
     */
    private boolean applyTTFFont = false;
    private Typeface fontFace = null;
    private View navigationHeaderLayout, navigationFooterLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_reader);
        initializeAds();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        readerApplication = (ReaderApplication) getApplication();

        isMenuShown = false;
        isSetCurrentPageToLastPage = false;
        isPageInitiatedFromIntent = true;

        viewAnimator = findViewById(R.id.bookPageAnimator);
        viewAnimator.setOnTouchListener(this);

        menuBarLayout = findViewById(R.id.menuBar);

        paperViewLeft = findViewById(R.id.leftView);
        paperViewRight = findViewById(R.id.rightView);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // In landscape the display metrics' sides are swapped, so the page width comes from
        // heightPixels; for metrics of 1080 by 1920, landscape gives screenWidth 1920 and
        // screenHeight 1080.
        isScreenLandscape = getIntent().getBooleanExtra("screenOrientation", AppConstants.DEFAULT_SCREEN_ORIENTAION);
        if (isScreenLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            screenHeight = displayMetrics.widthPixels;
            screenWidth = displayMetrics.heightPixels;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
        }

        // A release more than 17% of the width from the press counts as a swipe, less than 4% as a
        // tap, and anything between turns the page by the half of the screen that was pressed; at
        // width 1080 these limits are 183.6 and 43.2 pixels.
        scrollThreshold = 0.17f * screenWidth;
        touchThreshold = 0.04f * screenWidth;

        // Missing extras open section 1, chapter 1, page 0.
        totalChapters = getIntent().getIntExtra("totalChapters", 1);
        currentSectionIndex = getIntent().getIntExtra("currentSection", 1);
        currentChapterIndex = getIntent().getIntExtra("currentChapter", 1);
        currentPageIndex = getIntent().getIntExtra("currentPageIndex", 0);

        paint = new Paint();
        paint.setAntiAlias(true);

        currentFontSize = getIntent().getIntExtra("fontSize", AppConstants.DEFAULT_FONT_SIZE_INDEX);
        // Font metrics and the paint's typeface must be ready before the engine is built and the
        // first load starts, since both read them.
        setFontMetrics(getFontSizeInSp(currentFontSize));

        currentFontFace = getIntent().getIntExtra("fontFace", AppConstants.DEFAULT_FONT_FACE_INDEX);
        setPaintTypeFace();

        currentReadingMode = getIntent().getIntExtra("readingMode", 0);

        // Shown and dismissed around each chapter load by the loader's pre- and post-execute
        // steps.
        dialog = new ProgressDialog(this);
        dialog.setMessage("Loading!... Please Wait For A Moment!...");

        menuData = new MenuData();

        // The engine is built before the first load, and the setReaderMode call inside it needs
        // the engine in order to set font colours.
        initializeReaderEngine();

        initializeChapter();

        // Saves the position and settings taken from the intent right away, while the chapter is
        // still loading.
        savePagePreferences();


        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.app_name, R.string.app_name);

        drawer.setDrawerListener(drawerToggle);

        // The drawer's titles are converted for a TTF face, so the face is read first.
        initializeFontFace();

        setChaptersList();

        // When the tour has already been shown, the menu bar slides in and then hides itself 750
        // ms after the slide ends; a first-time user gets the tour instead, once the first chapter
        // has loaded.
        if (readerApplication.hasShownGesturesHelp()) {
            showMenu(0, true);
        }
    }

    /**
     * Builds one engine from the current paint and metrics, hands it to both page views, then
     * reapplies the colour mode to it without redrawing. The text width uses the same 0.94 share
     * of screenWidth that the loader paginates with, so rendered lines match the computed pages;
     * at width 1080 that is 1015.2 pixels, and 0.03 of the width is 32.4.
     */
    private void initializeReaderEngine() {
        renderingEngine = new PageRenderingEngine(
                paint,
                lineSpacing,
                titleFontSize,
                headerFontSize,
                fontSize,
                pageHeadingFontSize,
                0.94f * screenWidth,
                Color.BLACK,
                Color.GRAY,
                0.03f * screenWidth, 0f, readerApplication.isImgsExist());
        paperViewLeft.setRenderingEngine(renderingEngine);
        paperViewRight.setRenderingEngine(renderingEngine);

        setReaderMode();
    }

    /**
     * Removes the title and background and sets the window gravity to the given side combined with
     * TOP.
     */
    private void setDialogPosition(AlertDialog alertDialog, int gravityParam) {
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.gravity = gravityParam | Gravity.TOP;
    }

    /**
     * First step of the first-run tour: shows the menu bar without auto-hide and points at its
     * tools. The dialog has no buttons, so only cancelling it, by back or an outside tap, moves on
     * to the drawer step.
     */
    private void showMenuGuideScreen() {
        showMenu(0, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_tour_dialog_right, null);
        alertBuilder.setView(view);
        TextView txtTourDialog = view.findViewById(R.id.txt_tour_dialog);
        txtTourDialog.setText("Change font size, font style, theme, brightness here.");
        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                showDrawerGuideScreen();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        setDialogPosition(alertDialog, Gravity.RIGHT);
        alertDialog.show();
    }

    /**
     * Second tour step; cancelling it hides the menu bar and opens the help dialog, which ends the
     * tour.
     */
    private void showDrawerGuideScreen() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_tour_dialog_left, null);
        alertBuilder.setView(view);
        TextView txtTourDialog = view.findViewById(R.id.txt_tour_dialog);
        txtTourDialog.setText("Select Bookmarks, Reset Settings, Browse Chapters here.");
        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                hideMenu(0);
                new MenuHelpDialog(ReaderActivity.this).show();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        setDialogPosition(alertDialog, Gravity.LEFT);
        alertDialog.show();
    }

    /**
     * The new orientation changes the usable page size, so the engine is rebuilt and the chapter
     * is repaginated. As in onCreate, the requested orientation may not have taken effect when the
     * metrics are read, so the longer side is the width in landscape and the height in portrait.
     */
    private void setScreenOrientation() {
        if (isScreenLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // For metrics of 1080 by 1920 in either order, landscape gives width 1920 and height 1080,
        // and portrait the reverse.
        int longSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int shortSide = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        screenHeight = isScreenLandscape ? shortSide : longSide;
        screenWidth = isScreenLandscape ? longSide : shortSide;
        initializeReaderEngine();
        // The reload does not come from the intent, so it opens the chapter at page 0 unless a
        // backward move has set the last-page flag.
        initializeChapter();
        hideMenu(0);
    }

    /**
     * Handles the menu bar buttons by view id; the bookmark button reuses the View click handler,
     * which ignores its argument.
     */
    public void onMenuClick(View view) {
        switch (view.getId()) {
            case R.id.btn_menu_navigation_drawer:
                if (drawer.isDrawerOpen(Gravity.LEFT))
                    drawer.closeDrawers();
                else
                    drawer.openDrawer(Gravity.LEFT);
                break;
            case R.id.btn_menu_bookmark:
                onClick(null);
                break;
            case R.id.btn_menu_reading_tools:
                displayReadingToolsUI();
                break;
            case R.id.btn_menu_rotate:
                // The toggle reads the orientation last requested, so the first tap flips
                // whichever orientation came from the intent.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    isScreenLandscape = false;
                } else {
                    isScreenLandscape = true;
                }
                setScreenOrientation();
                break;

        }
    }

    /**
     * Leaves fullscreen and slides the menu bar back to its resting position over 250 ms after the
     * given delay. isMenuShown turns true at once rather than when the animation ends, so a tap
     * during the slide already counts as a tap on a visible menu.
     */
    private void showMenu(long delay, boolean isAutoHide) {
        Log.d("WHILOGS", "Showing menu!..");

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ObjectAnimator slideUp = ObjectAnimator.ofFloat(menuBarLayout, "translationY", 0);
        slideUp.addListener(this);
        slideUp.setStartDelay(delay);
        slideUp.setDuration(250);
        slideUp.start();

        slideUp.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Auto-hide starts a hide with a 750 ms delay once the slide-in ends.
                if (isAutoHide) {
                    hideMenu(750);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        isMenuShown = true;
    }

    /**
     * Slides the bar up by its own measured height, which is 0 before layout, and returns the
     * window to fullscreen; as in showMenu, the flag changes immediately.
     */
    private void hideMenu(long delay) {
        Log.d("WHILOGS", "Hiding menu!..");

        ObjectAnimator slideDown = ObjectAnimator.ofFloat(menuBarLayout, "translationY", -menuBarLayout.getHeight());
        slideDown.addListener(this);
        slideDown.setStartDelay(delay);
        slideDown.setDuration(250);
        slideDown.start();
        isMenuShown = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * A non-null face name loads a TTF from assets under the font_face_url prefix and marks the
     * drawer titles for conversion; a null name keeps the system face.
     */
    private void initializeFontFace() {
        String fontFaceName = readerApplication.getFontFaceName();
        if (fontFaceName != null) {
            fontFace = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + fontFaceName + ".ttf");
            applyTTFFont = true;
        } else {
            fontFace = null;
            applyTTFFont = false;
        }
    }

    /**
     * Loads the page banner and records the smart banner height. The loader needs that height
     * before its first pagination, so onCreate runs this before the first load.
     */
    private void initializeAds() {
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        AdView adBanner = findViewById(R.id.ad_banner_page);

        AdRequest adRequest = new AdRequest.Builder().build();
        adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        adBanner.loadAd(adRequest);
    }

    /**
     * On API 23 and later, applies brightnessProgress as the window brightness when the app may
     * write system settings; for example, 128 gives 128 / 255 ≈ 0.502. Otherwise it opens the
     * system screen that grants that permission to this package, and nothing is applied until the
     * slider is released again. Below API 23 nothing happens.
     */
    private void getBrightnessPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Settings.System.canWrite(this)) {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.screenBrightness = brightnessProgress / 255.0f;
                getWindow().setAttributes(params);

            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Stores the chosen face index in the application and sets the paint typeface from the
     * resolved name. A null name in a section not reported in Tamil format forces face index 1,
     * which is written back to currentFontFace and so saved with the other settings; a null name
     * in a Tamil-format section keeps the default typeface. The outcome depends on the section, so
     * callers run this again whenever the section changes.
     */
    private void setPaintTypeFace() {

        readerApplication.setFontFace(currentFontFace);
        String fontFaceName = readerApplication.getFontFaceName();

        if (fontFaceName == null) {
            if (!readerApplication.isSectionInTamilFormat(currentSectionIndex)) {
                currentFontFace = 1;
                readerApplication.setFontFace(currentFontFace);
                fontFaceName = readerApplication.getFontFaceName();
                paint.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + fontFaceName + ".ttf"));
            } else {
                paint.setTypeface(Typeface.DEFAULT);
            }

        } else {
            paint.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + fontFaceName + ".ttf"));
        }
    }

    /**
     * Maps the saved mode index to a layout without redrawing, since it runs before any page is
     * loaded. Index 2 is sepia and 3 is wood, unlike the enum's declaration order, so an ordinal
     * cannot stand in for the index; any other index leaves the colours as they are.
     */
    private void setReaderMode() {
        switch (currentReadingMode) {
            case 0:
                setMode(LAYOUT.DAY, false);
                break;
            case 1:
                setMode(LAYOUT.NIGHT, false);
                break;
            case 2:
                setMode(LAYOUT.SEPIA, false);
                break;
            case 3:
                setMode(LAYOUT.WOOD, false);
                break;
        }
    }

    /**
     * Logs a select-content analytics event whose content type names the user action.
     */
    private void sendFirebaseEvent(String contentType) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Writes section, chapter, page, font size and face, colour mode and orientation, so the
     * last-read action can restore them; apply() writes asynchronously.
     */
    private void savePagePreferences() {
        // A reset's defaults are not overwritten until the reader is resumed again.
        if (isSettingsReset) {
            return;
        }
        SharedPreferences sharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();

        prefEditor.putInt(AppConstants.LAST_READ_SECTION, currentSectionIndex);
        prefEditor.putInt(AppConstants.LAST_READ_CHAPTER, currentChapterIndex);
        prefEditor.putInt(AppConstants.LAST_READ_PAGE, currentPageIndex);
        prefEditor.putInt(AppConstants.LAST_READ_FONT_SIZE, currentFontSize);
        prefEditor.putInt(AppConstants.LAST_READ_FONT_FACE, currentFontFace);
        prefEditor.putInt(AppConstants.LAST_READ_LAYOUT, currentReadingMode);
        prefEditor.putBoolean(AppConstants.LAST_READ_ORIENTATION, isScreenLandscape);
        prefEditor.apply();
    }

    @Override
    public void onBackPressed() {
        // onPause runs after this as the activity finishes and saves the same values again.
        savePagePreferences();
        super.onBackPressed();
    }

    /**
     * Each call starts a new loader. The page shown is decided in setPageToPaperView when the load
     * completes, so fields set before the call, such as the last-page flag, take effect only then.
     */
    private void initializeChapter() {
        (new BMLLoader(this)).execute();
    }

    /**
     * Converts with the density-independent unit, so at density 2.0 a size of 16 becomes 32
     * pixels; any fraction is truncated.
     */
    private int getFontSizeInPixel(int fontSize) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSize, getResources().getDisplayMetrics());

    }

    /**
     * Derives every size from the body size in pixels: line spacing is half of it, titles 1.5
     * times, headers 1.25 times and page headings 0.75 times. A 32-pixel body gives spacing 16,
     * title 48, header 40 and page heading 24.
     */
    private void setFontMetrics(int fontSizeInSp) {
        fontSize = getFontSizeInPixel(fontSizeInSp);
        float lineSpacingFactor = 0.5f;
        lineSpacing = lineSpacingFactor * fontSize;

        float titleScale = 1.5f, headerScale = 1.25f, pageHeadingScale = 0.75f;
        titleFontSize = titleScale * fontSize;
        headerFontSize = headerScale * fontSize;
        pageHeadingFontSize = pageHeadingScale * fontSize;
    }

    /**
     * dx is press minus release, so a positive value means the finger moved left, which turns to
     * the next page. At width 1080, a dx of 200 goes forward, -200 goes back, and 30 toggles the
     * menu unless the drawer is open. A dx of 100 with the press at x 300 on a 1080-wide animator
     * goes back. Exceptions from page moves are logged, not passed on.
     */
    private void handleTouchEvent(float dx, float dy, View v) {
        try {
            if (Math.abs(dx) > scrollThreshold) {
                if (dx > 0) {
                    performRightClick();
                } else {
                    performLeftClick();
                }
            } else if (Math.abs(dx) < touchThreshold) {
                if (!drawer.isDrawerOpen(Gravity.LEFT)) {
                    if (isMenuShown) {
                        hideMenu(0);
                    } else {
                        showMenu(0, false);
                    }
                }
            } else {
                // Mid-length drags count as taps on a side: the left half goes back, the right
                // half forward.
                if (mDownX <= viewAnimator.getWidth() / 2) {
                    performLeftClick();
                } else {
                    performRightClick();
                }
            }
        } catch (Exception e) {
            Log.e("SYLANIX READER V4", "ERROR", e);
        }
    }

    /**
     * Only the press and the release matter, since the pair gives the drag vector, and a cancel is
     * handled like a release. Returning true for every event keeps the rest of the gesture coming
     * to this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleTouchEvent(mDownX - event.getX(), mDownY - event.getY(), v);
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_MOVE:
                break;
        }
        return true;
    }

    /**
     * Builds the tools dialog with each spinner preset, without animation, to the current index
     * before this activity starts listening to it. The spinner positions are the same indices used
     * for mode, face and size everywhere else.
     */
    private void displayReadingToolsUI() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_dialog_menu, null);
        builder.setView(view);

        Spinner spinner = view.findViewById(R.id.spinner_mode);
        spinner.setSelection(currentReadingMode, false);
        spinner.setOnItemSelectedListener(this);

        spinner = view.findViewById(R.id.spinner_font_face);
        spinner.setSelection(currentFontFace, false);
        spinner.setOnItemSelectedListener(this);

        spinner = view.findViewById(R.id.spinner_font_size);
        spinner.setSelection(currentFontSize, false);
        spinner.setOnItemSelectedListener(this);

        SeekBar brightnessBar = view.findViewById(R.id.bar_dialog_menu_brightness);
        brightnessBar.setMax(255);

        // With no brightness chosen yet, the slider starts from the system brightness, or -1 if
        // that setting cannot be read.
        if (brightnessProgress == 0) {
            brightnessBar.setProgress(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        } else {
            brightnessBar.setProgress(brightnessProgress);

        }

        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The brightness is applied only when the drag ends; each change just records the
            // value.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                getBrightnessPermission();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightnessProgress = progress;
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {

        // Font face and size changes need repagination, so they reset to page 0 and reload; a mode
        // change only recolours and redraws the current pages.
        switch (spinner.getId()) {
            case R.id.spinner_font_face:
                currentFontFace = pos;

                switch (pos) {
                    case 0:
                        sendFirebaseEvent("font_face_system");
                        break;
                    case 1:
                        sendFirebaseEvent("font_face_mylai");
                        break;
                    case 2:
                        sendFirebaseEvent("font_face_comic");
                        break;
                    case 3:
                        sendFirebaseEvent("font_face_aparanar");
                        break;
                    case 4:
                        sendFirebaseEvent("font_face_indira");
                        break;
                    case 5:
                        sendFirebaseEvent("font_face_sai");
                        break;
                }

                setPaintTypeFace();

                currentPageIndex = 0;

                initializeChapter();
                break;
            case R.id.spinner_font_size:
                currentFontSize = pos;

                // The engine gets the same new sizes the loader will paginate with, so drawing and
                // pagination agree after the reload.
                setFontMetrics(getFontSizeInSp(pos));
                renderingEngine.setFontSizes(
                        titleFontSize,
                        headerFontSize,
                        fontSize,
                        pageHeadingFontSize);
                renderingEngine.setLineSpacing(lineSpacing);

                currentPageIndex = 0;

                initializeChapter();
                break;
            case R.id.spinner_mode:
                currentReadingMode = pos;

                switch (pos) {
                    case 0:
                        setMode(LAYOUT.DAY, true);
                        sendFirebaseEvent("mode_day_page");
                        break;
                    case 1:
                        setMode(LAYOUT.NIGHT, true);
                        sendFirebaseEvent("mode_night_page");
                        break;
                    case 2:
                        setMode(LAYOUT.SEPIA, true);
                        sendFirebaseEvent("mode_sepia_page");
                        break;
                    case 3:
                        setMode(LAYOUT.WOOD, true);
                        sendFirebaseEvent("mode_modern_page");
                        break;
                }

                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> spinner) {
    }

    private enum LAYOUT {
        DAY, NIGHT, WOOD, SEPIA
    }

    /**
     * Reads the size for a spinner position from string resources and logs an analytics event for
     * it. onCreate also calls this, so each activity start with a valid size index logs one size
     * event. Positions outside 0 to 4 fall back to the medium size without an event, and a
     * resource that is not a whole number throws NumberFormatException.
     */
    public int getFontSizeInSp(int pos) {
        switch (pos) {
            case 0:
                sendFirebaseEvent("font_size_vsmall_page");
                return Integer.parseInt(getResources().getString(R.string.font_size_vsmall));
            case 1:
                sendFirebaseEvent("font_size_small_page");
                return Integer.parseInt(getResources().getString(R.string.font_size_small));
            case 2:
                sendFirebaseEvent("font_size_medium_page");
                return Integer.parseInt(getResources().getString(R.string.font_size_medium));
            case 3:
                sendFirebaseEvent("font_size_large_page");
                return Integer.parseInt(getResources().getString(R.string.font_size_large));
            case 4:
                sendFirebaseEvent("font_xlarge_page");
                return Integer.parseInt(getResources().getString(R.string.font_size_xlarge));
        }
        return Integer.parseInt(getResources().getString(R.string.font_size_medium));
    }

    /**
     * A page turn also hides the menu bar if it is shown.
     */
    public void performRightClick() throws Exception {
        if (isMenuShown) {
            hideMenu(0);
        }

        postMoveNextPage();
    }

    public void performLeftClick() throws Exception {
        if (isMenuShown) {
            hideMenu(0);
        }

        postMovePrevPage();
    }

    /**
     * Within a chapter, fills the hidden one of the animator's two children with the previous page
     * and animates it in with the push-right pair; (displayed + 1) % 2 picks the other child, so
     * from child 0 it fills child 1. At page 0 it moves to the previous chapter or section and
     * sets the last-page flag, so the finished load opens on that chapter's final page.
     */
    public void postMovePrevPage() {
        if (currentPageIndex > 0) {
            currentPageIndex--;
            setPage((PaperView) viewAnimator.getChildAt((viewAnimator.getDisplayedChild() + 1) % 2));
            viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
        } else {
            if (currentSectionIndex == 1 && currentChapterIndex == 1) {
                Toast.makeText(this, "You are at beginning of the book", Toast.LENGTH_SHORT).show();
            } else {
                // Crossing back into the previous section: the submenu map is keyed from 0, so
                // going from section 3 reads key 1 for section 2, and its chapter count becomes
                // both the new chapter index and totalChapters. If section 2 has 5 chapters,
                // section 3 chapter 1 goes to section 2 chapter 5. The typeface is resolved again
                // for the new section, and the drawer's expanded group follows.
                if (currentChapterIndex == 1) {
                    currentSectionIndex--;
                    currentChapterIndex = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();
                    currentPageIndex = 0;
                    isSetCurrentPageToLastPage = true;
                    totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();
                    setPaintTypeFace();
                    initializeChapter();

                    menuDataListView.collapseGroup(lastExpandedPosition);
                    menuDataListView.expandGroup(currentSectionIndex - 1);
                } else {
                    currentChapterIndex--;
                    currentPageIndex = 0;
                    isSetCurrentPageToLastPage = true;
                    initializeChapter();
                }

                // The drawer highlights the new section and chapter.
                listAdapter.setSectionIndex(currentSectionIndex);
                listAdapter.setChapterIndex(currentChapterIndex);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Mirrors postMovePrevPage. A next page in the chapter is filled into the hidden child;
     * otherwise the next chapter, or chapter 1 of the next section, loads from page 0. The end of
     * the book is the last chapter of the section whose number equals the count of top-level
     * titles.
     */
    public void postMoveNextPage() {
        if ((chapterVO.getPages().size() - 1) > currentPageIndex) {
            currentPageIndex++;
            setPage((PaperView) viewAnimator.getChildAt((viewAnimator.getDisplayedChild() + 1) % 2));
            viewAnimator.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
            viewAnimator.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
            viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
        } else {
            if (currentSectionIndex == menuData.getMenuTitles().size() && currentChapterIndex == totalChapters) {
                Toast.makeText(this, "You are at end of the book", Toast.LENGTH_SHORT).show();
            } else {
                if (currentChapterIndex < totalChapters) {
                    currentChapterIndex++;
                    currentPageIndex = 0;
                    initializeChapter();
                } else {
                    currentSectionIndex++;
                    currentChapterIndex = 1;
                    currentPageIndex = 0;
                    // Key currentSectionIndex - 1 is the new section's 0-based key, so its chapter
                    // count replaces totalChapters before the next end-of-section test.
                    totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();
                    setPaintTypeFace();
                    initializeChapter();

                    menuDataListView.collapseGroup(lastExpandedPosition);
                    menuDataListView.expandGroup(currentSectionIndex - 1);
                }

                listAdapter.setSectionIndex(currentSectionIndex);
                listAdapter.setChapterIndex(currentChapterIndex);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the drawer from the menu data and also recomputes totalChapters from the current
     * section. When a TTF face is in use, the titles are converted in place to the TTF encoding;
     * the loop reads map keys 0 to size - 1, so the submenu keys must run from 0 without gaps.
     */
    private void setChaptersList() {
        List<String> menuTitles = menuData.getMenuTitles();
        HashMap<Integer, List<String>> submenuTitles = menuData.getSubmenuTitles();

        if (applyTTFFont) {
            setUnicodeToList(menuTitles);
            for (int i = 0; i < submenuTitles.size(); i++) {
                setUnicodeToList(submenuTitles.get(i));
            }
        }

        totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();

        menuDataListView = findViewById(R.id.exp_list_view);
        listAdapter = new ExpandableListAdapter(this,
                menuTitles,
                submenuTitles,
                fontFace,
                applyTTFFont,
                currentSectionIndex,
                currentChapterIndex);

        menuDataListView.setAdapter(listAdapter);

        menuDataListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Positions are 0-based and the reader's indices 1-based, so group 0, child 2
                // opens section 1, chapter 3.
                currentSectionIndex = groupPosition + 1;
                currentChapterIndex = childPosition + 1;
                totalChapters = menuData.getSubmenuTitles().get(currentSectionIndex - 1).size();
                setPaintTypeFace();
                initializeChapter();
                drawer.closeDrawers();

                listAdapter.setSectionIndex(currentSectionIndex);
                listAdapter.setChapterIndex(currentChapterIndex);
                listAdapter.notifyDataSetChanged();

                if (readerApplication.hasShownGesturesHelp()) {
                    hideMenu(0);
                }
                // Returning false lets the list handle the click as well.
                return false;
            }
        });

        menuDataListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps one group open: expanding a different group collapses the one expanded
                // last.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    menuDataListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        // Expanded once the listener is set, so that it records the group as the open one.
        menuDataListView.expandGroup(currentSectionIndex - 1);

        navigationHeaderLayout = getLayoutInflater().inflate(R.layout.layout_navigation_header, null);
        menuDataListView.addHeaderView(navigationHeaderLayout);

        navigationFooterLayout = getLayoutInflater().inflate(R.layout.layout_navigation_footer, null);
        menuDataListView.addFooterView(navigationFooterLayout);
    }

    public void navigationMenuOnClick(View view) {
        // Dispatches the drawer's header, footer and menu buttons by id.
        switch (view.getId()) {
            case R.id.btn_menu_navigation_home:
                Intent intent = new Intent(this, LaunchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.btn_menu_navigation_last_read:
                // Starts a new reader from the saved position and settings, defaulting to section
                // 1, chapter 1, page 0; totalChapters is counted from a new MenuData for the saved
                // section.
                Intent lastReadIntent = new Intent(ReaderActivity.this, ReaderActivity.class);
                SharedPreferences sharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
                int section = sharedPrefs.getInt(AppConstants.LAST_READ_SECTION, 1);
                lastReadIntent.putExtra("currentSection", section);
                lastReadIntent.putExtra("totalChapters", new MenuData().getSubmenuTitles().get(section - 1).size());
                lastReadIntent.putExtra("currentChapter", sharedPrefs.getInt(AppConstants.LAST_READ_CHAPTER, 1));
                lastReadIntent.putExtra("currentPageIndex", sharedPrefs.getInt(AppConstants.LAST_READ_PAGE, 0));

                lastReadIntent.putExtra("fontSize", sharedPrefs.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX));
                lastReadIntent.putExtra("fontFace", sharedPrefs.getInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX));
                lastReadIntent.putExtra("readingMode", sharedPrefs.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX));
                lastReadIntent.putExtra("screenOrientation", sharedPrefs.getBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION));

                startActivity(lastReadIntent);
                break;
            case R.id.btn_menu_navigation_bookmark:
                intent = new Intent(this, LaunchActivity.class);
                intent.putExtra("SHOW_BOOKMARK", true);
                startActivity(intent);
                break;
            case R.id.btn_menu_navigation_mail:
                Intent intentEmail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@mail.example", null));
                intentEmail.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - Suggestions");
                intentEmail.putExtra(Intent.EXTRA_TEXT, "Hi Team, \n");
                startActivity(intentEmail);
                break;
            case R.id.btn_menu_navigation_facebook:
                startActivity(newFacebookIntent(getPackageManager(), "https://www.facebook.com/examplepage"));
                break;
            case R.id.btn_menu_navigation_more_apps:
                Intent intentMore = new Intent(Intent.ACTION_VIEW);
                intentMore.setData(Uri.parse("market://search?q=pub:Example+Publisher"));
                startActivity(intentMore);
                break;
            case R.id.btn_menu_navigation_rate:
                Intent intentRating = new Intent(Intent.ACTION_VIEW);
                intentRating.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intentRating);
                break;
            case R.id.btn_menu_reset_setting:
                resetPreferences();
                break;

            case R.id.btn_menu_help:
                // Each button logs its own analytics event before opening the store page or the
                // mail composer, and cancelling logs a separate event.
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setTitle("Please help me to improve!");
                alertBuilder.setMessage("Can you please help me by rating the app, or mail me your suggestions or download my other apps & games?");
                alertBuilder.setPositiveButton("Rate The App", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_app_rating");
                        Intent rateTheApp = new Intent(Intent.ACTION_VIEW);
                        rateTheApp.setData(Uri.parse("market://details?id=" + getPackageName()));
                        startActivity(rateTheApp);
                    }
                });

                alertBuilder.setNeutralButton("Mail Me", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_mail");
                        Intent helpUs = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", "feedback@mail.example", null));
                        helpUs.putExtra(Intent.EXTRA_SUBJECT, "Reg: " + getResources().getString(R.string.app_name) + " - Suggestions");
                        helpUs.putExtra(Intent.EXTRA_TEXT, "Hi Team, \n");
                        startActivity(helpUs);
                    }
                });

                alertBuilder.setNegativeButton("More Apps", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFirebaseEvent("helpus_more");
                        Intent helpUs = new Intent(Intent.ACTION_VIEW);
                        helpUs.setData(Uri.parse("market://search?q=pub:Example+Publisher"));
                        startActivity(helpUs);
                    }
                });

                alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        sendFirebaseEvent("helpus_cancel");
                    }
                });

                alertBuilder.create().show();
                break;
        }
    }

    /**
     * Returns to the launch screen, clearing activities above an existing instance, and asks it to
     * show search.
     */
    public void showSearchOption(View view) {
        Intent intent = new Intent(ReaderActivity.this, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("SHOW_SEARCH", true);
        startActivity(intent);
    }

    /**
     * Builds a view intent for the page URL. If the package named here is installed and enabled,
     * the URL is wrapped in that app's scheme; if the package is missing, the plain web URI is
     * kept.
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    /**
     * Replaces each entry in place with its unicode2tsc conversion, so the list must support set,
     * and the caller's data changes too.
     */
    private void setUnicodeToList(List<String> list) {
        for (int i = 0; i < list.size(); i++) {
            list.set(i, UnicodeUtil.unicode2tsc(list.get(i)));
        }
    }

    /**
     * Runs on the UI thread after every load. The first load keeps the intent's page index; later
     * loads open at page 0, or at the last page when a backward move asked for it, and that flag
     * is cleared once used. The first paper view gets the page and the animator returns to child
     * 0: from child 1, (1 + 1) % 2 is 0. If chapterVO is still null nothing is drawn, but the
     * intent flag is cleared anyway.
     */
    private void setPageToPaperView() {
        if (chapterVO != null) {
            if (!isPageInitiatedFromIntent) {
                if (isSetCurrentPageToLastPage) {
                    currentPageIndex = chapterVO.getPages().size() - 1;
                    isSetCurrentPageToLastPage = false;
                } else {
                    currentPageIndex = 0;
                }
            }

            setPage(paperViewLeft);

            if (viewAnimator.getDisplayedChild() != 0) {
                viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % 2);
            }

            refreshViews();
        }

        if (isPageInitiatedFromIntent) {
            isPageInitiatedFromIntent = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the reset flag lets saves resume once the reader returns to the foreground; the
        // screen stays on while reading.
        isSettingsReset = false;
        Log.d("WHILOGS", "onResume called..");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        // Saves on every pause unless a reset has happened since the last resume.
        savePagePreferences();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets the screen turn off again once the reader is no longer visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Loads the current chapter off the UI thread, with the progress dialog shown meanwhile. It
     * reads the section, chapter, face, paint and metrics fields directly when doInBackground
     * runs, so the values set before execute() are the ones used.
     */
    private class BMLLoader extends AsyncTask<String, Void, Boolean> {

        private Context mContext;

        public BMLLoader(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            BookMLReader reader = new BookMLReader();
            // Each section is its own markup file; section 2 reads bml/part2.bml.
            reader.init("bml/part" + currentSectionIndex
                    + ".bml");

            boolean isTamilTTF = readerApplication.isSectionInTamilFormat(currentSectionIndex);

            boolean unicodeToTsc;
            // Text is converted to the TSC encoding for Tamil-format sections when a face other
            // than index 0 is chosen or the application reports an older Android version; face 0
            // on a newer version keeps Unicode.
            if (isTamilTTF && (currentFontFace != 0 || readerApplication.isOlderAndroidVersion)) {
                unicodeToTsc = true;
            } else {
                unicodeToTsc = false;
            }

            try {
                // The page box is 94% of the width and the height minus 1.33 banner heights; with
                // height 1920 and a 150-pixel banner that is 1920 - 199.5 = 1720.5 pixels.
                chapterVO = reader.loadChapter(
                        currentChapterIndex,
                        mContext.getAssets(),
                        paint,
                        screenWidth * 0.94f,
                        screenHeight - adHeight * 1.33f,
                        titleFontSize,
                        headerFontSize,
                        fontSize,
                        pageHeadingFontSize,
                        lineSpacing,
                        readerApplication.getContentPath() + "/", unicodeToTsc);

            } catch (Exception e) {
                // On failure chapterVO keeps its previous value, which is null before the first
                // successful load.
                e.printStackTrace();
            }

            // onPostExecute does not read the result.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Hiding the dialog also starts the first-run tour, so the tour appears only after a
            // chapter has loaded.
            hideProgress();
            setPageToPaperView();
        }

    }

    private void refreshViews() {
        // Redraws both views after a colour change or a new page.
        paperViewLeft.invalidate();
        paperViewRight.invalidate();
    }

    private void setPage(PaperView paperView) {
        // Shows the page number 1-based, so index 0 of a 12-page chapter reads page 1 of 12;
        // currentPageIndex must lie within the loaded chapter's pages.
        paperView.setTotalPages(chapterVO.getPages().size());
        paperView.setCurrentPage(currentPageIndex + 1);
        paperView.setPageVO(chapterVO.getPages().get(currentPageIndex));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    // Adds the current page to the bookmark list stored in the preferences.
    @Override
    public void onClick(View v) {
        SharedPreferences sharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPrefs.edit();
        String favoritePagePointers = sharedPrefs.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "");
        // Bookmarks are one string: entries are separated by "~~", and fields within an entry by
        // "~" in the order section, chapter, page, mode, size, face, text, landscape. Splitting an
        // empty stored string yields one empty entry, so the count starts at 1.
        String[] pagePointers = favoritePagePointers.split("~~");

        // With ten or more entries the list is a rolling window: each entry shifts one slot left,
        // dropping the oldest, and the new entry takes the last slot, so the count stays the same.
        // For entries A to J, the result is B to J followed by the new one.
        if (pagePointers.length >= 10) {
            for (int i = 0; i < pagePointers.length - 1; i++) {
                pagePointers[i] = pagePointers[i + 1];
            }
            pagePointers[pagePointers.length - 1] = currentSectionIndex + "~" + currentChapterIndex
                    + "~" + currentPageIndex
                    + "~" + currentReadingMode
                    + "~" + currentFontSize
                    + "~" + currentFontFace
                    + "~" + getFirstTwoLinesInPageContent()
                    + "~" + isScreenLandscape;
            // Rejoins with "~~" and strips the two separator characters the loop places before the
            // first entry.
            favoritePagePointers = "";
            for (int i = 0; i < pagePointers.length; i++) {
                favoritePagePointers += "~~" + pagePointers[i];
            }
            favoritePagePointers = favoritePagePointers.substring(2);
        } else {
            // Below ten entries the new one is appended after a separator.
            favoritePagePointers += "~~" + currentSectionIndex + "~" + currentChapterIndex
                    + "~" + currentPageIndex
                    + "~" + currentReadingMode
                    + "~" + currentFontSize
                    + "~" + currentFontFace
                    + "~" + getFirstTwoLinesInPageContent()
                    + "~" + isScreenLandscape;
        }

        prefEditor.putString(AppConstants.APP_PREF_FAVORITE_PAGE, favoritePagePointers);
        prefEditor.apply();

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Bookmarks");
        alertBuilder.setMessage("The page has been added to your favorites list.");
        alertBuilder.setPositiveButton("OK", null);

        alertBuilder.create().show();

        sendFirebaseEvent("bookmark_add");
    }

    /**
     * After confirmation, writes the default chapter, page, font size, face, mode and orientation
     * synchronously with commit; the section is not written. isSettingsReset stops onPause and
     * back from overwriting these defaults with the current values until the next resume, and the
     * open page keeps its current settings.
     */
    private void resetPreferences() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Reset Page Settings");
        alertBuilder.setMessage("Do you want to reset the settings to default?");
        alertBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = sharedPrefs.edit();

                prefEditor.putInt(AppConstants.LAST_READ_CHAPTER, 1);
                prefEditor.putInt(AppConstants.LAST_READ_PAGE, 0);
                prefEditor.putInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX);
                prefEditor.putInt(AppConstants.LAST_READ_FONT_FACE, AppConstants.DEFAULT_FONT_FACE_INDEX);
                prefEditor.putInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX);
                prefEditor.putBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION);
                prefEditor.commit();
                isSettingsReset = true;

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ReaderActivity.this);
                alertBuilder.setMessage("Setting has been successfully reseted to default.");
                alertBuilder.setPositiveButton("OK", null);

                alertBuilder.create().show();
            }
        });
        alertBuilder.setNegativeButton("NO", null);

        alertBuilder.create().show();
    }

    /**
     * Concatenates the text of the page's paragraph commands until the result passes 256
     * characters, so it can exceed 256 by the last paragraph added; a page without paragraphs
     * gives an empty string.
     */
    private String getFirstTwoLinesInPageContent() {
        List<CommandVO> commands = chapterVO.getPages().get(currentPageIndex).getCommands();
        String favoritePageData = "";

        for (int i = 0; i < commands.size(); i++) {
            CommandVO command = commands.get(i);
            if (command.commandType == CommandVO.COMMAND_TYPE.PARAGRAPH) {
                favoritePageData += command.script;
                if (favoritePageData.length() > 256) {
                    break;
                }
            }
        }
        return favoritePageData;
    }

    /**
     * Created in onCreate and reused by every load.
     */
    private ProgressDialog dialog;

    /**
     * Posts the show to the UI thread; from onPreExecute, which already runs on that thread, it
     * happens right away.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An IllegalArgumentException from dismissing is ignored, so the tour check
                    // below still runs.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {

                }

                // The gestures-help flag is set before the tour starts, so the tour runs once.
                if (!readerApplication.hasShownGesturesHelp()) {
                    readerApplication.userHadShownGesturesHelp();
                    showMenuGuideScreen();
                }
            }
        });
    }

    /**
     * Sets the root background and passes the engine two colours per layout. Sepia uses 233, 216,
     * 188 behind a first colour of 89, 65, 43, and wood uses a drawable background with white for
     * both colours. It redraws only when asked, since the first call comes before any page is
     * loaded.
     */
    private void setMode(LAYOUT layout, boolean isPageRefresh) {
        switch (layout) {
            case DAY:
                findViewById(R.id.root_layout).setBackgroundColor(Color.WHITE);
                renderingEngine.setFontColor(Color.BLACK, Color.GRAY);
                break;
            case NIGHT:
                findViewById(R.id.root_layout).setBackgroundColor(Color.BLACK);
                renderingEngine.setFontColor(Color.WHITE, Color.GRAY);
                break;
            case SEPIA:
                findViewById(R.id.root_layout).setBackgroundColor(Color.argb(255, 233, 216, 188));
                renderingEngine.setFontColor(Color.argb(255, 89, 65, 43), Color.BLACK);
                break;
            case WOOD:
                findViewById(R.id.root_layout).setBackgroundResource(R.drawable.wood_layout);
                renderingEngine.setFontColor(Color.WHITE, Color.WHITE);
                break;
        }

        if (isPageRefresh) {
            refreshViews();
        }
    }

    /**
     * Empty: the activity is registered on both menu bar animators but acts on none of their
     * events.
     */
    public void onAnimationEnd(Animator animation) {
    }

    public void onAnimationRepeat(Animator animation) {
    }

    public void onAnimationStart(Animator animation) {
    }

    public void onAnimationCancel(Animator animation) {
    }

}
