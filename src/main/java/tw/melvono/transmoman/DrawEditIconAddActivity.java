/*
 * Shows a grid of sticker image files from several sources and returns the one tapped to the
 * calling activity as the "icon" extra. Four sources are lists shared from DrawEditActivity. The
 * used and favorite sources are read from used_tbl and favorite_tbl through ConnSQL, newest uptime
 * first. setInitImageAdapter binds a list to the grid and installs the tap and long-press
 * handlers, which read the tmptbl field set by onClick. Tapping records the path as recently used
 * before finishing. Long-pressing adds the path to favorites or, in the favorites view, removes
 * it.
 */
package tw.melvono.transmoman;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import tw.melvono.transmoman.db.ConnSQL;
import tw.melvono.transmoman.tools.Utils;

public class DrawEditIconAddActivity extends Activity {
    private GridView gridview;
    private List<String> paths;
    private List<String> emotpaths;
    private List<String> beetalkpaths;
    private List<String> linecamerapaths;
    private List<String> usedpaths;
    private List<String> favoritepaths;
    private String selecticon = "";
    private ImageGalleryAdapter imageAdapter;
    /**
     * Options for grid images: placeholder icons while loading, for an empty path and on failure,
     * memory and disk caching, and RGB_565 bitmaps.
     */
    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Names the table behind the list on screen, or "" for the four shared lists; it decides what
     * a long press does.
     */
    String tmptbl = "";

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.draw_edit_iconadd);
        // Built before the first adapter is set, since ImageGalleryAdapter.getView passes it to
        // every load.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon).showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        paths = DrawEditActivity.paths;
        emotpaths = DrawEditActivity.emotpaths;
        beetalkpaths = DrawEditActivity.beetalkpaths;
        linecamerapaths = DrawEditActivity.linecamerapaths;
        gridview = (GridView) findViewById(R.id.gridview);
        setInitImageAdapter(paths);
        Toast.makeText(this, R.string.msg_029, Toast.LENGTH_SHORT).show();
    }

    public void onClick(View v) {
        // Cleared first so that only the used and favorite buttons leave a table name set.
        tmptbl = "";
        switch (v.getId()) {
            case R.id.btn_line:
                setInitImageAdapter(paths);
                break;
            case R.id.btn_emo:
                setInitImageAdapter(emotpaths);
                break;
            case R.id.btn_beetalk:
                setInitImageAdapter(beetalkpaths);
                break;
            case R.id.btn_linecamera:
                setInitImageAdapter(linecamerapaths);
                break;
            case R.id.btn_used:
                tmptbl = "used_tbl";
                // Re-queried on every press, so the list reflects taps and long presses made since
                // it was last shown.
                usedpaths = ConnSQL.rawQueryDB(String.format("SELECT %s FROM %s ORDER BY %s DESC", "stickerpath", "used_tbl", "uptime"), new String[0]);
                setInitImageAdapter(usedpaths);
                break;
            case R.id.btn_favorite:
                tmptbl = "favorite_tbl";
                favoritepaths = ConnSQL.rawQueryDB(String.format("SELECT %s FROM %s ORDER BY %s DESC", "stickerpath", "favorite_tbl", "uptime"), new String[0]);
                setInitImageAdapter(favoritepaths);
                Toast.makeText(this, R.string.msg_028, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The adapter keeps the list passed in by reference. Removals through the adapter therefore
     * change that same list, which the click handlers also index by grid position.
     */
    private void setInitImageAdapter(List<String> mpaths) {
        imageAdapter = new ImageGalleryAdapter();
        imageAdapter.setPaths(mpaths);
        gridview.setAdapter(imageAdapter);
        gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                selecticon = mpaths.get(position);
                if (selecticon != "") {
                    // The used table keeps one row per path: a known path only has its uptime
                    // refreshed, and a new one is inserted.
                    boolean have = ConnSQL.QueryDB("used_tbl", new String[] {"stickerpath"}, "stickerpath".concat("=?"), new String[] {selecticon});
                    if (!have) {
                        // Rows come oldest first, so index 0 is the least recently used. At most
                        // one row is dropped per insert: with the table at Commons.USEDCOUNT rows,
                        // the oldest goes and the new row brings it back to that count.
                        List<String> count = ConnSQL.rawQueryDB(String.format("SELECT %s FROM %s ORDER BY %s ASC", "stickerpath", "used_tbl", "uptime"), new String[0]);
                        if (count.size() >= Commons.USEDCOUNT) {
                            ConnSQL.deleteDB("used_tbl", "stickerpath".concat("=?"), new String[] {count.get(0)});
                        }
                        count.clear();
                        ContentValues cv = new ContentValues();
                        cv.put("stickerpath", selecticon);
                        cv.put("uptime", Utils.getTimeNow());
                        cv.put("instime", Utils.getTimeNow());
                        ConnSQL.insertDB("used_tbl", cv);
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("uptime", Utils.getTimeNow());
                        ConnSQL.updateDB("used_tbl", cv, "stickerpath".concat("=?"), new String[] {selecticon});
                    }
                    // The caller reads this path back under "icon" and decodes it as a file.
                    Bundle bundle = new Bundle();
                    bundle.putString("icon", selecticon);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        gridview.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
                selecticon = mpaths.get(position);
                // In the favorites view a long press removes the favorite. The table row, the list
                // entry and the grid are all updated together, so positions stay aligned with the
                // list.
                if (tmptbl.equals("favorite_tbl")) {
                    ConnSQL.deleteDB("favorite_tbl", "stickerpath".concat("=?"), new String[] {selecticon});
                    imageAdapter.removeItem(position);
                    imageAdapter.updateDisplay();
                } else {
                    // Outside the favorites view a long press adds the path to favorites once;
                    // repeating it changes nothing.
                    boolean have = ConnSQL.QueryDB("favorite_tbl", new String[] {"stickerpath"}, "stickerpath".concat("=?"), new String[] {selecticon});
                    if (!have) {
                        ContentValues cv = new ContentValues();
                        cv.put("stickerpath", selecticon);
                        cv.put("uptime", Utils.getTimeNow());
                        cv.put("instime", Utils.getTimeNow());
                        ConnSQL.insertDB("favorite_tbl", cv);
                    }
                }
                // Returning true consumes the long press, so no tap is delivered after it.
                return true;
            }
        });

        LinearLayout msg = (LinearLayout) findViewById(R.id.layoutmsg);
        // An empty list swaps the grid for the layoutmsg notice.
        if (mpaths.size() == 0) {
            msg.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
        } else {
            msg.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter that builds one view per position and caches it. setPaths must be called before the
     * grid asks for a count or an item.
     */
    class ImageAdapter extends BaseAdapter {
        private Context mContext;
        List<String> mpaths;
        List<Integer> lstPosition = new ArrayList<Integer>();
        List<View> lstView = new ArrayList<View>();
        List<Integer> lstTimes = new ArrayList<Integer>();

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mpaths.size();
        }

        public Object getItem(int position) {
            return mpaths.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public void setPaths(List<String> paths) {
            this.mpaths = paths;
        }

        @SuppressWarnings("deprecation")
        public View getView(int position, View convertView, ViewGroup parent) {
            View mReturnView;
            // lstPosition and lstView are parallel lists. Once more than 75 positions are cached,
            // the oldest pair is dropped before adding, so at most 76 are kept. remove(0) uses the
            // index overload and removes the first entry, not the value 0.
            if (!lstPosition.contains(position)) {
                if (lstPosition.size() > 75) {
                    lstPosition.remove(0);
                    lstView.remove(0);
                }
                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 150));
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv.setPadding(5, 5, 5, 5);
                mReturnView = iv;
                // The view is returned empty and is filled once the background load publishes its
                // bitmap.
                new AsyncLoadImage().execute(mReturnView, mpaths.get(position));
                lstPosition.add(position);
                lstView.add(mReturnView);
            } else {
                mReturnView = lstView.get(lstPosition.indexOf(position));
            }
            return mReturnView;
        }
    }

    /**
     * Takes an ImageView and a file path, decodes the file off the UI thread, and sets the result
     * in onProgressUpdate, which runs on the UI thread.
     */
    class AsyncLoadImage extends AsyncTask<Object, Object, Void> {
        @Override
        protected Void doInBackground(Object... args) {
            try {
                ImageView iv = (ImageView) args[0];
                String url = (String) args[1];
                Bitmap bm = getBitmapByUri(url);
                publishProgress(iv, bm);
            } catch (MalformedURLException e) {
                Log.e("error", e.getMessage());
            } catch (IOException e) {
                Log.e("error", e.getMessage());
            }
            return null;
        }

        protected void onProgressUpdate(Object... args) {
            ImageView iv = (ImageView) args[0];
            iv.setImageBitmap((Bitmap) args[1]);
        }
    }


    /**
     * Treats its argument as a local file path. Any failure inside is swallowed, so the method
     * returns whatever was decoded so far, possibly null, rather than throwing.
     */
    public Bitmap getBitmapByUri(String url) throws MalformedURLException, IOException {
        Bitmap bm = null;
        try {
            InputStream is = new FileInputStream(new File(url));
            bm = BitmapFactory.decodeStream(is);
            is.close();
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = 5;
            bm = Bitmap.createScaledBitmap(bm, bm.getWidth(), bm.getHeight(), true);
        } catch (Exception e) {
        }
        return bm;
    }

    /**
     * Fetches the image over the network, waiting up to 25 s to connect and 90 s for reads; errors
     * propagate to the caller.
     */
    public Bitmap getBitmapByUrl(String url) throws MalformedURLException, IOException {
        URL aURL = new URL(url);
        URLConnection conn = aURL.openConnection();
        conn.setConnectTimeout(25000);
        conn.setReadTimeout(90000);
        Bitmap bm = BitmapFactory.decodeStream(conn.getInputStream());
        return bm;
    }

    /**
     * Adapter installed by setInitImageAdapter; loading, caching and placeholders are left to
     * ImageLoader.
     */
    class ImageGalleryAdapter extends BaseAdapter {
        List<String> mpaths = new ArrayList<String>();

        public void setPaths(List<String> paths) {
            this.mpaths = paths;
        }

        public void removeItem(int item) {
            mpaths.remove(item);
        }

        public void addItem(String item) {
            mpaths.add(item);
        }

        public void clearItem() {
            mpaths.clear();
        }

        public void updateDisplay() {
            notifyDataSetChanged();
        }

        public int getCount() {
            return mpaths.size();
        }

        public Object getItem(int position) {
            // Returns the position itself; the handlers read paths from their own list instead.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
            }
            imageLoader.displayImage("file://" + mpaths.get(position), imageView, options);

            return imageView;
        }
    }

}
