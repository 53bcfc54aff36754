/*
 * Shows online wallpapers two to a list row, fetched page by page through ProtocolManager in one
 * of four modes: random, hot, a chosen category or a chosen tag. Each button or dialog choice sets
 * orderBy, cateTextStr and mCurrentPage, then calls loadDataList. loadDataList shows the wait
 * overlay and fetches on a new thread. The thread stores the items in mDataList and posts a
 * message to mHandler. On the UI thread, mHandler either shows a failure toast or pairs the items
 * into rows, installs a fresh adapter and refreshes the header texts. Paging bounds are read from
 * the static ProtocolManager.pi page info.
 */
package com.mo.android.livehome.themebox;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.LiveHomeKeyActivity;
import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;

import java.util.ArrayList;
import java.util.List;

public class WallpaperGridActivity extends BaseActivity{
    
    private Button btn_hot;
    private Button btn_category;
    private Button btn_key;
    private ImageButton btn_navnext;
    private ImageButton btn_navprev;
    private Button btn_random;
    private Button btn_tag;
    private TextView pageText;
    private TextView cateText;
    private ListView listView;
    /**
     * 1-based page number sent with each fetch; pagePrev and pageToNo keep it at 1 or above.
     */
    private int mCurrentPage = 1;
    /**
     * Created by the first loadDataList and reused afterwards; pageNext and pageToNo treat null
     * here as no fetch started yet and then only reload the current page.
     */
    private ProtocolManager m_pc;
    /**
     * Raw items of the latest fetch, written by the loader thread and read on the UI thread once
     * its message arrives.
     */
    private List<WallpaperItem> mDataList;
    /**
     * The same items paired into rows of two for WallpaperRowAdapter.
     */
    private List<WallpaperRowModel> dataList;
    private WallpaperRowAdapter adapter = null;
    // 1:随机壁纸列表 2:分类的壁纸列表 3:标签的壁纸列表 4:热门壁纸列表
    private int orderBy = SystemConst.ORDERY_BY_RANDOM;
    /**
     * Loading overlay, shown when a fetch starts and hidden by mHandler.
     */
    LinearLayout wait_layout = null;
    private static final int DIALOG_EXIT_CONFIRM = 0;
    /**
     * Page header text; stays "--/--" in random mode, where updateListView does not overwrite it.
     */
    private String pageTextStr = "";
    /**
     * Name of the current mode, category or tag; it is shown in the header and also passed as both
     * filter strings to getWallpaperDataList.
     */
    private String cateTextStr = "";
    
    /**
     * The window feature is requested before setContentView, because Android only accepts feature
     * requests before content is added.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_grid);
        initButton();
        listView = (ListView)findViewById(R.id.listview);
        wait_layout = (LinearLayout)findViewById(R.id.wait_layout);
        // The returned name arrays are dropped here; navCate and navTag call the same methods
        // again to get their dialog items.
        ProtocolManager.getCates(getAssets());
        ProtocolManager.getTags(getAssets());
        // The screen opens in random mode on page 1.
        navRandom();
    }
    
    /**
     * Pairs items into rows: the body advances i a second time, so items i and i+1 fill one row.
     * Five items give rows (0,1), (2,3) and (4), the last with simpleRow2 left empty. A null list
     * leaves the previous dataList untouched.
     */
    private void changeToWallpaperRowModel(List<WallpaperItem> dataList) {
        if (dataList != null) {
            int len = dataList.size();
            this.dataList = new ArrayList<WallpaperRowModel>();
            for (int i = 0; i < len; i++) {
                WallpaperRowModel row = new WallpaperRowModel();
                row.simpleRow1 = dataList.get(i);
                if (++i < len) {
                    row.simpleRow2 = dataList.get(i);
                }
                this.dataList.add(row);
            }
        }
    }
    
    /**
     * Binds every header control to the shared ButtonClickListener, which dispatches on view id;
     * the page and category texts are clickable too and open the jump dialog.
     */
    private void initButton() {
        btn_hot = (Button)findViewById(R.id.btn_hot);
        btn_hot.setOnClickListener(ButtonClickListener);
        btn_tag = (Button)findViewById(R.id.btn_tag);
        btn_tag.setOnClickListener(ButtonClickListener);
        btn_category = (Button)findViewById(R.id.btn_cate);
        btn_category.setOnClickListener(ButtonClickListener);
        btn_navprev = (ImageButton)findViewById(R.id.navprev);
        btn_navprev.setOnClickListener(ButtonClickListener);
        btn_navnext = (ImageButton)findViewById(R.id.navnext);
        btn_navnext.setOnClickListener(ButtonClickListener);
        btn_random = (Button)findViewById(R.id.btn_random);
        btn_random.setOnClickListener(ButtonClickListener);
        btn_key = (Button)findViewById(R.id.btn_key);
        btn_key.setOnClickListener(ButtonClickListener);
        pageText = (TextView)findViewById(R.id.page_text);
        cateText = (TextView)findViewById(R.id.cate_text);
        pageText.setOnClickListener(ButtonClickListener);
        cateText.setOnClickListener(ButtonClickListener);
    }
    
    /**
     * The tapped position indexes ProtocolManager.cateList, so that list has to be in the same
     * order as the names getCates returns. A new category always restarts at page 1.
     */
    private void navCate() {
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.select_cates))
            .setItems(ProtocolManager.getCates(getAssets()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Cate cate = ProtocolManager.cateList.get(which);
                        cateTextStr = cate.getName();
                        orderBy = SystemConst.ORDERY_BY_CATE;
                        mCurrentPage = 1;
                        loadDataList();
                    }
                }).create().show();
    }
    
    /**
     * Works like navCate but for tags; tagList also holds Cate objects, and the tag name becomes
     * both the header text and the fetch filter.
     */
    private void navTag() {
        new AlertDialog.Builder(this)
            .setTitle(getString(R.string.select_tags))
            .setItems(ProtocolManager.getTags(getAssets()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Cate tag = ProtocolManager.tagList.get(which);
                        cateTextStr = tag.getName();
                        orderBy = SystemConst.ORDERY_BY_TAG;
                        mCurrentPage = 1;
                        loadDataList();
                    }
                }).create().show();
    }
    
    /**
     * Random mode shows the fixed "--/--" page text, because updateListView skips the page info
     * for it.
     */
    private void navRandom() {
        cateTextStr = "Random";
        pageTextStr = "--/--";
        mCurrentPage = 1;
        orderBy = SystemConst.ORDERY_BY_RANDOM;
        loadDataList();
    }
    
    /**
     * pageTextStr is left alone here; updateListView replaces it from the page info in every mode
     * except random.
     */
    private void navHot() {
        cateTextStr = "Hot";
        mCurrentPage = 1;
        orderBy = SystemConst.ORDERY_BY_HOT;
        loadDataList();
    }
    
    /**
     * With page info present, steps forward and undoes the step when it passes pi.pagenum. For
     * example, at page 5 of 5 the counter goes to 6 and back to 5 with no fetch. Without m_pc or
     * page info it only reloads the current page.
     */
    private void pageNext() {
        if (m_pc != null && ProtocolManager.pi != null) {
            mCurrentPage++;
            // A load happens only while the new page is at most ProtocolManager.pi.pagenum.
            if (mCurrentPage <= ProtocolManager.pi.pagenum) {
                loadDataList();
            } else {
                mCurrentPage--;
            }
        } else {
            loadDataList();
        }
    }
    
    /**
     * Stops at page 1, so this never takes mCurrentPage below 1.
     */
    private void pagePrev() {
        if (mCurrentPage != 1) {
            mCurrentPage--;
            loadDataList();
        }
    }
    
    /**
     * Uses the same bounds as pageNext: once page info exists, the entered number loads only if it
     * is from 1 to pi.pagenum.
     */
    private void pageToNo(int pageNo) {
        if (m_pc != null && ProtocolManager.pi != null) {
            if (pageNo >= 1 && pageNo <= ProtocolManager.pi.pagenum) {
                mCurrentPage = pageNo;
                loadDataList();
            }
        } else {
            // Without page info the entered number is ignored and the current page is fetched
            // again.
            loadDataList();
        }
    }
    
    /**
     * Shows the overlay, then fetches on a background thread so the fetch stays off the UI thread.
     * The thread reads mCurrentPage, orderBy and cateTextStr at the moment it runs. A null or
     * empty result and any exception both end as HANDLER_DOWN_FAIL; only a non-empty list leads to
     * HANDLER_UPDATE_LISTVIEW.
     */
    private void loadDataList() {
        showLoadDialog();
        if (m_pc == null)
            m_pc = new ProtocolManager(this);
        new Thread() {
            public void run() {
                try {
                    mDataList = m_pc.getWallpaperDataList(mCurrentPage, false,
                        orderBy, cateTextStr, cateTextStr);
                    if (mDataList != null && mDataList.size() > 0) {
                        // mDataList is assigned before the message is sent, so the UI thread sees
                        // the new list when it handles it.
                        mHandler.sendEmptyMessage(HANDLER_UPDATE_LISTVIEW);
                    } else {
                        mHandler.sendEmptyMessage(HANDLER_DOWN_FAIL);
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(HANDLER_DOWN_FAIL);
                }
            }
        }.start();
    }
    
    private void showLoadDialog() {
        wait_layout.setVisibility(View.VISIBLE);
    }
    
    private void closeLoadDialog() {
        wait_layout.setVisibility(View.GONE);
    }
    
    /**
     * Shared by every header control; ids not listed here are ignored.
     */
    private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
        
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.navprev:
                    pagePrev();
                    break;
                case R.id.navnext:
                    pageNext();
                    break;
                case R.id.btn_hot:
                    navHot();
                    break;
                case R.id.btn_random:
                    navRandom();
                    break;
                case R.id.btn_cate:
                    navCate();
                    break;
                case R.id.btn_tag:
                    navTag();
                    break;
                case R.id.btn_key: {
                    Intent i = new Intent(WallpaperGridActivity.this,
                        LiveHomeKeyActivity.class);
                    // Opens LiveHomeKeyActivity with type 1 in its extras.
                    i.putExtra("type", 1);
                    startActivity(i);
                    break;
                }
                case R.id.cate_text:
                case R.id.page_text: {
                    // Shown through the managed dialog API, so onCreateDialog builds the jump
                    // dialog once and later calls reuse it.
                    showDialog(DIALOG_WALLPAPER_JUMP);
                    break;
                }
            }
        }
    };
    
    /**
     * Runs on the UI thread and turns the loader's messages into view changes.
     * HANDLER_UPDATE_LISTVIEW falls to the default branch, which fills the list and hides the
     * overlay 2000 ms later. A failure shows a toast and hides the overlay at once.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DIALOG_DISMISS:
                    closeLoadDialog();
                    break;
                case HANDLER_DOWN_FAIL: {
                    Toast.makeText(WallpaperGridActivity.this,
                        getString(R.string.loaddata_fail), 2000).show();
                    closeLoadDialog();
                    break;
                }
                default: {
                    updateListView();
                    
                    wait_layout.postDelayed(new Runnable() {
                        public void run() {
                            closeLoadDialog();
                        }
                    }, 2000);
                    break;
                }
            }
        }
    };
    
    /**
     * Rebuilds the header texts and the rows from mDataList, and sets a new adapter each time
     * instead of updating the old one. Outside random mode the page text comes from
     * ProtocolManager.pi; for example, pageindex 2 and pagenum 7 give "2/7".
     */
    private void updateListView() {
        if (orderBy != SystemConst.ORDERY_BY_RANDOM)
            pageTextStr = ProtocolManager.pi.pageindex + "/"
                + ProtocolManager.pi.pagenum;
        pageText.setText(pageTextStr);
        cateText.setText(cateTextStr);
        changeToWallpaperRowModel(mDataList);
        if (dataList != null) {
            adapter = new WallpaperRowAdapter(this, dataList);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Drops both lists and detaches the adapter so the ListView no longer refers to the rows, then
     * empties the adapter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        mDataList = null;
        dataList = null;
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.clear();
        }
    }
    
    /**
     * Message codes for mHandler, a separate space from dialog ids.
     */
    private static final int HANDLER_DOWN_FAIL = 3;
    
    private static final int HANDLER_UPDATE_LISTVIEW = 4;
    
    /**
     * Dialog id passed to showDialog and dismissDialog for the page jump dialog.
     */
    static final int DIALOG_WALLPAPER_JUMP = 2;
    
    /**
     * Equal in value to DIALOG_WALLPAPER_JUMP, but message codes and dialog ids never meet in the
     * same switch.
     */
    private static final int HANDLER_DIALOG_DISMISS = 2;
    
    /**
     * Builds the managed dialogs by id. The exit confirmation finishes the activity on OK, while
     * its Cancel only closes the dialog. The jump dialog comes from JumpPageDialog, and other ids
     * go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_EXIT_CONFIRM:
                dialog = new AlertDialog.Builder(this)
                    .setInverseBackgroundForced(true)
                    .setIcon(R.drawable.lhwallpaper_icon)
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
            case DIALOG_WALLPAPER_JUMP:
                dialog = new JumpPageDialog().createDialog();
                return dialog;
        }
        return super.onCreateDialog(id);
    }
    
    /**
     * Builds the page jump dialog and keeps its input field for jump to read; one instance lives
     * as long as the managed dialog it made.
     */
    private class JumpPageDialog {
        
        private EditText mInput;
        
        Dialog createDialog() {
            View layout = View.inflate(WallpaperGridActivity.this,
                R.layout.wallpaper_jump, null);
            mInput = (EditText)layout.findViewById(R.id.folder_name);
            
            Dialog dialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(
                WallpaperGridActivity.this);
            builder.setIcon(0);
            builder.setTitle(getString(R.string.wallpaper_jump_label));
            builder.setCancelable(true);
            // Back-key cancel, the Cancel button and OK all end in cleanup, which dismisses the
            // managed dialog.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                public void onCancel(DialogInterface d) {
                    cleanup();
                }
            });
            
            builder.setNegativeButton(getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        cleanup();
                    }
                });
            builder.setPositiveButton(getString(R.string.btn_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        jump();
                    }
                });
            
            builder.setView(layout);
            dialog = builder.create();
            return dialog;
        }
        
        /**
         * Skips empty text, and a non-numeric entry makes parseInt throw and is ignored, so only a
         * whole number reaches pageToNo, which checks the range. The dialog is dismissed either
         * way. With 7 pages, entering 3 loads page 3 and entering 9 does nothing.
         */
        private void jump() {
            String str = mInput.getText().toString();
            if (!TextUtils.isEmpty(str)) {
                try {
                    int no = Integer.parseInt(str);
                    pageToNo(no);
                } catch (Exception e) {
                }
            }
            cleanup();
        }
        
        private void cleanup() {
            dismissDialog(DIALOG_WALLPAPER_JUMP);
        }
    }
    
}
