/*
 * Drives LaunchActivity through Robolectric as the launcher would start it, then reads what it
 * shows and the Intents it starts. setUp keeps the application and its preference file, so a test
 * can seed saved settings before launch() builds the activity and read them afterwards. The tests
 * cover the title and the chapter list, and opening a chapter or the last read page in
 * ReaderActivity with the extras it needs. They also cover the TSCII title, the more-apps grid and
 * how the rating prompt counts starts.
 */
package com.sylanix.apps.tamil.kamarajar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sylanix.apps.reader.utils.UnicodeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launch screen's jobs, run through LaunchActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private ReaderApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = (ReaderApplication) RuntimeEnvironment.getApplication();
        // This is the preference file the app reads under AppConstants.APP_PREF_KEY, so values
        // written here before launch() are what the activity sees when it is created.
        prefs = app.getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
    }

    private LaunchActivity launch() {
        // setup() takes the activity from creation through resume and makes it visible, so its
        // views exist and any dialog shown at launch is already open.
        return Robolectric.buildActivity(LaunchActivity.class, new Intent(app, LaunchActivity.class)).setup().get();
    }

    @Test
    public void showsTheBookAndOpensAChapterWithTheSavedSettings() {
        // Font size 3 and the orientation flag are seeded so the test can check that the chapter
        // Intent carries them through.
        prefs.edit().putInt(AppConstants.LAST_READ_FONT_SIZE, 3).putBoolean(AppConstants.LAST_READ_ORIENTATION, true).apply();
        LaunchActivity launch = launch();
        assertEquals("கல்வி தந்தை காமராஜர்", ((TextView) launch.findViewById(R.id.txt_app_title)).getText().toString());
        assertTrue(app.hasAppOpenedOnce());
        assertEquals("images", app.getContentPath());
        assertTrue(app.isImgsExist());

        ExpandableListView chapters = launch.findViewById(R.id.exp_list_view);
        assertEquals(5, chapters.getExpandableListAdapter().getGroupCount());
        assertEquals("தொழிற் சாதனைகள்", chapters.getExpandableListAdapter().getChild(1, 1));
        chapters.expandGroup(1);
        // Expanding group 1 first puts its children into the flattened list, so the packed
        // position of child 1 maps to a row that can be clicked.
        chapters.performItemClick(null, chapters.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        Intent reader = shadowOf(launch).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        // Group 1, child 1 comes out as section 2, chapter 2, because the extras count from one
        // while the list positions count from zero.
        assertEquals(2, reader.getIntExtra("currentSection", 0));
        assertEquals(2, reader.getIntExtra("currentChapter", 0));
        assertEquals(0, reader.getIntExtra("currentPageIndex", -1));
        assertEquals(4, reader.getIntExtra("totalChapters", 0));
        assertEquals(3, reader.getIntExtra("fontSize", 0));
        // No reading mode or face was saved, so the AppConstants defaults are expected.
        assertEquals(AppConstants.DEFAULT_READ_MODE_INDEX, reader.getIntExtra("readingMode", -1));
        assertEquals(AppConstants.DEFAULT_FONT_FACE_INDEX, reader.getIntExtra("fontFace", -1));
        assertTrue(reader.getBooleanExtra("screenOrientation", false));
    }

    @Test
    public void continueOpensTheLastReadPage() {
        // Section 4, chapter 2, page 1 are seeded as the last read position, and the continue
        // button must pass them on unchanged.
        prefs.edit().putInt(AppConstants.LAST_READ_SECTION, 4).putInt(AppConstants.LAST_READ_CHAPTER, 2)
                .putInt(AppConstants.LAST_READ_PAGE, 1).apply();
        LaunchActivity launch = launch();
        launch.findViewById(R.id.btn_continue_reading).performClick();
        Intent reader = shadowOf(launch).getNextStartedActivity();
        assertEquals(4, reader.getIntExtra("currentSection", 0));
        assertEquals(2, reader.getIntExtra("currentChapter", 0));
        assertEquals(1, reader.getIntExtra("currentPageIndex", 0));
        assertEquals(2, reader.getIntExtra("totalChapters", 0));
    }

    @Test
    public void titleIsConvertedForATsciiFace() {
        // Face index 4 is set on the application before launch. The title is therefore checked
        // against unicode2tsc of the same text, and its typeface must not be the default.
        app.setFontFace(4);
        TextView title = launch().findViewById(R.id.txt_app_title);
        assertEquals(UnicodeUtil.unicode2tsc("கல்வி தந்தை காமராஜர்"), title.getText().toString());
        assertNotEquals(Typeface.DEFAULT, title.getTypeface());
    }

    @Test
    public void moreAppsGridShowsEachAppsRatingIcon() {
        GridView grid = launch().findViewById(R.id.grid_more_apps);
        ListAdapter apps = grid.getAdapter();
        assertEquals(3, apps.getCount());
        View row = apps.getView(0, null, grid);
        assertEquals("Sample Reader", ((TextView) row.findViewById(R.id.txt_grid_title)).getText().toString());
        // rating is taken from row 0 and checked again after getView reuses that same row for
        // entry 2, so an icon left over from row 0 would fail the second assert.
        ImageView rating = row.findViewById(R.id.img_grid_promo_rating);
        assertEquals(R.drawable.rate_us_icon_3, shadowOf(rating.getDrawable()).getCreatedFromResId());
        apps.getView(2, row, grid); // rated 4.5, in the recycled row
        assertEquals(R.drawable.rate_us_icon_4, shadowOf(rating.getDrawable()).getCreatedFromResId());
    }

    private AlertDialog ratingPromptOnLaterStart() {
        // Clears Robolectric's record of dialogs, so a null latest dialog afterwards means this
        // launch showed no prompt.
        ShadowAlertDialog.reset();
        launch();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratingPromptComesOnEveryThirdLaterStartUntilAnswered() {
        assertNull(ratingPromptOnLaterStart()); // first start: only marked as opened
        assertNull(ratingPromptOnLaterStart()); // a new version resets the count
        assertNull(ratingPromptOnLaterStart());
        // The prompt first appears on the fourth launch in this test.
        AlertDialog prompt = ratingPromptOnLaterStart();
        assertEquals("Rate the app", shadowOf(prompt).getTitle());
        // The negative button records the refusal, which the three later launches show by never
        // prompting. Idling the main looper lets the click's work finish before those launches
        // read the preferences.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            assertNull(ratingPromptOnLaterStart());
        }

        // Clearing the refusal and setting the open count to 2 makes the next launch prompt.
        // Pressing rate must then open the store page for this package and stop further prompts.
        prefs.edit().putBoolean("RATEUS_HAS_USER_DENIED", false).putInt("RATEUS_TOTAL_TIMES_OPENED", 2).apply();
        LaunchActivity launch = launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(launch).getNextStartedActivity().getDataString());
        assertFalse(app.canRatingNowShown());
    }
}
