/*
 * Shows the launcher's manager menu: a list of entries whose labels come from a string array and
 * whose icons and targets come from two nine-entry arrays matched by index, plus a hidden panel of
 * store links. Tapping a list entry does one of three things: it starts the named activity, it
 * swaps the list for the panel (the MORE entry), or it asks the running Launcher to open its
 * widget dialog and closes this screen (the WIDGET_ACTIVITY entry). The settings entry can be
 * started for result with request code 1000. When it returns RESULT_FINISH_ACTIVITY,
 * onActivityResult finishes and ends the process. Back while the panel is showing restores the
 * list instead of leaving.
 */
package com.mo.android.livehome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.appedit.IconMangerActivity;
import com.mo.android.livehome.effects.DesktopEffectsActivity;
import com.mo.android.livehome.factory.PhoneModelFactory;
import com.mo.android.livehome.taskmgr.TaskManagerActivity;
import com.mo.android.livehome.themebox.ThemeBoxMainActivity;
import com.mo.android.livehome.themebox.WallpaperGridActivity;
import com.mo.android.livehome.util.Common;

import java.util.ArrayList;
import java.util.List;

public class LiveHomeManagerActivityNew extends Activity {
    private ListView listView;
    /**
     * Holds the SimpleModel rows; the click listener reads items back from it by position, so its
     * order must match the arrays in initAdapter.
     */
    private SimpleAdapter adapter;
    /**
     * Panel of store links, shown in place of the list by the MORE entry and hidden again by Back;
     * stays null if initView returns early.
     */
    private View morePanel;

    /**
     * The layout must be set before initView, because initView looks up every view by id in it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.livehome_manager);
        initView();
    }

    private void initView() {
        try {
            // versionName is formatted into the version label string; if the package lookup or
            // anything else in this block throws, the catch skips the rest of the block and the
            // list is still built.
            final String v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            final TextView versionText = (TextView) findViewById(R.id.livehome_version);
            versionText.setText(getString(R.string.livehome_version, v));

            // With no application object the screen finishes and returns from initView, so neither
            // the list nor the panel is set up.
            final LauncherApplication app = (LauncherApplication) this.getApplication();
            if (app == null) {
                finish();
                return;
            }
        } catch (final Exception e) {
        }
        listView = (ListView) findViewById(R.id.listView1);
        // initAdapter assigns the adapter field, so it must run before setAdapter.
        initAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this.LVItemViewClickListener);

        // The stretch touch effect is attached only on phone models the factory flags.
        if (PhoneModelFactory.isMBNeedStretchEffect()) {
            listView.setOnTouchListener(new StretchScrollEffect(this.getBaseContext(), listView));
        }
        initMoreAppListView();
    }

    private void initAdapter() {
        final Resources res = getResources();
        final List<SimpleModel> list = new ArrayList<SimpleModel>();

        // The loop runs over names.length, so this array must hold no more entries than the nine
        // drawables and nine targets below; entry i of each array forms one row, e.g. index 7
        // pairs the eighth label with menubar_more and MORE.
        final String[] names = res.getStringArray(R.array.livehome_manager);
        final Drawable drawables[] = {

        res.getDrawable(R.drawable.menubar_setting),
                res.getDrawable(R.drawable.menubar_taskmanager),
                res.getDrawable(R.drawable.menubar_theme), res.getDrawable(R.drawable.menubar_wallpaper),
                res.getDrawable(R.drawable.menubar_icon),
                res.getDrawable(R.drawable.menubar_effect),
                res.getDrawable(R.drawable.ic_launcher_appwidget),
                res.getDrawable(R.drawable.menubar_more),
                res.getDrawable(R.drawable.ic_app_manager)};

        // Mostly real class names for Class.forName; WIDGET_ACTIVITY and MORE are marker strings
        // that the click listener intercepts before any reflection.
        final String[] activityNames = {

        MyLauncherSettings.class.getName(),
                TaskManagerActivity.class.getName(),
                ThemeBoxMainActivity.class.getName(),
                WallpaperGridActivity.class.getName(),
                IconMangerActivity.class.getName(),
                DesktopEffectsActivity.class.getName(),
                WIDGET_ACTIVITY, MORE, ManageApplications.class.getName() };

        SimpleModel model = null;
        for (int i = 0; i < names.length; i++) {
            model = new SimpleModel();
            model.name = names[i];
            model.drawable = drawables[i];
            model.activityName = activityNames[i];
            list.add(model);
        }
        adapter = new SimpleAdapter(this, list);
    }

    private void initMoreAppListView() {
        // All eight store entries share one listener, which branches on the clicked view's id.
        morePanel = findViewById(R.id.morePanel);

        morePanel.findViewById(R.id.txtViewBible).setOnClickListener(AppViewItemClickListener);
        morePanel.findViewById(R.id.txtViewDaysmatter).setOnClickListener(AppViewItemClickListener);
        morePanel.findViewById(R.id.txtViewLLK).setOnClickListener(AppViewItemClickListener);
        morePanel.findViewById(R.id.txtViewSukudo).setOnClickListener(AppViewItemClickListener);
        morePanel.findViewById(R.id.txtViewBubbleShooter).setOnClickListener(AppViewItemClickListener);
        morePanel.findViewById(R.id.txtViewBridge).setOnClickListener(AppViewItemClickListener);
        morePanel.findViewById(R.id.txtViewLHWallpaper).setOnClickListener(AppViewItemClickListener);
        morePanel.findViewById(R.id.txtViewNicegames).setOnClickListener(AppViewItemClickListener);
    }

    @SuppressWarnings("unused")
    private void feedBack() {
        final Uri uri = Uri.parse("mailto:feedback@mail.example");
        final Intent in = new Intent(Intent.ACTION_SENDTO, uri);
        final String feedback = "Feedback(" + getString(R.string.application_name) + ")";
        in.putExtra(Intent.EXTRA_SUBJECT, feedback);
        startActivity(in);
    }

    @SuppressWarnings("unused")
    private void shareWithFriends() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra("sms_body", getString(R.string.livehome_share_text));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.livehome_share_text));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.livehome_share_subject));
        startActivity(Intent.createChooser(intent, getString(R.string.livehome_share_title)));
    }

    /**
     * Swaps the list for the panel; onKeyDown reverses this on Back.
     */
    private void showExpandListView() {
        listView.setVisibility(View.GONE);
        morePanel.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on the row's activityName: the markers are checked before the generic
     * Class.forName branch, since they are not class names.
     */
    private AdapterView.OnItemClickListener LVItemViewClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final SimpleModel model = (SimpleModel) adapter.getItem(position);
            try {
                // Settings is started for result with request 1000 only when the SDK level is
                // above 7; at 7 or lower it falls through to the plain startActivity branch at the
                // end.
                if (model.activityName.equals(MyLauncherSettings.class.getName())
                        && Common.getSdkVersion() > 7) {
                    final Intent intent = new Intent(LiveHomeManagerActivityNew.this, Class
                            .forName(model.activityName));
                    LiveHomeManagerActivityNew.this.startActivityForResult(intent, 1000);
                } else if (model.activityName.equals(MORE)) {
                    showExpandListView();
                } else if (model.activityName.equals(WIDGET_ACTIVITY)) {
                    // The widget dialog belongs to the launcher, so this screen closes in both
                    // cases; with no launcher it only closes.
                    final Launcher launcher = Common.getInstance().getLanucher();
                    if (launcher == null) {
                        finish();
                    } else {
                        launcher.showLHWidgetDialog();
                        finish();
                    }
                } else {
                    // Any other entry must be a class name; Class.forName throws
                    // ClassNotFoundException otherwise, which the catch below prints.
                    final Intent intent = new Intent(LiveHomeManagerActivityNew.this, Class
                            .forName(model.activityName));
                    LiveHomeManagerActivityNew.this.startActivity(intent);
                }
                // Runs after either launch path for settings, so the caller receives
                // RESULT_UPDATE_PARAMS whatever the SDK level.
                if (model.activityName.equals(MyLauncherSettings.class.getName())) {
                    LiveHomeManagerActivityNew.this.setResult(SystemConst.RESULT_UPDATE_PARAMS);
                }
            } catch (final ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each branch opens a store details URI with an intent that carries only data and no action;
     * if starting it throws, for instance when nothing handles the URI, the catch absorbs it and
     * the tap has no effect.
     */
    private View.OnClickListener AppViewItemClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            try {
                if (v.getId() == R.id.txtViewBible) {
                    final String uriString = "market://details?id=com.likeapp.bible";
                    final Uri uri = Uri.parse(uriString);
                    final Intent it = new Intent();
                    it.setData(uri);
                    LiveHomeManagerActivityNew.this.startActivity(it);
                } else if (v.getId() == R.id.txtViewDaysmatter) {
                    final String uriString = "market://details?id=com.likeapp.daysmatter";
                    final Uri uri = Uri.parse(uriString);
                    final Intent it = new Intent();
                    it.setData(uri);
                    LiveHomeManagerActivityNew.this.startActivity(it);
                } else if (v.getId() == R.id.txtViewSukudo) {
                    final String uriString = "market://details?id=com.likeapp.sukudo";
                    final Uri uri = Uri.parse(uriString);
                    final Intent it = new Intent();
                    it.setData(uri);
                    LiveHomeManagerActivityNew.this.startActivity(it);
                } else if (v.getId() == R.id.txtViewLLK) {
                    final String uriString = "market://details?id=com.likeapp.llk";
                    final Uri uri = Uri.parse(uriString);
                    final Intent it = new Intent();
                    it.setData(uri);
                    LiveHomeManagerActivityNew.this.startActivity(it);
                } else if (v.getId() == R.id.txtViewBubbleShooter) {
                    final String uriString = "market://details?id=com.likeapp.game.bubbleshooter";
                    final Uri uri = Uri.parse(uriString);
                    final Intent it = new Intent();
                    it.setData(uri);
                    LiveHomeManagerActivityNew.this.startActivity(it);
                } else if (v.getId() == R.id.txtViewBridge) {
                    final String uriString = "market://details?id=com.likeapp.bridge";
                    final Uri uri = Uri.parse(uriString);
                    final Intent it = new Intent();
                    it.setData(uri);
                    LiveHomeManagerActivityNew.this.startActivity(it);
                } else if (v.getId() == R.id.txtViewLHWallpaper) {
                    final String uriString = "market://details?id=com.mo.android.wallpaper";
                    final Uri uri = Uri.parse(uriString);
                    final Intent it = new Intent();
                    it.setData(uri);
                    LiveHomeManagerActivityNew.this.startActivity(it);
                } else if (v.getId() == R.id.txtViewNicegames) {
                    final String uriString = "market://details?id=com.bestartlogic.game.bubbleshooter";
                    final Uri uri = Uri.parse(uriString);
                    final Intent it = new Intent();
                    it.setData(uri);
                    LiveHomeManagerActivityNew.this.startActivity(it);
                }
            } catch (final Exception e) {
            }
        }
    };

    /**
     * Only request 1000, the settings launch, combined with RESULT_FINISH_ACTIVITY ends this
     * screen; finish runs first, then the whole process is killed, which ends every component
     * running in it.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1000 && resultCode == SystemConst.RESULT_FINISH_ACTIVITY) {
            this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Back is consumed while the panel is visible: the panel hides and the list returns, so the
     * activity stays open. With the panel hidden, or for any other key, the default handling
     * decides.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The null check covers the case where initView returned before the panel was found.
            if (this.morePanel != null && this.morePanel.getVisibility() == View.VISIBLE) {
                morePanel.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                handled = true;
            } else {
                handled = super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * One row: the label shown, the class name or marker dispatched on click, and its icon.
     */
    private class SimpleModel {
        public String name;
        public String activityName;
        public Drawable drawable;
    }

    /**
     * Passes resource id 0 to ArrayAdapter because getView inflates its own row layout; that
     * layout's root must be a TextView, since getView casts it.
     */
    private class SimpleAdapter extends ArrayAdapter<SimpleModel> {

        private final Resources resources;

        public SimpleAdapter(final Context context, final List<SimpleModel> objects) {
            super(context, 0, objects);
            mInflater = LayoutInflater.from(context);
            resources = context.getResources();
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            final SimpleModel model = this.getItem(position);
            // Recycled rows are reused as they are, so every property below is set again on each
            // call to clear what the previous row left.
            final View view = convertView == null ? mInflater.inflate(R.layout.simple_list_item, parent,
                    false) : convertView;

            final Drawable d = model.drawable;
            // Each Drawable lives in its model for the activity's lifetime and can move between
            // recycled rows; clearing the callback drops its link to any earlier view before this
            // row takes it.
            d.setCallback(null);
            final TextView textView = (TextView) view;
            textView.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
            textView.setCompoundDrawablePadding(4);
            textView.setText(model.name);
            textView.setPadding(15, 0, 0, 0);
            textView.setTextSize(18);
            return textView;
        }

        private final LayoutInflater mInflater;

    }

    /**
     * Markers stored in place of class names; they must differ from every real class name so the
     * click listener's equals checks pick them out.
     */
    private static final String MORE = "More";
    private static final String WIDGET_ACTIVITY = "lhwidgets";

    /**
     * Detaching the adapter after super.onDestroy lets go of the rows and the drawables they hold.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            listView.setAdapter(null);
            adapter = null;
        } catch (final Exception e) {
        }
    }
}
