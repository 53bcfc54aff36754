/*
 * Builds the drawer's app cells from a list of ApplicationInfo. When the parent is a ListView it
 * makes a row with the icon on the left, otherwise a grid cell with the icon on top. Label color,
 * font, size, single-line mode and whether icons get a random colored backdrop come from settings.
 * They are read in the constructor and again whenever applyIconAttris is called, and getView
 * applies them to each cell. Views are recycled through a ViewHolder stored as the view's tag.
 */
package com.mo.android.livehome;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mo.android.livehome.font.FontFactory;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

public class ApplicationsAdapter extends MyArrayAdapter<ApplicationInfo> {
    private final LayoutInflater mInflater;
    private Resources res;
    private int labelColor = 0x00000000; // 图标下的标签文字颜色
    private int fontSize = 14; // 字体大小
    private Typeface fontType = null;
    private boolean isSingle = false;

    public ApplicationsAdapter(Context context, ArrayList<ApplicationInfo> apps) {
        super(context, 0, apps);
        mInflater = LayoutInflater.from(context);
        applyIconAttris();
        res = context.getResources();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ApplicationInfo info = getItem(position);
        ViewHolder holder;
        // A recycled view comes from the same parent, so it has the same layout and its tag is the
        // ViewHolder set below.
        if (parent instanceof ListView) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.application_list_boxed, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (isUseBeautiIcon) {
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                        getBeautifulIcon(info.icon), null, null, null);
            } else {
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(info.icon, null, null, null);
            }
            holder.textView.setText(info.title);
            // List rows get 15 px of left padding and text two sizes larger; e.g. a font size
            // setting of 14 shows as 16.
            holder.textView.setPadding(15, 0, 0, 0);
            ((TextView) convertView).setTextSize(fontSize + 2);
        } else {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.application_boxed, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Grid icons are shrunk to thumbnails once per ApplicationInfo, and the filtered flag
            // stops later calls from shrinking the stored icon again; list rows skip this step.
            if (!info.filtered) {
                info.icon = Utilities.createIconThumbnail(info.icon, getContext());
                info.filtered = true;
            }
            if (isUseBeautiIcon) {
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(null,
                        getBeautifulIcon(info.icon), null, null);
            } else {
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, info.icon,
                        null, null);
            }
            holder.textView.setText(info.title);
            ((TextView) convertView).setTextSize(fontSize);
        }

        // Color, typeface and line mode apply to both layouts; a null typeface keeps the layout's
        // own.
        if (convertView instanceof TextView) {
            ((TextView) convertView).setTextColor(labelColor);
            if (fontType != null) {
                ((TextView) convertView).setTypeface(fontType);
            }
            ((TextView) convertView).setSingleLine(isSingle);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView textView;
    }

    /**
     * Orders apps by title with the default-locale Collator, so sorting follows local alphabet
     * rules instead of raw char codes.
     */
    static class ApplicationInfoComparator implements Comparator<ApplicationInfo> {
        public final int compare(ApplicationInfo a, ApplicationInfo b) {
            return sCollator.compare(a.title.toString(), b.title.toString());
        }
    }

    private static final Collator sCollator = Collator.getInstance();

    /**
     * 设置抽屉图标的字体、字号、单行多行、颜色
     */
    public void applyIconAttris() {
        Context ctx = getContext();
        labelColor = LiveHomeSettingsHelper.getDrawerIconLabelColor(ctx);
        fontSize = LiveHomeSettingsHelper.getDrawerIconLabelFontSize(ctx);
        // Fonts are looked up by a package and a path joined with '@'; getView reads these fields,
        // so new values reach only cells bound afterwards.
        String fontPath = LiveHomeSettingsHelper.getDrawerIconLabelFontPackage(ctx) + "@"
                + LiveHomeSettingsHelper.getDrawerIconLabelFontPath(ctx);
        fontType = FontFactory.getFont(ctx, fontPath);
        isSingle = LiveHomeSettingsHelper.getDrawerIconLabelSingle(ctx);
        isUseBeautiIcon = LiveHomeSettingsHelper.getDrawerIconBackGround(ctx);
    }

    private boolean isUseBeautiIcon;
    private final static int[] beautifulBGId = {R.drawable.mainmenu_icon_green_bg,
            R.drawable.mainmenu_icon_yellow_bg, R.drawable.mainmenu_icon_marketbg_0,
            R.drawable.mainmenu_icon_marketbg_1, R.drawable.mainmenu_icon_marketbg_2,
            R.drawable.mainmenu_icon_marketbg_4, R.drawable.mainmenu_icon_marketbg};

    public LayerDrawable getBeautifulIcon(Drawable icon) {
        Drawable[] layers = new Drawable[2];
        // Picks one of the seven backdrops at random on each call: Math.random() in [0,1) times 7
        // truncates to 0..6, e.g. 0.5 gives 3.5, which becomes index 3. The same app can therefore
        // get a different backdrop each time its cell is bound.
        layers[0] = res.getDrawable(beautifulBGId[(int) (7 * Math.random())]);
        layers[1] = icon;

        LayerDrawable ld = new LayerDrawable(layers);
        // Insets the icon 5 px on every side so the backdrop shows as a border around it.
        ld.setLayerInset(1, 5, 5, 5, 5);
        return ld;
    }
}
