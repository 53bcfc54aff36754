/*
 * A list row that inflates the contact_checkable_item layout into itself and acts as one Checkable
 * item. Its checked state lives only in the inner CheckedTextView, and the icon and name setters
 * write straight into their child views. The row also keeps an item id and a list position, which
 * it only stores for callers to read back.
 */
package com.mo.android.livehome.widget.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mo.android.livehome.R;

public class CheckableItemView extends FrameLayout implements Checkable {

	private CheckedTextView checkedTextView;
	private ImageView iconView;
	private TextView nameView;
	private String itemId;
	private int position;
	
	public CheckableItemView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	public CheckableItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CheckableItemView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Every constructor calls this, so the three child references are set before any setter or
	 * Checkable method runs. If the layout lacks one of these ids, findViewById returns null and
	 * that field's setters throw.
	 */
	private void init(){
	    inflate(getContext(), R.layout.contact_checkable_item, this);
        checkedTextView = (CheckedTextView)findViewById(R.id.checkbox);
        iconView = (ImageView)findViewById(R.id.contact_icon);
        nameView = (TextView)findViewById(R.id.contact_name);
	}
	

    /**
     * All three Checkable methods delegate to the inner CheckedTextView, so there is no separate
     * checked field to keep in sync with what is drawn.
     */
    @Override
    public boolean isChecked() {
        return checkedTextView.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkedTextView.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkedTextView.toggle();
    }
    
    public void setName(CharSequence name){
        nameView.setText(name);
    }
    
    public void setIcon(Bitmap icon){
        iconView.setImageBitmap(icon);
    }
    
    public void setIcon(Drawable drawable){
        iconView.setImageDrawable(drawable);
    }
    
    public void setIcon(int resId){
        iconView.setImageResource(resId);
    }

    /**
     * The item id and position are plain values held for whoever fills the row; nothing in this
     * view reads them.
     */
    public void setItemId(String itemId){
        this.itemId = itemId;
    }
    
    public String getItemId(){
        return itemId;
    }
    
    public int getPosition(){
        return position;
    }
    
    public void setPosition(int position){
        this.position = position;
    }
}
