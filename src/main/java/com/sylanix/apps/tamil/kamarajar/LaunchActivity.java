/*
 * Builds the launch screen in a fixed order: the asset image flag, the title, the chapter list and
 * the more-apps grid. It then switches to bookmarks or search when the intent asks for them, and
 * finally may offer the rating dialog. Every way into reading goes through openReader, which packs
 * a position and the display settings into the intent for ReaderActivity. The short overload fills
 * those settings from the shared preferences. Bookmarks and search both go through showResults,
 * and their click handlers read a list whose order matches the shown items position for position.
 */
package com.sylanix.apps.tamil.kamarajar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanix.apps.tamil.kamarajar.data.MenuData;
import com.sylanix.apps.tamil.kamarajar.data.SearchFragment;
import com.sylanix.apps.tamil.kamarajar.util.ExpandableListAdapter;
import com.sylanix.apps.tamil.kamarajar.view.AppPromotionGridViewAdapter;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the book's title, its sections and chapters, the last-read shortcut, the more-apps
 * grid, and, when ReaderActivity asks for them, the bookmarks (SHOW_BOOKMARK) or the title search
 * (SHOW_SEARCH).
 */
public class LaunchActivity extends AppCompatActivity {

    private ReaderApplication readerApplication;
    private MenuData menuData;
    private SharedPreferences sharedPrefs;
    private ListView resultsListView;
    /**
     * Raw bookmark records kept in the same order as the page texts shown, so a clicked position
     * picks its record.
     */
    private List<String> bookmarks = new ArrayList<>();
    /**
     * Parallel to the titles shown by search, and rebuilt on every query.
     */
    private List<SearchFragment> searchResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launch);
        readerApplication = (ReaderApplication) getApplication();
        sharedPrefs = getSharedPreferences(AppConstants.APP_PREF_KEY, MODE_PRIVATE);
        menuData = new MenuData();

        initializeContentPath();
        setAppTitle();
        setChaptersList();
        setAppPromotionGrid();

        // Must be found before showBookmarks or showSearch runs, because showResults uses it.
        resultsListView = findViewById(R.id.list_results);
        // When both extras are set, bookmarks win and search is not shown.
        if (getIntent().getBooleanExtra("SHOW_BOOKMARK", false)) {
            showBookmarks();
        } else if (getIntent().getBooleanExtra("SHOW_SEARCH", false)) {
            showSearch();
        }

        // The first launch only records itself, so the rating dialog can appear from a later
        // launch onward.
        if (!readerApplication.hasAppOpenedOnce()) {
            readerApplication.markAppOpenedOnce();
        } else if (readerApplication.canRatingNowShown()) {
            showRatingDialog();
        }
    }

    /**
     * The book's images are read from the assets' images folder; the reader draws them only when
     * that folder holds files.
     */
    private void initializeContentPath() {
        readerApplication.setContentPath("images");
        try {
            // list throws IOException when the folder cannot be read, so both an empty folder and
            // a failure leave images off.
            readerApplication.setImgsExist(getAssets().list("images").length > 0);
        } catch (Exception e) {
            readerApplication.setImgsExist(false);
        }
    }

    private void setAppTitle() {
        TextView txtAppTitle = findViewById(R.id.txt_app_title);
        String fontFaceName = readerApplication.getFontFaceName();
        // With no font face, the title keeps the default typeface and asks MenuData for the
        // non-TTF form of the title.
        if (fontFaceName != null) {
            txtAppTitle.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.font_face_url) + fontFaceName + ".ttf"));
            txtAppTitle.setText(menuData.getAppTitle(true));
        } else {
            txtAppTitle.setText(menuData.getAppTitle(false));
        }
    }

    private void setChaptersList() {
        ExpandableListView chaptersListView = findViewById(R.id.exp_list_view);
        // A null typeface with applyTTFFont false makes the adapter use Typeface.DEFAULT. Without
        // saved progress, section 1 chapter 1 is highlighted.
        chaptersListView.setAdapter(new ExpandableListAdapter(this,
                menuData.getMenuTitles(),
                menuData.getSubmenuTitles(),
                null,
                false,
                sharedPrefs.getInt(AppConstants.LAST_READ_SECTION, 1),
                sharedPrefs.getInt(AppConstants.LAST_READ_CHAPTER, 1)));
        chaptersListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // List positions are 0-based and the reader takes 1-based numbers, so group 0
                // child 2 opens section 1 chapter 3 at page 0.
                openReader(groupPosition + 1, childPosition + 1, 0);
                return true;
            }
        });
    }

    public void onContinueReadingClick(View view) {
        // On a first run the saved values are missing, so this opens section 1, chapter 1, page 0.
        openReader(sharedPrefs.getInt(AppConstants.LAST_READ_SECTION, 1),
                sharedPrefs.getInt(AppConstants.LAST_READ_CHAPTER, 1),
                sharedPrefs.getInt(AppConstants.LAST_READ_PAGE, 0));
    }

    private void openReader(int section, int chapter, int page) {
        // Display settings come from the preferences, except the font face, which the application
        // holds.
        openReader(section, chapter, page,
                sharedPrefs.getInt(AppConstants.LAST_READ_LAYOUT, AppConstants.DEFAULT_READ_MODE_INDEX),
                sharedPrefs.getInt(AppConstants.LAST_READ_FONT_SIZE, AppConstants.DEFAULT_FONT_SIZE_INDEX),
                readerApplication.getFontFaceIndex(),
                sharedPrefs.getBoolean(AppConstants.LAST_READ_ORIENTATION, AppConstants.DEFAULT_SCREEN_ORIENTAION));
    }

    private void openReader(int section, int chapter, int page, int readingMode, int fontSize,
                            int fontFace, boolean isScreenLandscape) {
        Intent intent = new Intent(this, ReaderActivity.class);
        intent.putExtra("currentSection", section);
        // The submenu map is keyed by 0-based section, so section 2 reads key 1 and sends its
        // chapter count.
        intent.putExtra("totalChapters", menuData.getSubmenuTitles().get(section - 1).size());
        intent.putExtra("currentChapter", chapter);
        intent.putExtra("currentPageIndex", page);
        intent.putExtra("readingMode", readingMode);
        intent.putExtra("fontSize", fontSize);
        intent.putExtra("fontFace", fontFace);
        intent.putExtra("screenOrientation", isScreenLandscape);
        startActivity(intent);
    }

    /**
     * Each record is written by ReaderActivity.onClick(View) as section~chapter~page~mode~size~
     * face~page text~landscape, the records joined by "~~".
     */
    private void showBookmarks() {
        List<String> pageTexts = new ArrayList<>();
        // With no bookmarks, the empty default splits into one empty record, which the length
        // check skips.
        for (String record : sharedPrefs.getString(AppConstants.APP_PREF_FAVORITE_PAGE, "").split("~~")) {
            if (record.length() > 0) {
                bookmarks.add(record);
                // Field 6 of a record is the page text that the list shows.
                pageTexts.add(record.split("~")[6]);
            }
        }
        showResults(pageTexts, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record is split again at click time, and field 7 is the landscape flag;
                // parseBoolean gives false for any text but "true".
                String[] fields = bookmarks.get(position).split("~");
                openReader(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]),
                        Integer.parseInt(fields[2]), Integer.parseInt(fields[3]),
                        Integer.parseInt(fields[4]), Integer.parseInt(fields[5]),
                        Boolean.parseBoolean(fields[7]));
            }
        });
    }

    private void showSearch() {
        EditText editSearch = findViewById(R.id.edit_search);
        editSearch.setVisibility(View.VISIBLE);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit runs a fresh search on the trimmed text.
                search(s.toString().trim());
            }
        });
        editSearch.requestFocus();
    }

    /** A chapter is listed when its own title or its section's title holds the query. */
    private void search(String query) {
        // Cleared first so that positions match the list about to be shown.
        searchResults.clear();
        List<String> titles = new ArrayList<>();
        List<String> sectionTitles = menuData.getMenuTitles();
        // An empty query skips the loop and shows an empty list. A match on a section title lists
        // every chapter of that section.
        for (int i = 0; query.length() > 0 && i < sectionTitles.size(); i++) {
            List<String> chapterTitles = menuData.getSubmenuTitles().get(i);
            for (int j = 0; j < chapterTitles.size(); j++) {
                if (sectionTitles.get(i).contains(query) || chapterTitles.get(j).contains(query)) {
                    // Indexes are stored 1-based, ready for openReader.
                    searchResults.add(new SearchFragment(sectionTitles.get(i), chapterTitles.get(j), i + 1, j + 1));
                    titles.add(sectionTitles.get(i) + " - " + chapterTitles.get(j));
                }
            }
        }
        showResults(titles, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchFragment result = searchResults.get(position);
                // A search result always opens its chapter from page 0.
                openReader(result.sectionIndex, result.chapterIndex, 0);
            }
        });
    }

    /**
     * Hides the chapter tree. Each call replaces both the adapter and the click listener, so the
     * latest search decides what a click opens.
     */
    private void showResults(List<String> items, AdapterView.OnItemClickListener listener) {
        findViewById(R.id.exp_list_view).setVisibility(View.GONE);
        resultsListView.setVisibility(View.VISIBLE);
        resultsListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        resultsListView.setOnItemClickListener(listener);
    }

    private void setAppPromotionGrid() {
        try {
            InputStream inputStream = getAssets().open(AppConstants.APP_PROMOTION_DATA);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // The asset holds four arrays, titles, urls, ratings and downloads, read by matching
            // index. On any failure the error is logged and the grid stays empty.
            JSONObject promotionData = new JSONObject(new String(buffer, "UTF-8"));
            ((GridView) findViewById(R.id.grid_more_apps)).setAdapter(new AppPromotionGridViewAdapter(this,
                    promotionData.getJSONArray("titles"),
                    promotionData.getJSONArray("urls"),
                    promotionData.getJSONArray("ratings"),
                    promotionData.getJSONArray("downloads")));
        } catch (Exception e) {
            Log.e("SYLANIX READER V4", "ERROR", e);
        }
    }

    private void showRatingDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Rate the app");
        alertBuilder.setMessage("If you enjoy reading this book, would you rate it in the store?");
        alertBuilder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The answer is recorded before the store is opened.
                readerApplication.setUserRated();
                Intent intentRating = new Intent(Intent.ACTION_VIEW);
                intentRating.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intentRating);
            }
        });
        alertBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                readerApplication.setUserDenied();
            }
        });
        // A null listener only dismisses the dialog and records no answer.
        alertBuilder.setNeutralButton("Later", null);
        alertBuilder.create().show();
    }
}
