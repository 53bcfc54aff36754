/*
 * Lists the launcher's applications with their current icon and title, and lets the user open
 * AppCustomActivity to customise one. The app list is copied from the launcher model on a
 * background thread, and a Handler message then builds the AppsAdapter on the main thread. Tapping
 * a row remembers its position and starts the editor for a result. On return, the edited entry is
 * read back through AppListUtil, the row's icon and title are updated in place, and the launcher
 * model is told to update that package.
 */
package com.mo.android.livehome.appedit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mo.android.livehome.ApplicationInfo;
import com.mo.android.livehome.ApplicationsAdapter;
import com.mo.android.livehome.Launcher;
import com.mo.android.livehome.LauncherModel;
import com.mo.android.livehome.R;
import com.mo.android.livehome.StretchScrollEffect;
import com.mo.android.livehome.Utilities;
import com.mo.android.livehome.factory.PhoneModelFactory;
import com.mo.android.livehome.util.BitmapReflection;
import com.mo.android.livehome.util.Common;

import java.util.ArrayList;
import java.util.List;

public class IconEditActivity extends Activity {
    private AppsAdapter appsAdapter;
    private List<ApplicationInfo> mApplications;
    private AppListUtil appUtil = null;

    private ListView iconList;
    /**
     * Position of the row last sent to the editor. It is -1 until a row is tapped, and
     * updateApplication does nothing while it is -1.
     */
    private int selPosition = -1;

    private final LauncherModel sModel = Launcher.getModel();

    /**
     * Created during construction on the main thread, so the adapter is built and attached there
     * after loading finishes. appsAdapter stays null until this message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                appsAdapter = new AppsAdapter();
                iconList.setAdapter(appsAdapter);
            } catch (Exception e) {
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.applist_layout);
        appUtil = new AppListUtil(getBaseContext());
        // If loadData or the send throws, no message is sent, the exception is logged and the list
        // keeps no adapter.
        new Thread(new Runnable() {
            public void run() {
                try {
                    loadData();
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    Log.i("IconEditActivity", String.valueOf(e));
                }
            }
        }).start();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            iconList.setAdapter(null);

            if (appsAdapter != null) {
                appsAdapter.clear();
            }
            appsAdapter = null;

            unbindAppDrawables(mApplications);
            appUtil = null;
            System.gc();
            System.runFinalization();
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * Clearing each icon's callback drops the drawable's reference back to the views that showed
     * it.
     */
    private void unbindAppDrawables(List<ApplicationInfo> applications) {

        if (applications != null) {
            final int count = applications.size();

            for (int i = 0; i < count; i++) {
                applications.get(i).icon.setCallback(null);

            }
        }
    }

    public void initView() {
        iconList = (ListView) findViewById(R.id.hide_list);
        if (PhoneModelFactory.isMBNeedStretchEffect()) {
            iconList.setOnTouchListener(new StretchScrollEffect(getBaseContext(), iconList));
        }
        iconList.setOnItemClickListener(listViewItemClicklistener);
    }

    /**
     * Copies the model's applications into mApplications by position, reusing the list if it
     * already exists. Without a model or its adapter, the activity finishes instead. Any exception
     * is swallowed, leaving whatever was copied so far.
     */
    private void loadData() {
        try {
            if (sModel != null && sModel.getApplicationsAdapter() != null) {
                ApplicationsAdapter appsAdapter = sModel.getApplicationsAdapter();
                int count = appsAdapter.getCount();
                if (mApplications == null) {
                    mApplications = new ArrayList<ApplicationInfo>(count);
                } else {
                    mApplications.clear();
                }
                for (int i = 0; i < count; i++) {
                    mApplications.add(appsAdapter.getItem(i));
                }
            } else {
                finish();
            }
        } catch (Exception e) {
        }

    }

    private AdapterView.OnItemClickListener listViewItemClicklistener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            editAppIcon(position);
        }
    };
    private boolean isShowOneTime = true;

    // Opens the custom icon editor for the selected app
    private void editAppIcon(int position) {
        // The position is saved so updateApplication knows which row to refresh. The editor
        // receives the app's package name, class name and title, and request code 1001 identifies
        // its result.
        selPosition = position;
        Intent intent = new Intent(this, AppCustomActivity.class);
        ApplicationInfo info = mApplications.get(position);
        ComponentName compName = info.intent.getComponent();
        intent.putExtra("packagename", compName.getPackageName());
        intent.putExtra("activityinfoname", compName.getClassName());
        intent.putExtra("APPNAME", info.title);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result carrying data counts; its "appkey" extra names the edited app. The toast
        // is shown only for the first such result, and the launcher is flagged to restart.
        if (requestCode == 1001 && data != null) {
            if (isShowOneTime) {
                Toast.makeText(getBaseContext(), getString(R.string.toast_hideapp_label), 3000).show();
                isShowOneTime = false;
            }
            Common.getInstance().getLanucher().setShouldRestart(true);
            String appkey = data.getExtras().getString("appkey");
            updateApplication(appkey);
        }
    }

    /**
     * Applies the saved entry to the row at selPosition. Stored icon bytes are decoded, set to
     * default density on SDK levels other than CUPCAKE, and thumbnailed; a stored title replaces
     * the old one. The list is then refreshed, and a running launcher is updated through the model
     * with the entry, which may be null.
     */
    private void updateApplication(String appkey) {
        if (selPosition != -1) {
            CustomAppModel item = appUtil.getCustAppById(appkey);
            ApplicationInfo info = mApplications.get(selPosition);

            if (item != null && item.myIcon != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(item.myIcon, 0, item.myIcon.length);
                if (Common.getSdkVersion() != Build.VERSION_CODES.CUPCAKE) {
                    BitmapReflection.setDensity(bitmap, DisplayMetrics.DENSITY_DEFAULT);
                }
                info.icon = Utilities.createIconThumbnail(new BitmapDrawable(bitmap), this);

            }
            if (item != null && item.myTitle != null) {
                info.title = item.myTitle;
            }

            appsAdapter.notifyDataSetChanged();
            ComponentName compName = info.intent.getComponent();

            Launcher launcher = Common.getInstance().getLanucher();
            if (launcher != null) {
                sModel.updatePackage(launcher, compName.getPackageName(), compName.getClassName(), item);
            }
        }
    }

    /**
     * reloads the launcher's user items
     */
    private void updateUserItems() {
        Launcher launcher = Common.getInstance().getLanucher();
        if (launcher != null) {
            launcher.reLoadUserItems();
        }
    }

    /**
     * Reads mApplications directly rather than holding its own items, so getCount is overridden; a
     * null list gives an empty adapter.
     */
    public class AppsAdapter extends ArrayAdapter {

        public AppsAdapter() {
            super(IconEditActivity.this, 0);
        }

        @Override
        public int getCount() {
            return mApplications == null ? 0 : mApplications.size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View layout;
            if (convertView == null) {
                layout = getLayoutInflater().inflate(R.layout.applist_layout_item, null);
            } else {
                layout = convertView;
            }

            ApplicationInfo info = mApplications.get(position);

            CharSequence app_name = info.title;

            TextView iconName;

            iconName = (TextView) layout.findViewById(R.id.hide_icon_name);
            iconName.setText(app_name);

            ImageView iconImage = (ImageView) layout.findViewById(R.id.hide_icon);

            iconImage.setImageDrawable(info.icon);

            ImageView displayImage = (ImageView) layout.findViewById(R.id.hide_display_icon);
            // The extra display image in the row layout is hidden for every row in this list.
            displayImage.setVisibility(View.GONE);

            return layout;
        }

    }

}
