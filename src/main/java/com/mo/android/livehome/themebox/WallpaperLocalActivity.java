/*
 * Lists wallpaper image files from the download folder or the favorites folder, chosen by type,
 * two files to a row and three rows to a page. onResume calls initListView, which reads the folder
 * names through initDataList and pairs them into rows in changeToWallpaperRowModel. That method
 * also computes totalPage, and initListView then shows the page at curPage. navNext and navPrev
 * move curPage and show the matching slice of dataList with a new adapter. loadFav and loadDown
 * switch folders and return to the first page.
 */
package com.mo.android.livehome.themebox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.factory.ScreenFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpaperLocalActivity extends BaseActivity {
    
    private ListView listView;
    /**
     * 0-based page index; the page text shows curPage + 1.
     */
    private int curPage = 0;
    private int pageCount = 3;// 每页展示的数量
    private int totalPage = 0;// 一共多少页
    private WallpaperRowAdapter adapter = null;
    /**
     * Bare file names from the folder, joined to the folder path when rows are built.
     */
    private String[] filePaths;
    private TextView pageView;
    /**
     * Rows of at most two files each; each page is a slice of this list.
     */
    private List<WallpaperRowModel> dataList;
    /**
     * Message shown in place of the list when the folder is empty.
     */
    private TextView tipInfo;
    
    /**
     * 2 selects the download folder and 1 the favorites folder; it comes from the "operationType"
     * extra, with 2 as default.
     */
    private int type;
    
    /**
     * Removes the title bar only on screens ScreenFactory does not report as large, and does so
     * before content is set. Views are bound only when an Application is present; otherwise the
     * activity finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isLargeSereen = ScreenFactory.isLargeScreen();
        if (!isLargeSereen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("operationType", 2);
        setContentView(R.layout.wallpaper_download);
        if (getApplication() == null) {
            finish();
        } else {
            pageView = (TextView)findViewById(R.id.txtvew_page);
            tipInfo = (TextView)findViewById(R.id.tipInfo);
            listView = (ListView)findViewById(R.id.listview);
            initButton();
        }
    }
    
    private View btn_navNext;
    private View btn_navPrev;
    
    private void initButton() {
        btn_navNext = findViewById(R.id.btn_navnext);
        btn_navNext.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                navNext();
            }
        });
        btn_navPrev = findViewById(R.id.btn_navprev);
        btn_navPrev.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                navPrev();
            }
        });
    }
    
    /**
     * The list is rebuilt on every resume, so files added or deleted meanwhile show when the
     * screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initListView();
    }
    
    /**
     * Steps one page forward and shows rows from curPage*3 up to the end of that page or of the
     * list. When the new start is not below the row count, or is past 600, the step is undone and
     * a toast shows. With 7 rows and curPage 1, the next page spans 6 to min(9, 7) = 7, one row,
     * shown as "3/3". From there, page 3 would start at 9, so curPage goes back to 2.
     */
    private void navNext() {
        if (dataList != null) {
            curPage++;
            
            if ((curPage) * pageCount <= 600
                && (curPage) * pageCount < dataList.size()) {
                int startpos = curPage * pageCount;
                int endpos = (curPage + 1) * pageCount > dataList.size() ? dataList
                    .size() : (curPage + 1) * pageCount;
                if (endpos > startpos) {
                    adapter = new WallpaperRowAdapter(this, dataList.subList(
                        startpos, endpos));
                    listView.setAdapter(adapter);
                    pageView
                        .setText((curPage + 1) + "/" + totalPage);
                    
                }
                
            } else {
                curPage--;
                Toast.makeText(WallpaperLocalActivity.this,
                    getString(R.string.wallpaper_over), 2000).show();
            }
            
        }
    }
    
    /**
     * Steps one page back; at page 0 the step is undone and a toast shows. The slice bounds are
     * computed as in navNext.
     */
    private void navPrev() {
        if (dataList != null) {
            curPage--;
            if (curPage < 0) {
                curPage++;
                Toast.makeText(WallpaperLocalActivity.this,
                    "The Wallpaper is over", 2000).show();
            } else {
                int startpos = curPage * pageCount;
                int endpos = (curPage + 1) * pageCount > dataList.size() ? dataList
                    .size() : (curPage + 1) * pageCount;
                if (endpos > startpos) {
                    adapter = new WallpaperRowAdapter(this, dataList.subList(
                        startpos, endpos));
                    listView.setAdapter(adapter);
                    pageView
                        .setText((curPage + 1) + "/" + totalPage);
                    
                }
            }
        }
    }
    
    /**
     * curPage is kept, except that it moves back to the last page when the current page no longer
     * has rows, for example after its only file was deleted.
     */
    private void initListView() {
        initDataList();
        changeToWallpaperRowModel(filePaths);
        if (dataList != null) {
            // For example, curPage 2 with totalPage now 2 becomes 1.
            curPage = Math.min(curPage, totalPage - 1);
            int startpos = curPage * pageCount;
            int endpos = (curPage + 1) * pageCount > dataList.size() ? dataList
                .size() : (curPage + 1) * pageCount;
            if (endpos > startpos) {
                adapter = new WallpaperRowAdapter(this, dataList.subList(
                    startpos, endpos));
                listView.setAdapter(adapter);
                pageView.setText((curPage + 1) + "/" + totalPage);
            }
        }
    }
    
    /**
     * A missing folder is made, so it reads as empty rather than leaving the other folder's names.
     */
    private void initDataList() {
        File f = null;
        if (type == 2) {
            f = new File(SystemConst.WALLPAPER_DOWNLOAD_PATH);
        } else {
            f = new File(SystemConst.WALLPAPER_FAVORITE_PATH);
        }
        // mkdirs does nothing when the folder already exists. f.list() returns null if the path
        // still cannot be listed as a folder, and the check below treats that as empty.
        f.mkdirs();
        if (f.exists()) {
            filePaths = f.list();
            // A non-empty folder shows the list and bottom panel; an empty one hides both and
            // shows a message for the current type.
            if (filePaths != null && filePaths.length > 0) {
                tipInfo.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.bottompanel).setVisibility(View.VISIBLE);
            } else {
                if (type == 2) {
                    tipInfo.setText("You do not download wallpaper.");
                } else {
                    tipInfo.setText("You do not add wallpaper to favorite.");
                }
                tipInfo.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                findViewById(R.id.bottompanel).setVisibility(View.GONE);
            }
        }
        
    }
    
    /**
     * Reads at most 600 names and pairs names i and i+1 into one row by advancing i inside the
     * loop, so there are at most 300 rows. Five names give rows (0,1), (2,3) and (4); 3 rows over
     * pageCount 3 give totalPage 1, and 7 rows give 7 / 3 + 1 = 3. A null or empty array leaves
     * dataList and totalPage as they were.
     */
    private void changeToWallpaperRowModel(String[] filePaths) {
        int len = 0;
        if (filePaths != null && filePaths.length > 0) {
            len = filePaths.length > 600 ? 600 : filePaths.length;
            dataList = new ArrayList<WallpaperRowModel>();
            for (int i = 0; i < len; i++) {
                WallpaperRowModel row = new WallpaperRowModel();
                WallpaperItem item1 = new WallpaperItem();
                row.simpleRow1 = item1;
                if (type == 2) {
                    item1.url = SystemConst.WALLPAPER_DOWNLOAD_PATH
                        + filePaths[i];
                } else if (type == 1) {
                    item1.url = SystemConst.WALLPAPER_FAVORITE_PATH
                        + filePaths[i];
                }
                i++;
                if (i < len) {
                    WallpaperItem item2 = new WallpaperItem();
                    row.simpleRow2 = item2;
                    if (type == 2) {
                        item2.url = SystemConst.WALLPAPER_DOWNLOAD_PATH
                            + filePaths[i];
                    } else if (type == 1) {
                        item2.url = SystemConst.WALLPAPER_FAVORITE_PATH
                            + filePaths[i];
                    }
                }
                dataList.add(row);
            }
            if (dataList.size() % pageCount == 0) {
                totalPage = (dataList.size() / pageCount);
            } else {
                totalPage = (dataList.size() / pageCount) + 1;
            }
        }
    }
    
    /**
     * Detaches the adapter and drops the lists, then asks for a collection, finalization and a
     * second collection; any exception from these is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.setAdapter(null);
        }
        filePaths = null;
        dataList = null;
        adapter = null;
        try {
            System.gc();
            System.runFinalization();
            System.gc();
        } catch (Exception e) {
        }
    }
    
    /**
     * Switches to the favorites folder, restarts at page 0 and rebuilds the list at once.
     */
    @Override
    public void loadFav() {
        type = 1;
        curPage = 0;
        initListView();
    }
    
    /**
     * The same as loadFav, but for the download folder.
     */
    @Override
    public void loadDown() {
        type = 2;
        curPage = 0;
        initListView();
    }
    
    private static final int EXIT_CONFIRM_DIALOG = 0;
    
    /**
     * Only the exit confirmation is built here; OK finishes the activity and Cancel just closes
     * the dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case EXIT_CONFIRM_DIALOG:
                dialog = new AlertDialog.Builder(this)
                    .setInverseBackgroundForced(true)
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.application_name)
                    .setMessage(R.string.main_exit_confirm)
                    .setCancelable(false)
                    .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                int whichButton) {
                                finish();
                            }
                        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                
                    public void onClick(DialogInterface dialog,
                        int whichButton) {
                    }
                }).create();
                return dialog;
                
        }
        return super.onCreateDialog(id);
    }
    
}
