/*
 * Shows a full-screen preview of the theme named in the intent extras: the theme's wallpaper, plus
 * the icons it gives four fixed apps, with Apply and Cancel buttons. initView reads the extras and
 * finds the theme either through another installed package's context or in a folder under the
 * theme download path. It fills the icon views, falling back to the installed launcher icon when
 * the theme has none. Apply hands the theme to ThemeManager, then sets its wallpaper on a worker
 * thread behind a progress dialog that the handler dismisses. Horizontal drags pan the wallpaper
 * between three snap positions.
 */
package com.mo.android.livehome.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.Utilities;
import com.mo.android.livehome.factory.ScreenFactory;
import com.mo.android.livehome.util.SUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 主题预览界面
 */
public class ThemePreviewActivity extends Activity {
    /**
     * Holds the last touch X during a drag; for one step of ACTION_MOVE it briefly holds the move
     * since that X instead.
     */
    private int x = 0;
    /**
     * Snap position of the wallpaper, -1, 0 or 1; the release logic only moves it one step inside
     * that range.
     */
    private int position = 0;
    /**
     * Sum of horizontal drag movement since the last ACTION_UP; its sign and its size against half
     * the screen width decide the snap on release.
     */
    private int cx = 0;
    /**
     * Read once, when the activity object is constructed.
     */
    private int sWidth = ScreenFactory.getInstance().getMetrics().widthPixels;
    /**
     * width is the bitmap width; pWidth is half of what it overhangs the screen, e.g. a 960 px
     * bitmap on a 480 px screen gives pWidth 240, the scroll distance of one snap step.
     */
    private int width, pWidth;
    private ImageView wallpaper;
    private ProgressDialog pd;
    private Bitmap bitmap = null;
    /**
     * Each entry is package|activity; initView turns it into the theme's icon name and compares it
     * unchanged, ignoring case, with SUtil.getAppKey for the fallback icon.
     */
    private String themePkgName, appName[] = {
            "com.android.contacts|com.android.contacts.DialtactsActivity" // 电话
            , "com.android.mms|com.android.mms.ui.ConversationList" // 信息
            , "com.android.browser|com.android.browser.BrowserActivity" // 浏览器
            , "com.android.music|com.android.music.MusicBrowserActivity", // 音乐
    };
    /**
     * Same index as appName; kept so onDestroy can unlink the icons.
     */
    private Drawable[] drawableArr = new Drawable[appName.length];
    /**
     * Stays null for file themes or when the theme package is not installed.
     */
    private Context foreignContext = null;
    private final ThemeManager themeManager = ThemeManager.getInstance();

    /*
     * 是不是文件主题
     */
    private boolean isFileTheme;

    /**
     * Created on the UI thread, so the apply thread's message dismisses the dialog there; pd is
     * always shown before the thread that sends it starts.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            pd.dismiss();
        }
    };

    /** Use this method to initiate the Activity. */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is set before the layout is inflated; initView clears it again once the views
        // are found.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.theme_preview);
        initView();
    }

    /**
     * use this method to draw the View for initiate the Activity. View 包含,上下两个图标
     * 壁纸和4个应用的图标
     * 
     */
    public void initView() {
        try {
            // For an installed theme this is its package name; for a file theme it is a folder
            // name under THEME_DOWNLOAD_PATH.
            themePkgName = this.getIntent().getStringExtra("themePkgName");
            isFileTheme = this.getIntent().getBooleanExtra("isFileTheme", false);
            if (themePkgName != null && !isFileTheme)
                try {
                    // Ignoring security and including code lets this process load the theme
                    // package's resources; a missing package is only logged and foreignContext
                    // stays null.
                    foreignContext = this.createPackageContext(themePkgName, Context.CONTEXT_IGNORE_SECURITY
                            | Context.CONTEXT_INCLUDE_CODE);
                } catch (PackageManager.NameNotFoundException e2) {
                    e2.printStackTrace();
                }
            wallpaper = (ImageView) findViewById(R.id.theme_preview_wallpaper);
            Button applyButton = (Button) findViewById(R.id.theme_preview_one);
            Button cancelButton = (Button) findViewById(R.id.theme_preview_two);
            TextView icon[] = new TextView[] { (TextView) findViewById(R.id.icon1),
                    (TextView) findViewById(R.id.icon2), (TextView) findViewById(R.id.icon3),
                    (TextView) findViewById(R.id.icon4) };
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            for (int i = 0; i < appName.length; i++) {
                // Icon name example: com.android.mms|com.android.mms.ui.ConversationList is
                // lowercased, then dots and the bar become underscores, giving
                // com_android_mms_com_android_mms_ui_conversationlist.
                if (!isFileTheme)
                    drawableArr[i] = themeManager.getIcon(foreignContext, appName[i].toLowerCase().replace(".", "_")
                            .replace("|", "_"));
                else
                    drawableArr[i] = themeManager.getIcon(SystemConst.THEME_DOWNLOAD_PATH + themePkgName
                            + "/drawable/", appName[i].toLowerCase().replace(".", "_").replace("|", "_"));
                // When the theme lacks the icon, launcher activities are scanned for the first
                // whose key matches the entry; its own icon is shrunk to a thumbnail. With no
                // match the slot stays null and the TextView keeps whatever the layout gave it.
                if (drawableArr[i] == null) {
                    final PackageManager packageManager = this.getPackageManager();
                    final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    final List<ResolveInfo> rInfos = packageManager.queryIntentActivities(mainIntent, 0);
                    String appKey;
                    for (ResolveInfo rInfo : rInfos) {
                        appKey = SUtil.getAppKey(rInfo);
                        if (appKey.equalsIgnoreCase(appName[i])) {
                            drawableArr[i] = rInfo.loadIcon(packageManager);
                            drawableArr[i] = Utilities.createIconThumbnail(drawableArr[i], this);
                            break;
                        }
                    }
                }
                if (drawableArr[i] != null) {
                    // Puts the icon above the label, sized to its intrinsic bounds.
                    icon[i].setCompoundDrawablesWithIntrinsicBounds(null, drawableArr[i], null, null);
                    icon[i].setCompoundDrawablePadding(5);
                }

            }
            applyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // With no package name nothing happens and no dialog appears.
                    if (themePkgName == null || themePkgName.equals(""))
                        return;
                    pd = new ProgressDialog(ThemePreviewActivity.this);
                    pd.setMessage("Applying...");
                    pd.setCancelable(false);
                    pd.show();
                    // The theme is switched first, so getThemeContext below returns the new theme's
                    // context.
                    themeManager.setApplyTheme(themePkgName, isFileTheme);
                    Thread applyThemeThread = new Thread() {
                        public void run() {
                            try {
                                Context foreignContext = themeManager.getThemeContext();
                                // With no theme context and the name "0", no wallpaper is set and
                                // only the dialog is dismissed.
                                if (foreignContext != null || !themePkgName.equals("0")) {
                                    if (foreignContext != null) {
                                        String pkgName = foreignContext.getPackageName();
                                        // The theme package's wallpaper is found by name in its
                                        // drawable resources; resId 0 means it has none and the
                                        // current wallpaper is kept.
                                        int resId = foreignContext.getResources().getIdentifier("wallpaper", "drawable",
                                                pkgName);
                                        if (resId != 0) {
                                            InputStream resInputStream = foreignContext.getResources()
                                                    .openRawResource(resId);
                                            // Context.setWallpaper reads the whole stream before
                                            // it is closed.
                                            setWallpaper(resInputStream);
                                            resInputStream.close();
                                        }
                                    } else if (isFileTheme) {
                                        // A file theme keeps its wallpaper as a file named
                                        // wallpaper in its drawable folder.
                                        InputStream resInputStream = new FileInputStream(SystemConst.THEME_DOWNLOAD_PATH
                                                + themePkgName + "/drawable/wallpaper");
                                        setWallpaper(resInputStream);
                                        resInputStream.close();
                                    }
                                }
                                handler.sendEmptyMessage(0);
                            } catch (Exception e) {
                                // Messaging the handler here too means the dialog is dismissed
                                // even when reading or setting the wallpaper throws.
                                handler.sendEmptyMessage(0);
                            }
                        }
                    };
                    applyThemeThread.start();
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
            // The preview comes from the same source as the icons: the theme folder or the package
            // context.
            if (isFileTheme) {
                bitmap = themeManager.getWallpaper(SystemConst.THEME_DOWNLOAD_PATH + themePkgName
                        + "/drawable/wallpaper");
            } else {
                bitmap = themeManager.getWallpaper(foreignContext);
            }
            if (bitmap != null) {
                width = bitmap.getWidth();
                pWidth = (width - sWidth) / 2;
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.setScale(1, 1);
                // Shifting left by pWidth shows the middle of the bitmap at position 0;
                // setImageMatrix only takes effect when the ImageView uses the MATRIX scale type.
                matrix.postTranslate(-pWidth, 0);
                wallpaper.setImageMatrix(matrix);
                wallpaper.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
        }
    }

    /*
     * 触发事件,壁纸移动
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Scales finger travel to image travel: with pWidth 240 and sWidth 480 it is 0.5, so a
        // full-screen swipe moves the image one snap step.
        float dx = (float) pWidth / sWidth;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            x = (int) event.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            if (wallpaper != null) {
                // Turns x into the move since the last event, e.g. from 100 to 130 gives 30, which
                // is added to cx.
                x = (int) event.getX() - x;
                cx += x;
                // A drag is not applied when it points further out from an outer snap position:
                // rightward at -1, leftward at 1.
                if (x > 0 && position > -1) {
                    wallpaper.scrollBy(-(int) (x * dx), 0);
                }
                if (x < 0 && position < 1) {
                    wallpaper.scrollBy(-(int) (x * dx), 0);
                }
                // The next move is measured from here.
                x = (int) event.getX();
            }
            break;
        case MotionEvent.ACTION_UP:
            // On release, a drag longer than half the screen (over 240 on a 480 px screen) moves
            // one step toward the finger; otherwise the image returns to its snap. Positions -1, 0
            // and 1 scroll to -pWidth, 0 and pWidth.
            if (position == 1) {
                if (cx > sWidth / 2) {
                    wallpaper.scrollTo(0, 0);
                    position--;
                } else {
                    wallpaper.scrollTo(pWidth, 0);
                }
                cx = 0;
            } else if (position == -1) {
                if (cx < -sWidth / 2) {
                    wallpaper.scrollTo(0, 0);
                    position++;
                } else {
                    wallpaper.scrollTo(-pWidth, 0);
                }
                cx = 0;
            } else if (position == 0) {
                if (cx > sWidth / 2) {
                    wallpaper.scrollTo(-pWidth, 0);
                    position--;
                } else if (cx < -sWidth / 2) {
                    wallpaper.scrollTo(pWidth, 0);
                    position++;
                } else {
                    wallpaper.scrollTo(0, 0);
                }
                cx = 0;
            }
            break;
        default:
            break;
        }
        // Consuming every event keeps the move and up events coming after ACTION_DOWN.
        return true;
    }

    protected void onDestroy() {
        if (bitmap != null) {
            // recycle frees the preview's pixel memory now instead of waiting for collection.
            bitmap.recycle();
        }
        for (Drawable drawable : drawableArr) {
            // Clearing the callback unlinks each icon from the view it was set on.
            if (drawable != null)
                drawable.setCallback(null);
        }
        // Requests collection, runs pending finalizers, then requests collection again for what
        // they released; the VM treats all three as requests.
        System.gc();
        System.runFinalization();
        System.gc();
        super.onDestroy();
    }

}
