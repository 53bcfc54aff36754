/*
 * Lets the user browse one theme's wallpapers in a gallery, preview one large and apply it as the
 * system wallpaper. onCreate reads the theme package name and a file-theme flag from the intent;
 * for an installed package it builds a package context and lists drawable names, otherwise it
 * lists file paths under the theme download folder. Two paired lists feed the gallery adapter,
 * which decodes downsampled thumbnails. Each selection starts a WallpaperLoader that decodes the
 * preview off the main thread, and the set button applies the full image and finishes. The
 * adapter, loader and selectWallpaper each repeat the same isFileTheme/foreignContext test to
 * decide whether a name is a path or a resource name.
 */
package com.mo.android.livehome.themebox;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.factory.ScreenFactory;
import com.mo.android.livehome.themebox.util.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Wallpaper extends Activity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    private Gallery mGallery;

    private boolean mIsWallpaperSet;

    /**
     * Paired with mImageNames: an entry is only added to both lists together, so index k in one
     * always matches index k in the other and both have the same size.
     */
    private List<String> mThumbNames = new ArrayList<String>();

    private List<String> mImageNames = new ArrayList<String>();

    /**
     * Loader decoding the current preview; set to null once its result is shown, so a later
     * selection only cancels one still running.
     */
    private WallpaperLoader mLoader;

    private boolean isFileTheme;
    private String themePkgName;
    /**
     * Stays null for file themes, for a missing name, for the name "0", or when the package cannot
     * be found, and then the file branch is used everywhere.
     */
    private Context foreignContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared by both getScaleBitmap overloads and must exist before the adapter draws; each
        // call overwrites its inSampleSize.
        thumbOptions = new BitmapFactory.Options();
        thumbOptions.inDither = false;
        thumbOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        themePkgName = getIntent().getStringExtra("themePkgName");
        isFileTheme = getIntent().getBooleanExtra("isFileTheme", false);

        if (!isFileTheme && themePkgName != null && !themePkgName.equals("0")) {
            try {
                // On NameNotFoundException foreignContext stays null and the code below falls back
                // to the file folder.
                foreignContext = createPackageContext(themePkgName,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.wallpaper_chooser);
        // Example: a package name "abc" gives THEME_DOWNLOAD_PATH + "abc/drawable/"; the path is
        // built even when the package branch is taken below.
        String filedir =
                SystemConst.THEME_DOWNLOAD_PATH + themePkgName + "/drawable/";
        if (isFileTheme || foreignContext == null) {
            String thumbName = "wallpaper_small";
            String imageName = "wallpaper";

            boolean t = FileUtils.isExist(filedir + thumbName);
            boolean i = FileUtils.isExist(filedir + imageName);

            // A wallpaper is listed only when both its thumbnail and full image exist; the
            // unnumbered pair comes first, then indices 0 to 9, so at most 11 entries.
            if (t && i) {
                mThumbNames.add(filedir + thumbName);
                mImageNames.add(filedir + imageName);
            }

            // Example: index 3 checks "wallpaper3_small" and "wallpaper3"; a gap in the numbering
            // just skips that index.
            for (int index = 0; index < 10; index++) {

                thumbName = "wallpaper" + index + "_small";
                imageName = "wallpaper" + index;

                t = FileUtils.isExist(filedir + thumbName);
                i = FileUtils.isExist(filedir + imageName);
                if (t && i) {
                    mThumbNames.add(filedir + thumbName);
                    mImageNames.add(filedir + imageName);
                }
            }

        } else {
            String thumbName = "wallpaper_small";
            String imageName = "wallpaper";

            // getIdentifier returns 0 when a name is not found; the names, not the ids, are stored
            // and resolved again when used.
            int t = foreignContext.getResources().getIdentifier(thumbName, "drawable", themePkgName);
            int i = foreignContext.getResources().getIdentifier(imageName, "drawable", themePkgName);
            if (t != 0 && i != 0) {
                mThumbNames.add(thumbName);
                mImageNames.add(imageName);
            }

            for (int index = 0; index < 10; index++) {

                thumbName = "wallpaper" + index + "_small";
                imageName = "wallpaper" + index;
                t = foreignContext.getResources().getIdentifier(thumbName, "drawable", themePkgName);
                i = foreignContext.getResources().getIdentifier(imageName, "drawable", themePkgName);
                if (t != 0 && i != 0) {
                    mThumbNames.add(thumbName);
                    mImageNames.add(imageName);
                }
            }
        }

        findViewById(R.id.set).setOnClickListener(this);

        mGallery = (Gallery) findViewById(R.id.gallery);
        mGallery.setAdapter(new ImageAdapter(this));
        mGallery.setOnItemSelectedListener(this);
        // Selection callbacks fire only when a fling stops, so a loader is not started for every
        // item scrolled past.
        mGallery.setCallbackDuringFling(false);

        // Preview view; it is assigned here before any loader's onPostExecute can use it.
        mImageView = (ImageView) findViewById(R.id.wallpaper);
    }

    /**
     * Serves one item per listed wallpaper; item and item id are both just the position.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        int mGalleryItemBackground;

        public ImageAdapter(Context c) {
            mContext = c;
            // Reads the first attribute of the Wallpaper styleable as the item background
            // resource, 0 if unset.
            TypedArray a = obtainStyledAttributes(R.styleable.Wallpaper);
            mGalleryItemBackground = a.getResourceId(0, 0);
            a.recycle();
        }

        public int getCount() {
            return mThumbNames.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(mContext);

            // Without a package context the names are file paths, as onCreate listed them.
            if (!isFileTheme && foreignContext != null) {
                // Decoded with sample size 3 on every call; a null result leaves the item blank.
                Bitmap tmpBitmap = getScaleBitmap(foreignContext, mThumbNames.get(position), 3);
                i.setImageBitmap(tmpBitmap);
            } else {
                Bitmap tmpBitmap = getScaleBitmap(mThumbNames.get(position), 3);
                i.setImageBitmap(tmpBitmap);
            }

            i.setAdjustViewBounds(true);
            if (ScreenFactory.isLargeScreen()) {
                // Fixed item sizes in pixels: 240x200 on large screens, 160x130 otherwise.
                i.setLayoutParams(new Gallery.LayoutParams(240, 200));
            } else {
                i.setLayoutParams(new Gallery.LayoutParams(160, 130));
            }
            i.setBackgroundResource(mGalleryItemBackground);
            return i;
        }
    }

    /**
     * The flag makes repeated clicks do nothing. It is set before the work and cleared only in
     * onResume, so a failed attempt blocks retries until the activity resumes. An empty gallery
     * gives position -1, and the chooser stays open with nothing to set.
     */
    private void selectWallpaper(int position) {
        if (mIsWallpaperSet || position < 0) {
            return;
        }

        mIsWallpaperSet = true;
        InputStream stream = null;
        try {
            if (isFileTheme || foreignContext == null) {
                stream = new FileInputStream(mImageNames.get(position));
                setWallpaper(stream);
            } else if (foreignContext != null && position < mImageNames.size() && position >= 0) {
                int id = foreignContext.getResources().getIdentifier(mImageNames.get(position),
                        "drawable", foreignContext.getPackageName());
                stream = foreignContext.getResources().openRawResource(id);
                setWallpaper(stream);
            }

            // Reached only when setWallpaper did not throw; an IOException skips the result and
            // finish, so the chooser stays open.
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
            // the wallpaper could not be set; the stream is closed below
        } finally {
            // Closes whichever stream either branch opened.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onClick(View v) {
        selectWallpaper(mGallery.getSelectedItemPosition());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels a preview decode still in flight so it does not deliver into a destroyed
        // activity.
        if (mLoader != null && mLoader.getStatus() != WallpaperLoader.Status.FINISHED) {
            mLoader.cancel(true);
            mLoader = null;
        }
        // Requests a collection, runs pending finalizers, then requests another collection.
        System.gc();
        System.runFinalization();
        System.gc();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here re-enables the set button after the activity returns to the
        // foreground.
        mIsWallpaperSet = false;
    }

    public void onItemSelected(AdapterView parent, View v, int position, long id) {
        if (mLoader != null && mLoader.getStatus() != WallpaperLoader.Status.FINISHED) {
            // Uses the loader's own cancel, which also marks its options cancelled, before a new
            // loader replaces it for this position.
            mLoader.cancel();
        }
        mLoader = (WallpaperLoader) new WallpaperLoader().execute(position);
    }

    public void onNothingSelected(AdapterView parent) {

    }

    /**
     * Takes a gallery position and decodes that entry's thumbnail at full size for the preview.
     */
    class WallpaperLoader extends AsyncTask<Integer, Void, Bitmap> {
        BitmapFactory.Options mOptions;

        WallpaperLoader() {
            mOptions = new BitmapFactory.Options();
            mOptions.inDither = false;
            mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            // An OutOfMemoryError during decoding is swallowed, so null is returned and nothing is
            // shown.
            Bitmap b = null;

            if (!isCancelled()) {
                try {
                    if (isFileTheme || foreignContext == null) {
                        b = getBitmap(mThumbNames.get(params[0]));
                    } else {
                        b = getBitmap(foreignContext, mThumbNames.get(params[0]));
                    }
                } catch (OutOfMemoryError e) {
                }
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap b) {
            // Shows the bitmap only if this loader was not cancelled in the meantime; mBitmap then
            // always holds the bitmap the preview displays.
            if ((b != null) && (!isCancelled()) && (!mOptions.mCancel)) {
                if (mBitmap != null) {
                    mBitmap.recycle();
                }

                final ImageView view = mImageView;
                view.setImageBitmap(b);
                mBitmap = b;

                final Drawable drawable = view.getDrawable();
                drawable.setFilterBitmap(true);
                drawable.setDither(true);
                view.postInvalidate();

                mLoader = null;
            } else {
                // A discarded result is recycled so its pixel memory is freed at once.
                if (b != null) {
                    b.recycle();
                }
            }
        }

        /**
         * Marks mOptions cancelled, which onPostExecute checks, and cancels the task with
         * interruption.
         */
        void cancel() {
            mOptions.requestCancelDecode();
            super.cancel(true);
        }
    }

    /**
     * Bitmap currently shown in the preview; recycled when a newer one replaces it.
     */
    private Bitmap mBitmap;

    private ImageView mImageView;

    BitmapFactory.Options thumbOptions = null;

    /**
     * Resolves thumbName as a drawable in con's own package and decodes it at full size; returns
     * null for a null context, an unknown name or an OutOfMemoryError, and always closes the
     * stream.
     */
    public Bitmap getBitmap(Context con, String thumbName) {
        if (con != null) {
            String pkgName = con.getPackageName();
            int id = con.getResources().getIdentifier(thumbName, "drawable", pkgName);
            if (id != 0) {
                InputStream ins = null;
                try {
                    ins = con.getResources().openRawResource(id);
                    return BitmapFactory.decodeStream(ins);
                } catch (OutOfMemoryError e) {

                } finally {
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getBitmap(Context, String) but decoded with the shared thumbOptions at the
     * given sample size; the Rect only receives padding output and is discarded.
     */
    public Bitmap getScaleBitmap(Context con, String thumbName, int scale) {
        if (con != null) {
            String pkgName = con.getPackageName();
            int id = con.getResources().getIdentifier(thumbName, "drawable", pkgName);
            if (id != 0) {
                InputStream ins = null;
                try {
                    ins = con.getResources().openRawResource(id);
                    thumbOptions.inSampleSize = scale;
                    return BitmapFactory.decodeStream(ins, new Rect(1, 1, 1, 1), thumbOptions);
                } catch (OutOfMemoryError e) {

                } finally {
                    if (ins != null) {
                        try {
                            ins.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Decodes a file at the given sample size; a missing file or any other exception, as well as
     * OutOfMemoryError, yields null.
     */
    public Bitmap getScaleBitmap(String filePath, int scale) {
        InputStream ins = null;
        try {
            ins = new FileInputStream(filePath);
            if (ins != null) {
                thumbOptions.inSampleSize = scale;
                return BitmapFactory.decodeStream(ins, new Rect(1, 1, 1, 1), thumbOptions);
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    /**
     * Decodes a file at full size with default options; any exception or OutOfMemoryError yields
     * null.
     */
    public Bitmap getBitmap(String filePath) {
        InputStream ins = null;
        try {
            ins = new FileInputStream(filePath);
            if (ins != null) {
                return BitmapFactory.decodeStream(ins);
            }
        } catch (OutOfMemoryError e) {

        } catch (Exception e) {

        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }
}
