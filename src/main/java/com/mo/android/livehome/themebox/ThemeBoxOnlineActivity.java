/*
 * Shows one page of online themes in a Gallery, doing each fetch on a new worker thread and
 * sending UI changes back through a Handler or runOnUiThread. A load retries ProtocolManager up to
 * TRY_TIMES, replaces mDataList and fills cacheMap with each item's thumbnail from a local file or
 * the network. It then sets a fresh MirrorGalleryAdapter and shows "page/pagenum". The visibility
 * of wait_layout also serves as a busy flag: button taps are ignored while it is VISIBLE, so
 * paging calls never overlap. Tapping an item opens ThemeBoxDetailActivity with that DataItem, and
 * selecting one fills the title and intro labels.
 */
package com.mo.android.livehome.themebox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.themebox.util.DataItem;
import com.mo.android.livehome.themebox.util.LinkedCacheMap;
import com.mo.android.livehome.themebox.util.MirrorGalleryAdapter;
import com.mo.android.livehome.themebox.util.U;
import com.mo.android.livehome.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ThemeBoxOnlineActivity extends Activity {

    Gallery g;
    /**
     * One-based page number; the paging methods keep it between 1 and ProtocolManager.pi.pagenum
     * and change it before fetching, because the fetch reads it.
     */
    int mPage = 1;
    /**
     * Replaced, not appended, on each successful load; the item click handler indexes it by
     * gallery position.
     */
    ArrayList<DataItem> mDataList = new ArrayList<DataItem>();
    /**
     * A new instance is made by each getDataList or getFavDataList call, and reloadDataList reuses
     * the most recent one.
     */
    ProtocolManager m_pc;
    TextView textViewTitle, textView_intro;
    /**
     * Created while the activity is being constructed on the main thread, so its posts run on the
     * UI thread.
     */
    private Handler handler = new Handler();
    ArrayList<Bitmap> m_bitmapList = new ArrayList<Bitmap>();
    /**
     * Thumbnails keyed by list image URL; it outlives page changes, so addToCache skips URLs it
     * already holds.
     */
    LinkedCacheMap cacheMap = new LinkedCacheMap(6);

    TextView page_txt;
    Locale m_locale;
    ProgressDialog progressDialog;

    ImageButton btnPrev, btnNext, btnTop, btnWebsite;
    LinearLayout wait_layout;
    /**
     * Sort order passed to the regular list fetch; the top button resets it to 0.
     */
    int orderBy = 0;

    /**
     * Chooses whether prev and next fetch the favourites list or the regular list; the top button
     * sets it false.
     */
    boolean isFavList = false;

    private static final int DOWNLOAD_THEMEKEY_DIALOG = 100;
    /**
     * Upper bound on fetch attempts per load: with 2, a null or empty result is tried once more.
     */
    public static final int TRY_TIMES = 2;

    Context ctx;

    /**
     * Makes the thumbnail cache and download directories, including missing parents, when they do
     * not exist yet.
     */
    private void checkSdcard() {
        if (!new File(SystemConst.THEMEPIC_CACHE_PATH).exists())
            new File(SystemConst.THEMEPIC_CACHE_PATH).mkdirs();
        if (!new File(SystemConst.THEME_DOWNLOAD_PATH).exists())
            new File(SystemConst.THEME_DOWNLOAD_PATH).mkdirs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs before any thumbnail is read or written.
        checkSdcard();

        setContentView(R.layout.themebox_online);
        ctx = this;
        m_locale = ctx.getResources().getConfiguration().locale;

        wait_layout = (LinearLayout) findViewById(R.id.wait_layout);
        initButton();

        textViewTitle = (TextView) findViewById(R.id.txt_title);
        textView_intro = (TextView) findViewById(R.id.txt_intro);
        page_txt = (TextView) findViewById(R.id.page_txt);

        g = (Gallery) findViewById(R.id.gallery);

        // Network work cannot run on the UI thread, so this worker does the first load and only
        // the view changes are posted.
        new Thread() {
            public synchronized void run() {
                // The first page is fetched here, off the UI thread. On failure mDataList stays
                // empty, the spinner is hidden, and no adapter is ever set.
                if (!getDataList()) {
                    handler.post(new Runnable() {
                        public void run() {
                            wait_layout.setVisibility(View.INVISIBLE);
                            U.dlpost(ctx, U.R("txt_network_problem"));
                        }
                    });
                } else {

                    // Runs on the worker thread because it may download images.
                    addToCache();
                    // The adapter is built off the UI thread; only setAdapter and the label
                    // changes are posted.
                    final MirrorGalleryAdapter adapter = new MirrorGalleryAdapter(
                            ctx, mDataList, cacheMap);
                    handler.post(new Runnable() {
                        public void run() {
                            // e.g. page 2 of 5 shows "2/5".
                            page_txt.setText(mPage + "/"
                                    + ProtocolManager.pi.pagenum);
                            g.setAdapter(adapter);

                            g.setOnItemClickListener(new OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {

                                    DataItem data = mDataList
                                            .get(position);

                                    Intent it = new Intent().setClass(ctx,
                                            ThemeBoxDetailActivity.class);
                                    Bundle mBundle = new Bundle();
                                    // putSerializable takes a Serializable, so DataItem must
                                    // implement it for this line to compile.
                                    mBundle.putSerializable(
                                            "theme_ser_key",
                                            data);
                                    it.putExtras(mBundle);
                                    ctx.startActivity(it);
                                }
                            });
                            g.setGravity(Gravity.CENTER_HORIZONTAL
                                    | Gravity.CENTER_VERTICAL);
                            g.setAnimationDuration(200);
                            g.setSpacing(0);
                            // Items other than the selected one are drawn at 60% opacity.
                            g.setUnselectedAlpha((float) 0.6);
                            g.setOnItemSelectedListener(new OnItemSelectedListener() {
                                public void onItemSelected(
                                        AdapterView<?> parent, View view,
                                        int position, long id) {

                                    // Reads the DataItem that the gallery view carries as its tag;
                                    // a view without a tag leaves both labels unchanged.
                                    if (view != null && view.getTag() != null) {
                                        DataItem temp = (DataItem) view.getTag();

                                        // Price cases: non-null and not "free" in any case, e.g.
                                        // "1.99", uses the formatted name-and-price string; "free"
                                        // or "FREE" gives title + "(free)"; a null price leaves
                                        // the title as it was but still sets the intro.
                                        if (temp.price != null
                                                && !temp.price
                                                        .equalsIgnoreCase("free"))
                                            textViewTitle.setText(ctx.getString(R.string.theme_name_price, temp.title, temp.price));
                                        else {
                                            if (temp.price != null)
                                                textViewTitle
                                                        .setText(temp.title
                                                                + "(free)");
                                        }
                                        textView_intro.setText(temp.intro);

                                        textViewTitle.setVisibility(View.VISIBLE);
                                    }
                                }

                                public void onNothingSelected(
                                        AdapterView<?> parent) {

                                }
                            });
                            // Hiding the panel last lifts the tap guard; the failure path above
                            // uses INVISIBLE, and both count as not VISIBLE.
                            wait_layout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * For each item whose URL is not yet cached, tries the local file named by the MD5 of the URL,
     * then the network, and stores the result. The result is stored even if it is null, so that
     * URL is not looked up again.
     */
    private void addToCache() {
        int s = mDataList.size();
        for (int i = 0; i < s; i++) {
            DataItem item = mDataList.get(i);
            String img_url = item.list_img_url;
            if (!cacheMap.has(img_url)) {

                String md5Url = Utils.MD5(img_url);
                Bitmap bitmap = U
                        .getBitmapForLocalFile(md5Url);
                if (bitmap == null) {
                    bitmap = U.getBitmapAndCacheFromURL(item.list_img_url);
                }
                cacheMap.add(item.list_img_url, bitmap);
            }
        }
    }

    /**
     * All four buttons share one listener, which tells them apart by view id.
     */
    private void initButton() {

        btnTop = (ImageButton) findViewById(R.id.btnTop);
        btnWebsite = (ImageButton) findViewById(R.id.website);
        btnPrev = (ImageButton) findViewById(R.id.navprev);
        btnNext = (ImageButton) findViewById(R.id.navnext);

        btnTop.setOnClickListener(clickListener);
        btnWebsite.setOnClickListener(clickListener);
        btnPrev.setOnClickListener(clickListener);
        btnNext.setOnClickListener(clickListener);

        // While hidden, the website button cannot be tapped, so its switch case does not run.
        hideWebsiteButton();
    }

    private void hideWebsiteButton() {
        btnWebsite.setVisibility(View.GONE);
    }

    /**
     * Opens the theme site in whatever app handles ACTION_VIEW; NEW_TASK starts it in its own
     * task, and any exception, such as no handler, is swallowed.
     */
    private void visitThemeSpace() {
        try {

            Uri uri = Uri.parse("http://themes.example");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Called on the UI thread before a worker starts, so the tap guard is raised at once;
     * runOnUiThread also runs at once when called from the UI thread.
     */
    private void showLoadDialog() {
        wait_layout.setVisibility(View.VISIBLE);
        runOnUiThread(new Runnable() {

            public void run() {
                wait_layout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called from worker threads, so the change goes through the main queue; posted after the
     * adapter post, it hides the panel only after the new page is shown.
     */
    private void closeLoadDialog() {

        runOnUiThread(new Runnable() {

            public void run() {
                wait_layout.setVisibility(View.INVISIBLE);
            }
        });
    }

    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            // One page loads at a time: a tap while the wait panel shows is ignored, so no two
            // workers change mDataList, mPage and the cache at once.
            if (wait_layout.getVisibility() == View.VISIBLE)
                return;

            // Ids not listed here do nothing.
            switch (v.getId()) {
            case R.id.navprev:
                if (isFavList)
                    pagePrevMyFav();
                else
                    pagePrev();
                break;
            case R.id.navnext:
                if (isFavList)
                    pageNextMyFav();
                else
                    pageNext();
                break;
            case R.id.btnTop:
                // Returns to page 1 of the regular list in default order.
                mPage = 1;
                orderBy = 0;
                isFavList = false;
                reloadDataList(orderBy);
                break;

            case R.id.website:
                visitThemeSpace();
                break;

            }
        }
    };

    /**
     * With pagenum 5 and mPage 5 it does nothing; otherwise mPage goes to 6's predecessor check,
     * e.g. 3 becomes 4, before the fetch reads it.
     */
    private void pageNext() {
        if (mPage != ProtocolManager.pi.pagenum) {
            mPage++;
            showLoadDialog();
            new Thread() {
                public void run() {

                    getDataList();

                    addToCache();

                    final MirrorGalleryAdapter adapter = new MirrorGalleryAdapter(
                            ctx, mDataList, cacheMap);
                    handler.post(new Runnable() {
                        public void run() {
                            g.setAdapter(adapter);
                            page_txt.setText(mPage + "/"
                                    + ProtocolManager.pi.pagenum);
                        }
                    });

                    // Clears the tap guard once the adapter post is queued.
                    closeLoadDialog();
                }
            }.start();
        }
    }

    /**
     * Page 1 is the floor; e.g. mPage 3 becomes 2 before the worker fetches.
     */
    private void pagePrev() {
        if (mPage != 1) {
            mPage--;
            showLoadDialog();
            new Thread() {
                public void run() {

                    getDataList();

                    addToCache();

                    final MirrorGalleryAdapter adapter = new MirrorGalleryAdapter(
                            ctx, mDataList, cacheMap);
                    handler.post(new Runnable() {
                        public void run() {
                            g.setAdapter(adapter);
                            page_txt.setText(mPage + "/"
                                    + ProtocolManager.pi.pagenum);
                        }
                    });

                    closeLoadDialog();
                }
            }.start();
        }
    }

    /**
     * Calls getDataList at most TRY_TIMES times while the result is null or empty. Only a
     * non-empty list replaces mDataList and returns true; e.g. null then 8 items stores those 8.
     * Any exception is printed and gives false.
     */
    private boolean getDataList() {
        boolean isSuc = false;
        try {
            m_pc = new ProtocolManager(ctx);

            ArrayList<DataItem> list = null;
            int i = 0;

            while (list == null || list.size() == 0) {
                if (i < TRY_TIMES) {
                    list = m_pc.getDataList(mPage, orderBy);
                    i++;
                } else {
                    break;
                }
            }
            if (list == null || list.size() == 0)
                return isSuc;

            mDataList = list;
            isSuc = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuc;
    }

    /**
     * Same retry loop as getDataList but fetches favourites for mPage, with no sort order.
     */
    private boolean getFavDataList() {
        boolean isSuc = false;
        try {
            m_pc = new ProtocolManager(ctx);

            ArrayList<DataItem> list = null;
            int i = 0;

            while (list == null || list.size() == 0) {
                if (i < TRY_TIMES) {
                    list = m_pc.getFavDataList(mPage);
                    i++;
                } else {
                    break;
                }
            }
            if (list.size() == 0)
                isSuc = false;
            else {
                mDataList = list;
                isSuc = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuc;
    }

    /**
     * Unlike the plain pageNext, this checks the fetch result and, on failure, posts the
     * server-retry message instead of rebuilding the gallery.
     */
    private void pageNextMyFav() {
        if (mPage != ProtocolManager.pi.pagenum) {
            mPage++;
            showLoadDialog();
            new Thread() {
                public void run() {

                    if (!getFavDataList()) {
                        handler.post(new Runnable() {
                            public void run() {
                                // U.R is given the string resource id; the message is shown from
                                // the UI thread.
                                U.dpost(U.R(R.string.txt_retry_server));
                            }
                        });
                        closeLoadDialog();
                    } else {
                        addToCache();
                        final MirrorGalleryAdapter adapter = new MirrorGalleryAdapter(
                                ctx, mDataList, cacheMap);
                        handler.post(new Runnable() {
                            public void run() {
                                g.setAdapter(adapter);
                                page_txt.setText(mPage + "/"
                                        + ProtocolManager.pi.pagenum);
                            }
                        });
                        closeLoadDialog();
                    }
                }
            }.start();
        }
    }

    /**
     * Mirror of pagePrev for the favourites list, with page 1 as the floor.
     */
    private void pagePrevMyFav() {
        if (mPage != 1) {
            mPage--;
            showLoadDialog();
            new Thread() {
                public void run() {

                    getFavDataList();

                    addToCache();

                    final MirrorGalleryAdapter adapter = new MirrorGalleryAdapter(
                            ctx, mDataList, cacheMap);
                    handler.post(new Runnable() {
                        public void run() {
                            g.setAdapter(adapter);
                            page_txt.setText(mPage + "/"
                                    + ProtocolManager.pi.pagenum);
                        }
                    });

                    closeLoadDialog();
                }
            }.start();
        }
    }

    /**
     * Refetches mPage with the given order through the ProtocolManager made by the last load. On
     * an empty or null result it only hides the wait panel, leaving mDataList and the gallery as
     * they were.
     */
    private void reloadDataList(final int order) {
        showLoadDialog();

        new Thread() {
            public void run() {

                ArrayList<DataItem> list = null;
                int i = 0;

                while (list == null || list.size() == 0) {
                    if (i < TRY_TIMES) {
                        list = m_pc.getDataList(mPage, order);
                        i++;
                    } else {
                        break;
                    }
                }

                if (list == null || list.size() == 0) {
                    closeLoadDialog();
                    return;
                } else
                    mDataList = list;

                addToCache();

                final MirrorGalleryAdapter adapter = new MirrorGalleryAdapter(ctx,
                        mDataList, cacheMap);

                handler.post(new Runnable() {
                    public void run() {
                        g.setAdapter(adapter);
                        page_txt.setText(mPage + "/"
                                + ProtocolManager.pi.pagenum);
                    }
                });

                closeLoadDialog();
            }
        }.start();
    }

    /**
     * Builds the dialog for DOWNLOAD_THEMEKEY_DIALOG. Yes opens the hard-coded URI with
     * ACTION_VIEW and swallows any exception; No only closes the dialog, since AlertDialog buttons
     * dismiss it by default.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DOWNLOAD_THEMEKEY_DIALOG) {
            final CharSequence[] items = {
                    getString(R.string.common_button_save),
                    getString(R.string.common_button_cancell) };

            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.application_name)
                    .setMessage(R.string.hot_themekey_desc)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    try {
                                        Intent intent = new Intent(
                                                android.content.Intent.ACTION_VIEW);

                                        Uri uri = Uri
                                                .parse("market://details?id=com.example.themekey");
                                        intent.setData(uri);
                                        startActivity(intent);
                                    } catch (Exception e) {

                                    }
                                }
                            })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                }
                            }).create();
        } else {
            // Other ids go to Activity's default, which returns null.
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

}
