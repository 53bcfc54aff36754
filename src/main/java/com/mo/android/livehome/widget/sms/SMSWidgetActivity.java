/*
 * Shows the SMS style preview and hands the apply button and itself as listener to verifyLHKey.
 * onClick answers with an intent that carries only the style XML, then finishes.
 */
package com.mo.android.livehome.widget.sms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mo.android.livehome.R;
import com.mo.android.livehome.SystemConst;
import com.mo.android.livehome.widget.WidgetChooseParentActivity;

/**
 * Chooser of the SMS widget: shows its preview; applying returns the SMS widget style XML to the
 * caller.
 */
public class SMSWidgetActivity extends WidgetChooseParentActivity implements View.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_choose_style);
        verifyLHKey((TextView)findViewById(R.id.btn_apply), this);
    }

    public void onClick(View v)
    {
        // v is never inspected, so every view using this listener gives the same result.
        Intent data = new Intent();
        data.putExtra(SystemConst.LIVEHOME_WIDGET_XMLRES, R.xml.sms_widget_style);
        setResult(RESULT_OK, data);
        finish();
    }
}
