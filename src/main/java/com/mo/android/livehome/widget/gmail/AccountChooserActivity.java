/*
 * Lists the device's com.google accounts as radio buttons and returns the chosen account's name to
 * the caller in the "account" result extra. Each button's view id is its index in mAccounts, so
 * the checked id read when OK is pressed also serves as the array index. With exactly one account,
 * onCreate makes the choice at once and does not wait for a click.
 */
package com.mo.android.livehome.widget.gmail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mo.android.livehome.R;

/**
 * Activity used to choose a Google account.
 */
public class AccountChooserActivity extends Activity implements View.OnClickListener {
    private View mOkButton;
    private RadioGroup mRadioGroup;
    /**
     * Filled once in onCreate. The radio button ids index into this array.
     */
    private Account[] mAccounts;
    
    /**
     * An index of -1 (nothing checked) or one past the end throws inside the try and is swallowed,
     * so the activity stays open with no result set.
     */
    private void selectAccount(int index) {
        try {
            Account account = mAccounts[index];
            String accountName = account.name;
            Intent intent = new Intent().putExtra("account", accountName);
            setResult(RESULT_OK, intent);
            finish();            
        } catch (Exception e) {
        }
    }
    
    public void onClick(View v) {
        if (v == mOkButton) {
            int index = mRadioGroup.getCheckedRadioButtonId();
            selectAccount(index);
        } 
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gmail_widget_source);
        mOkButton = findViewById(R.id.ok_button);
        mOkButton.setOnClickListener(this);
        mRadioGroup = (RadioGroup)findViewById(R.id.group);

        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        mAccounts = accounts;
        if (mAccounts.length == 1) {
            selectAccount(0);
        } 
        
        RadioGroup.LayoutParams params = 
                new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT, RadioGroup.LayoutParams.FILL_PARENT);
        int length = accounts.length;
        for (int i = 0; i < length; i++) {
            Account account = accounts[i];
            RadioButton button = new RadioButton(this);
            String accountName = account.name;
            button.setText(accountName);
            // The id equals the array index, which onClick relies on. Button 0 starts checked, so
            // a plain OK picks the first account.
            button.setId(i);
            if (i == 0) {
                button.setChecked(true);
            }
            // Index -1 appends the button at the end of the group.
            mRadioGroup.addView(button, -1, params);
        }
        
    }

}
