/*
 * Drives ReaderActivity through Robolectric the way LaunchActivity opens it, with the chapter
 * loader's AsyncTasks held in a paused executor until a test runs them. open and start build the
 * activity from an Intent. load runs the queued tasks and then idles the main looper so their
 * results reach the page views. touch, click and select all end with load, so any chapter load a
 * gesture starts has finished before the asserts. The tests cover the opening position, page turns
 * across chapters and sections, the tour and menu bar, the drawer, reading tools, rotation,
 * bookmarks, search, the drawer buttons and saving state on pause.
 */
package com.sylanix.apps.tamil.kamarajar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.sylanix.apps.reader.data.CommandVO;
import com.sylanix.apps.reader.utils.UnicodeUtil;
import com.sylanix.apps.reader.view.PaperView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The reader screen's jobs, run through ReaderActivity as the app builds it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    /**
     * Holds every AsyncTask the activity starts until load() runs it, so each test decides when a
     * chapter finishes loading.
     */
    private PausedExecutorService loader;
    private ReaderApplication app;
    private ActivityController<ReaderActivity> controller;
    private ReaderActivity activity;

    @Before
    public void setUp() {
        loader = new PausedExecutorService();
        // Routes AsyncTasks to loader for this test, which is why setup() alone does not produce a
        // laid-out page.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        app = (ReaderApplication) RuntimeEnvironment.getApplication();
        // Sets the content path and image flag directly to the values the launch screen sets,
        // since the reader is built here without going through LaunchActivity.
        app.setContentPath("images");
        app.setImgsExist(true);
    }

    /**
     * Lets the menu bar's animations end: the animation library keeps running animations in
     * static lists, which would stall the next test's animations.
     */
    @After
    public void endAnimations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens the reader as LaunchActivity does and runs its chapter loader. */
    private void open(int section, int chapter, int page) {
        start(new Intent(app, ReaderActivity.class)
                .putExtra("currentSection", section).putExtra("currentChapter", chapter)
                .putExtra("currentPageIndex", page).putExtra("readingMode", 0)
                .putExtra("totalChapters", 2));
    }

    private void start(Intent intent) {
        // setup() takes the activity through resume, but the chapter load it starts waits in
        // loader until load() runs it.
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        activity = controller.get();
        load();
    }

    private void load() {
        // Runs the queued background work first and then idles the main looper, so the steps the
        // tasks posted to the main thread run with their results in hand.
        loader.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PaperView shown() {
        // The ViewAnimator holds the page views, and the one on display is the page being read.
        return (PaperView) ((ViewAnimator) activity.findViewById(R.id.bookPageAnimator)).getCurrentView();
    }

    /** The page's first line: the chapter title on the first page, the page heading after it. */
    private String firstLine() {
        return shown().getPageVO().getCommands().get(0).script;
    }

    /**
     * Sends a down and an up 50 ms apart at height 200. An up far from the down is a swipe, and
     * one close to it is a tap whose effect depends on which half was touched, as the pairs 250→50
     * and 250→230 below show.
     */
    private void touch(float downX, float upX) {
        View pages = activity.findViewById(R.id.bookPageAnimator);
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 200, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, 200, 0));
        load();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        load();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(AppConstants.APP_PREF_KEY, Context.MODE_PRIVATE);
    }

    @Test
    public void opensAtTheIntentsSectionChapterAndPage() {
        open(1, 1, 0);
        assertEquals("முன்னுரை", firstLine());
        // Page index 0 shows as page 1, because getCurrentPage counts from one, and open(2, 1, 1)
        // below shows page 2.
        assertEquals(1, shown().getCurrentPage());
        assertTrue(shown().getTotalPages() > 2);

        open(2, 1, 1);
        assertEquals(2, shown().getCurrentPage());
        // Past a chapter's first page, the first command is a page heading instead of the chapter
        // title.
        assertEquals(CommandVO.COMMAND_TYPE.CHAPTER_PAGE_HEADING, shown().getPageVO().getCommands().get(0).commandType);
        assertEquals("கல்விச் சாதனைகள்", firstLine());
        // the ad banner sits below the pages
        assertEquals(activity.findViewById(R.id.ad_banner_page).getTop(),
                activity.findViewById(R.id.bookPageAnimator).getBottom());
    }

    @Test
    public void tsciiFaceConvertsTheChapterAndTheDrawerTitles() {
        // Only the face extra is given, yet the first line is the same chapter title that open(1,
        // 1, 0) shows, converted for the face. Face index 1 has the name mylai.
        start(new Intent(app, ReaderActivity.class).putExtra("fontFace", 1));
        assertEquals("mylai", app.getFontFaceName());
        assertEquals(UnicodeUtil.unicode2tsc("முன்னுரை"), firstLine());
        ExpandableListView chapters = activity.findViewById(R.id.exp_list_view);
        // The drawer's group titles are converted too, not only the page text.
        assertEquals(UnicodeUtil.unicode2tsc("குமாரசாமி காமராஜர்"), chapters.getExpandableListAdapter().getGroup(0));
    }

    @Test
    public void swipesAndTapsTurnPagesAcrossChaptersAndSections() {
        open(1, 1, 0);
        touch(250, 50); // swipe left
        assertEquals(2, shown().getCurrentPage());
        touch(250, 230); // tap on the right half
        assertEquals(3, shown().getCurrentPage());
        touch(50, 70); // tap on the left half
        assertEquals(2, shown().getCurrentPage());
        // One swipe right from page 2 reaches page 1, and the second finds no earlier page, so
        // only the toast appears.
        touch(50, 250); // swipe right
        touch(50, 250);
        assertEquals("You are at beginning of the book", ShadowToast.getTextOfLatestToast());

        open(1, 2, 0);
        // Turning back from chapter 2's first page loads chapter 1 and lands on its last page, not
        // its first.
        touch(50, 250); // back into chapter 1, at its last page
        assertEquals(shown().getTotalPages(), shown().getCurrentPage());
        assertEquals("முன்னுரை", firstLine());

        open(1, 2, 0);
        // pages is read once before the loop because shown() changes as pages turn. That many
        // swipes go past chapter 2's last page into the next section.
        for (int i = 0, pages = shown().getTotalPages(); i < pages; i++) {
            touch(250, 50);
        }
        assertEquals("கல்விச் சாதனைகள்", firstLine()); // section 2, chapter 1
        // One swipe back from section 2's first page returns to the last page of section 1,
        // chapter 2, whose first line is that page heading.
        touch(50, 250);
        assertEquals("வாழ்க்கை வரலாறு", firstLine());

        open(5, 1, 0);
        for (int i = 0, pages = shown().getTotalPages(); i < pages; i++) {
            touch(250, 50);
        }
        // Swiping through all of section 5, chapter 1's pages ends with the end-of-book toast.
        assertEquals("You are at end of the book", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tourRunsAfterTheFirstLoadThenATapTogglesTheMenu() {
        open(1, 1, 0);
        // The first completed load starts the tour, and its first dialog guides to the menu.
        AlertDialog menuGuide = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Change font size, font style, theme, brightness here.",
                ((TextView) menuGuide.findViewById(R.id.txt_tour_dialog)).getText().toString());
        // Cancelling a guide and idling the looper brings up the next one. After both, a
        // MenuHelpDialog is showing and the gestures help is marked as shown.
        menuGuide.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog drawerGuide = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(menuGuide, drawerGuide);
        drawerGuide.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MenuHelpDialog);
        assertTrue(app.hasShownGesturesHelp());

        View menuBar = activity.findViewById(R.id.menuBar);
        // After a second of animation the menu bar sits hidden, one bar height above its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-menuBar.getHeight(), menuBar.getTranslationY(), 0.1f);
        // A touch at 150 with no movement toggles the menu bar: the first shows it at 0, and the
        // second hides it again.
        touch(150, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, menuBar.getTranslationY(), 0.1f);
        touch(150, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(-menuBar.getHeight(), menuBar.getTranslationY(), 0.1f);
    }

    @Test
    public void drawerListsChaptersAndLoadsTheClickedOne() {
        open(1, 1, 0);
        ExpandableListView chapters = activity.findViewById(R.id.exp_list_view);
        assertEquals(View.GONE, chapters.getVisibility());
        click(R.id.btn_menu_navigation_drawer);
        assertEquals(View.VISIBLE, chapters.getVisibility());
        // Opening the drawer while the reader is in section 1 expands group 0.
        assertTrue(chapters.isGroupExpanded(0));

        chapters.expandGroup(1);
        // Expanding group 1 collapses group 0.
        assertFalse(chapters.isGroupExpanded(0));
        chapters.performItemClick(null, chapters.getFlatListPosition(
                ExpandableListView.getPackedPositionForChild(1, 2)), 0);
        // The click only queues the chapter load, so load() must run before the page is checked.
        // The drawer also hides again.
        load();
        assertEquals("அரசியல் சாதனைகள்", firstLine());
        assertEquals(View.GONE, chapters.getVisibility());

        // The loaded chapter's row must get a different text colour from another row in the same
        // group.
        TextView current = (TextView) chapters.getExpandableListAdapter().getChildView(1, 2, false, null, chapters);
        TextView other = (TextView) chapters.getExpandableListAdapter().getChildView(1, 1, false, null, chapters);
        assertNotEquals(other.getCurrentTextColor(), current.getCurrentTextColor());
    }

    private void select(Dialog tools, int spinnerId, int position) {
        ((Spinner) tools.findViewById(spinnerId)).setSelection(position);
        // The spinner's selection work runs on the main looper, so the looper is idled before load
        // runs any layout it queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        load();
    }

    @Test
    public void readingToolsChangeModeFaceAndSize() {
        open(1, 1, 1);
        activity.findViewById(R.id.btn_menu_reading_tools).performClick();
        Dialog tools = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog is laid out
        load();
        assertEquals(2, shown().getCurrentPage()); // opening the tools keeps the page
        View root = activity.findViewById(R.id.root_layout);

        select(tools, R.id.spinner_mode, 1);
        // Modes 1 to 3 set the root background to black, then a beige colour, then the wood
        // drawable.
        assertEquals(Color.BLACK, ((ColorDrawable) root.getBackground()).getColor());
        select(tools, R.id.spinner_mode, 2);
        assertEquals(Color.argb(255, 233, 216, 188), ((ColorDrawable) root.getBackground()).getColor());
        select(tools, R.id.spinner_mode, 3);
        assertEquals(R.drawable.wood_layout, shadowOf(root.getBackground()).getCreatedFromResId());

        int pages = shown().getTotalPages();
        // Font size 4 spreads the chapter over more pages and logs a font_xlarge_page analytics
        // event, which is found in the log under the FirebaseAnalytics tag.
        select(tools, R.id.spinner_font_size, 4);
        assertTrue(shown().getTotalPages() > pages);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("font_xlarge_page"));

        SeekBar brightness = tools.findViewById(R.id.bar_dialog_menu_brightness);
        // The listener is called directly, as a drag would call it. Progress 51 becomes window
        // brightness 0.2, which is 51/255.
        shadowOf(brightness).getOnSeekBarChangeListener().onProgressChanged(brightness, 51, true);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Face 2 has the name comic and is also converted, so the chapter's first line is compared
        // in TSCII.
        select(tools, R.id.spinner_font_face, 2);
        assertEquals("comic", app.getFontFaceName());
        assertEquals(UnicodeUtil.unicode2tsc("முன்னுரை"), firstLine());
    }

    @Test
    public void rotateTogglesOrientationAndLaysTheChapterOutAgain() {
        // Starting with screenOrientation true lays the chapter out for landscape. Its third
        // command differs from the portrait one, which is how the asserts tell the two layouts
        // apart.
        start(new Intent(app, ReaderActivity.class).putExtra("screenOrientation", true));
        String landscapeLine = shown().getPageVO().getCommands().get(2).script;
        open(1, 1, 0);
        String portraitLine = shown().getPageVO().getCommands().get(2).script;
        assertNotEquals(portraitLine, landscapeLine);
        click(R.id.btn_menu_rotate); // the display turns after the chapter is laid out again
        // After the first press, the landscape line is shown even though the configuration is
        // still portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(landscapeLine, shown().getPageVO().getCommands().get(2).script);
        // Switches Robolectric's configuration to landscape, so the next press turns back to
        // portrait and restores the portrait line.
        RuntimeEnvironment.setQualifiers("+land");
        click(R.id.btn_menu_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(portraitLine, shown().getPageVO().getCommands().get(2).script);
    }

    @Test
    public void bookmarksKeepTheLastTen() {
        open(1, 1, 0);
        for (int i = 0; i < 11; i++) {
            // Eleven bookmarks are added, one per page, with a swipe before each one except the
            // first.
            if (i > 0) {
                touch(250, 50);
            }
            click(R.id.btn_menu_bookmark);
        }
        // All bookmarks sit in one preference string, with records split by "~~" and fields by
        // "~". After eleven adds only ten remain, and the swipes cross into chapter 2, so the last
        // record starts 1~2~.
        String[] records = prefs().getString(AppConstants.APP_PREF_FAVORITE_PAGE, "").split("~~");
        assertEquals(10, records.length);
        assertTrue(records[0].startsWith("1~1~1~"));
        assertTrue(records[9].startsWith("1~2~"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("bookmark_add"));

        // The bookmark list is a LaunchActivity built from the drawer button's Intent. Clicking
        // its first row starts the reader on page 2 of the first chapter.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class,
                navigate(R.id.btn_menu_navigation_bookmark)).setup().get();
        ListView list = launch.findViewById(R.id.list_results);
        assertEquals(10, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        start(shadowOf(launch).getNextStartedActivity());
        assertEquals(2, shown().getCurrentPage());
        assertEquals("முன்னுரை", firstLine());
    }

    @Test
    public void searchFromTheMenuOpensAFoundChapter() {
        open(1, 1, 0);
        click(R.id.btn_menu_search);
        Intent search = shadowOf(activity).getNextStartedActivity();
        // The search Intent carries FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, search.getFlags());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, search).setup().get();
        ((EditText) launch.findViewById(R.id.edit_search)).setText("அரசியல்");
        ListView results = launch.findViewById(R.id.list_results);
        // Setting the text filters the results to three, and row 2 opens the chapter titled
        // அரசியல் குரு.
        assertEquals(3, results.getAdapter().getCount());
        results.performItemClick(null, 2, 0);
        start(shadowOf(launch).getNextStartedActivity());
        assertEquals("அரசியல் குரு", firstLine());
    }

    /** The drawer's header and footer buttons, as its list holds them. */
    private View navigationButton(int id) {
        // The buttons sit in the list's first or last row, so the first row is searched first and
        // the last row after it.
        ListAdapter items = ((ExpandableListView) activity.findViewById(R.id.exp_list_view)).getAdapter();
        View button = items.getView(0, null, null).findViewById(id);
        return button != null ? button : items.getView(items.getCount() - 1, null, null).findViewById(id);
    }

    private Intent navigate(int id) {
        navigationButton(id).performClick();
        // Returns the Intent the button's click started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerButtonsOpenTheirScreensAndDialogs() {
        open(2, 1, 0);
        Intent home = navigate(R.id.btn_menu_navigation_home);
        assertEquals(LaunchActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertEquals("feedback@mail.example", navigate(R.id.btn_menu_navigation_mail).getData().getSchemeSpecificPart());
        assertEquals("https://www.facebook.com/examplepage", navigate(R.id.btn_menu_navigation_facebook).getDataString());
        assertEquals("market://search?q=pub:Example+Publisher", navigate(R.id.btn_menu_navigation_more_apps).getDataString());
        assertEquals("market://details?id=" + app.getPackageName(), navigate(R.id.btn_menu_navigation_rate).getDataString());

        navigationButton(R.id.btn_menu_help).performClick();
        assertEquals("Please help me to improve!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Font size 4 and layout 3 are seeded so that the reset visibly sets them back to 2 and 1.
        prefs().edit().putInt(AppConstants.LAST_READ_FONT_SIZE, 4).putInt(AppConstants.LAST_READ_LAYOUT, 3).apply();
        navigationButton(R.id.btn_menu_reset_setting).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause(); // leaving the reader keeps the reset
        assertEquals(2, prefs().getInt(AppConstants.LAST_READ_FONT_SIZE, -1));
        assertEquals(1, prefs().getInt(AppConstants.LAST_READ_LAYOUT, -1));
        assertEquals("Setting has been successfully reseted to default.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        controller.resume().pause(); // once resumed, leaving saves the reading state again
        // Once resumed, pausing saves the reader's current layout, 0, over the reset's value of 1.
        assertEquals(0, prefs().getInt(AppConstants.LAST_READ_LAYOUT, -1));
    }

    @Test
    public void pauseSavesTheReadingStateAndLastReadRestoresIt() {
        open(1, 1, 0);
        touch(250, 50);
        touch(250, 50);
        controller.pause();
        // Two swipes from page index 0 save index 2, and the last-read button reopens it as
        // one-based page 3.
        assertEquals(2, prefs().getInt(AppConstants.LAST_READ_PAGE, -1));
        start(navigate(R.id.btn_menu_navigation_last_read));
        assertEquals(3, shown().getCurrentPage());
        assertEquals("முன்னுரை", firstLine());
    }
}
