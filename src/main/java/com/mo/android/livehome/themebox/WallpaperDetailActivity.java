/*
 * Shows one wallpaper and offers actions on it: set it as the system wallpaper, attach it to a
 * contact, share its link, download it, add it to favorites, or delete it when it is a local file.
 * An intent without an "id" marks a local file whose "url" is a path; otherwise the intent carries
 * a preview url plus normal, big and small image urls. Downloads and decoding run on plain threads
 * that post HANDLER_UPDATE_IMAGEVIEW or HANDLER_DIALOG_DISMISS to handler, which updates views on
 * the main thread and hides the wait layout shown by showLoadDialog. On large screens the big url
 * is preferred whenever it is present.
 */
package com.mo.android.livehome.themebox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.factory.ScreenFactory;
import com.mo.android.livehome.themebox.util.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperDetailActivity extends Activity {

    // type of a wallpaper opened from a local file (no id given)
    private static final int TYPE_LOCAL_FILE = 3;

    /**
     * A file path for local wallpapers, otherwise the url of the preview image.
     */
    private String fileUrl;
    private String smallUrl;
    private String normalUrl;
    private String bigUrl;

    private String fileId;

    /**
     * Shown while a worker thread runs and hidden by the handler when it reports back.
     */
    LinearLayout wait_layout = null;

    /**
     * Left at 0 for network wallpapers; only TYPE_LOCAL_FILE is ever assigned.
     */
    private int type;

    private ImageView image;

    private static final int HANDLER_UPDATE_IMAGEVIEW = 1;

    private static final int HANDLER_DIALOG_DISMISS = 2;

    /**
     * Written by a worker thread and read by the handler on the main thread.
     */
    private Bitmap imageBitmap;

    private boolean isLargeScreen = false;

    private View.OnClickListener ButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // For local files the download button acts as delete instead.
            switch (v.getId()) {
                case R.id.btn_setwallpaper:
                    setWallpaper();
                    break;
                case R.id.btn_addtocantact:
                    addToCantact();
                    break;
                case R.id.btn_share:
                    share();
                    break;
                case R.id.btn_download:
                    if (type == TYPE_LOCAL_FILE) {
                        delete();
                    } else {
                        download();
                    }
                    break;
                case R.id.btn_addtofav:
                    addToFav();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_detail);
        isLargeScreen = ScreenFactory.isLargeScreen();
        fileId = this.getIntent().getStringExtra("id");
        // A missing or empty id means the url extra is a local path.
        if (fileId == null || fileId.equals("")) {
            type = TYPE_LOCAL_FILE;
            fileUrl = this.getIntent().getStringExtra("url");
        }

        // For local files the normal, big and small urls stay null.
        if (type != TYPE_LOCAL_FILE) {
            fileUrl = this.getIntent().getStringExtra("url");
            normalUrl = this.getIntent().getStringExtra("normalurl");
            bigUrl = this.getIntent().getStringExtra("bigurl");
            smallUrl = this.getIntent().getStringExtra("smallurl");
        }
        initView();
    }

    private void initView() {
        wait_layout = (LinearLayout) findViewById(R.id.wait_layout);
        View setWallpaper = findViewById(R.id.btn_setwallpaper);
        View addToCantact = findViewById(R.id.btn_addtocantact);
        View share = findViewById(R.id.btn_share);
        View download = findViewById(R.id.btn_download);
        View addToFav = findViewById(R.id.btn_addtofav);
        addToFav.setOnClickListener(ButtonClickListener);
        setWallpaper.setOnClickListener(ButtonClickListener);
        addToCantact.setOnClickListener(ButtonClickListener);
        share.setOnClickListener(ButtonClickListener);
        download.setOnClickListener(ButtonClickListener);
        // Local files cannot be added to favorites, and the download button is relabelled to
        // delete.
        if (type == TYPE_LOCAL_FILE) {
            addToFav.setVisibility(View.GONE);
            ((TextView)download).setText("Delete");
        }
        initImageView();
    }

    private void showLoadDialog() {
        wait_layout.setVisibility(View.VISIBLE);
    }

    private void closeLoadDialog() {
        wait_layout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on a worker thread. Example: on a large screen with bigUrl set, the big image is
     * downloaded to WALLPAPER_DOWNLOAD_PATH first; if both bigUrl and normalUrl are null, filepath
     * stays "" and nothing is set.
     */
    private void setWallpaper() {
        showLoadDialog();
        new Thread() {

            @Override
            public void run() {
                try {
                    String filepath = "";
                    if (type == TYPE_LOCAL_FILE) {
                        filepath = fileUrl;
                    } else {
                        if (isLargeScreen && bigUrl != null) {
                            filepath = NetUtil.downLoadFile(bigUrl,
                                    SystemConst.WALLPAPER_DOWNLOAD_PATH);
                            // A failed download returns early, but the finally block still hides
                            // the wait layout.
                            if (filepath == null) {
                                return;
                            }
                        } else if (normalUrl != null) {
                            filepath = NetUtil.downLoadFile(normalUrl,
                                    SystemConst.WALLPAPER_DOWNLOAD_PATH);
                            if (filepath == null) {
                                return;
                            }
                        }
                    }

                    if (filepath != null && !filepath.equals("")) {
                        InputStream in = new FileInputStream(filepath);
                        setWallpaper(in);
                        in.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    // Sent on every path, including early returns and errors, so the wait layout
                    // never stays visible.
                    handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
                }
            }
        }.start();
    }

    private void addToCantact() {
        Intent intent = new Intent(WallpaperDetailActivity.this, ListContactsActivity.class);
        Bundle bundle = new Bundle();
        // The contact screen gets the local path or the small image url under "singleUrl".
        bundle.putString("singleUrl", type == TYPE_LOCAL_FILE ? fileUrl : smallUrl);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        String to = "";
        String body = "";

        // The shared text embeds the big url on large screens and the normal url otherwise; the
        // toast shows the same text.
        if (isLargeScreen) {
            body = getResources().getString(R.string.wallpaper_share_txt, bigUrl);
        } else {
            body = getResources().getString(R.string.wallpaper_share_txt, normalUrl);
        }

        Toast.makeText(WallpaperDetailActivity.this, body, Toast.LENGTH_SHORT).show();
        // Recipient list holds a single empty address, leaving the recipient to the chosen app.
        String[] recipients = {
                to
        };

        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.txt_share_subject));
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
    }

    /**
     * Downloads to WALLPAPER_DOWNLOAD_PATH, falling back to normalUrl when the screen is not large
     * or bigUrl is null; the result is not checked and the wait layout is hidden afterwards.
     */
    private void download() {
        showLoadDialog();
        new Thread() {

            @Override
            public void run() {
                if (isLargeScreen && bigUrl != null) {
                    NetUtil.downLoadFile(bigUrl, SystemConst.WALLPAPER_DOWNLOAD_PATH);
                } else {
                    NetUtil.downLoadFile(normalUrl, SystemConst.WALLPAPER_DOWNLOAD_PATH);
                }
                handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
            }

        }.start();
    }
    
    private void delete() {
        File file = new File(fileUrl);
        // Deletes only an existing file inside the download or favorite folder; otherwise, or if
        // deletion fails, nothing happens and no message is shown.
        if (file.exists() && isInWallpaperFolder(file)) {
            boolean isDelete = file.delete();
            if (isDelete) {
                Toast.makeText(this, getString(R.string.wallpaper_deletetip), 2000).show();
                finish();
            }
        }
    }

    private static boolean isInWallpaperFolder(File file) {
        return isInsideFolder(file, SystemConst.WALLPAPER_DOWNLOAD_PATH)
                || isInsideFolder(file, SystemConst.WALLPAPER_FAVORITE_PATH);
    }

    /**
     * Compares canonical paths so ".." segments and symbolic links resolve first. Appending the
     * separator stops sibling folders matching: for folder /sdcard/wp, /sdcard/wp2/a.jpg fails
     * because it does not start with "/sdcard/wp/". An IOException counts as outside.
     */
    private static boolean isInsideFolder(File file, String folder) {
        try {
            String base = new File(folder).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Same as download but saves into WALLPAPER_FAVORITE_PATH.
     */
    private void addToFav() {
        showLoadDialog();
        new Thread() {

            @Override
            public void run() {
                if (isLargeScreen && bigUrl != null) {
                    NetUtil.downLoadFile(bigUrl, SystemConst.WALLPAPER_FAVORITE_PATH);
                } else {
                    NetUtil.downLoadFile(normalUrl, SystemConst.WALLPAPER_FAVORITE_PATH);
                }
                handler.sendEmptyMessage(HANDLER_DIALOG_DISMISS);
            }

        }.start();
    }

    /**
     * Created during construction on the main thread, so its messages run there and may touch
     * views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_UPDATE_IMAGEVIEW:
                    // A failed load leaves imageBitmap null; the image stays empty but the wait
                    // layout is still hidden.
                    if (imageBitmap != null && image != null) {
                        image.setImageBitmap(imageBitmap);
                    }

                    closeLoadDialog();
                    break;
                case HANDLER_DIALOG_DISMISS:
                    closeLoadDialog();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Network wallpapers load the preview url; local files decode at sample size 2, half width and
     * height. A null local path starts no thread and shows nothing.
     */
    private void initImageView() {
        image = (ImageView) findViewById(R.id.image);
        if (type != TYPE_LOCAL_FILE) {
            new Thread() {

                @Override
                public void run() {
                    imageBitmap = NetUtil.getBitmapFromUrl(fileUrl);
                    handler.sendEmptyMessage(HANDLER_UPDATE_IMAGEVIEW);
                }

            }.start();
        } else {
            if (fileUrl != null) {
                new Thread() {

                    @Override
                    public void run() {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = 2;
                        imageBitmap = BitmapFactory.decodeFile(fileUrl, opts);
                        handler.sendEmptyMessage(HANDLER_UPDATE_IMAGEVIEW);
                    }

                }.start();
            }
        }
    }
}
