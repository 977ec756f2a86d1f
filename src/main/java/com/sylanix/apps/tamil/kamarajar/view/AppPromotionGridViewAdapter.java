/*
 * Android grid adapter that fills each cell of an app promotion grid from four parallel JSON
 * arrays read at the same position: title, download count, rating and image URL. The constructor
 * stores the arrays, takes the activity's inflater and sets up the Universal Image Loader
 * singleton that getView uses to load each cell's image.
 */
package com.sylanix.apps.tamil.kamarajar.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylanix.apps.tamil.kamarajar.R;

import org.json.JSONArray;
import org.json.JSONException;

public class AppPromotionGridViewAdapter extends BaseAdapter {

    /**
     * The four arrays are indexed together, so entry n of each describes the same app.
     */
    private final JSONArray appImageURL;
    private final JSONArray appTitles;
    private final JSONArray appRating;
    private final JSONArray appDownloads;

    private final DisplayImageOptions displayImageOptions;

    private final LayoutInflater inflater;

    public AppPromotionGridViewAdapter(Activity activity, JSONArray titles, JSONArray urls, JSONArray ratings, JSONArray downloads) {

        this.appTitles = titles;
        this.appImageURL = urls;
        this.appRating = ratings;
        this.appDownloads = downloads;

        this.inflater = activity.getLayoutInflater();

        // Initialises the process-wide ImageLoader instance. getView depends on this having run
        // before displayImage is called.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(activity).build();
        ImageLoader.getInstance().init(configuration);

        // The launcher icon stands in when a URL is empty or fails to load, and downloaded images
        // are cached on disk.
        displayImageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.mipmap.ic_launcher).showImageForEmptyUri(R.mipmap.ic_launcher).cacheOnDisk(true).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled cell is reused, so every field below is set again for the new position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_grid_view_app_promotion_adapter, null);
        }

        ImageView imgGridImage = convertView.findViewById(R.id.img_grid_image);
        ImageView imgGridRating = convertView.findViewById(R.id.img_grid_promo_rating);

        TextView txtTitle = convertView.findViewById(R.id.txt_grid_title);
        TextView txtDownloads = convertView.findViewById(R.id.txt_grid_download_count);

        try {
            txtTitle.setText(appTitles.get(position).toString());
            txtDownloads.setText(appDownloads.get(position).toString());

            // Ratings up to 3 get icon 3 and any rating above 3 gets icon 4, so a recycled view
            // never keeps the icon of its last row.
            if (Float.valueOf(appRating.get(position).toString()) <= 3) {

                imgGridRating.setImageResource(R.drawable.rate_us_icon_3);

            } else {

                imgGridRating.setImageResource(R.drawable.rate_us_icon_4);

            }

            ImageLoader.getInstance().displayImage(appImageURL.getString(position), imgGridImage, displayImageOptions);


        } catch (JSONException e) {
            // A missing or unreadable entry ends filling early, and the cell is still returned.
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // The count comes from the titles alone, so a shorter companion array raises a
        // JSONException that is caught in getView.
        return appTitles.length();
    }

    @Override
    public Object getItem(int position) {

        try {
            return appTitles.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Falls back to the integer 0 when the title cannot be read.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the stable id.
        return position;
    }
}
