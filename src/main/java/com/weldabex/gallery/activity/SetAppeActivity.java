/*
 * Holds three mutually exclusive on/off switches whose states persist in the "set_appellation"
 * preferences under BoolSetName, BoolFirstName and BoolLastName. initData loads the flags and
 * draws each switch. Tapping a switch toggles it, turns the other two off and closes the screen.
 * Tapping the layout row opens SetAliasActivity. The three flags are written back after every
 * click and when the back key is pressed.
 */
package com.weldabex.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;
import com.weldabex.gallery.dao.PreferencesHelper;

/**
 * 设置称谓 点击后进去后可以修改
 * 
 */
public class SetAppeActivity extends CG_BaseActivity implements View.OnClickListener {
    public static final String TAG = SetAppeActivity.class.getSimpleName();
    private TextView mTitleText;
    private Button mBtnLeft;
    private ImageView mSetName, mSetFirstName, mSetLastName;
    /**
     * After any toggle through BackgroundChange, at most one of these is true. On load they hold
     * whatever was last saved.
     */
    private boolean BoolSetName = false, BoolFirstName = false,
            BoolLastName = false;
    private PreferencesHelper helper;
    private RelativeLayout RLSetContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_appell);
        helper = new PreferencesHelper(this,"set_appellation");
        initWidget();
        initData();
    }



    private void initData() {// 获取布尔值做判断
        // A missing key reads as false, so on first use all three switches show as off.
        BoolSetName = helper.getBoolean("BoolSetName", false);
        BoolFirstName = helper.getBoolean("BoolFirstName", false);
        BoolLastName = helper.getBoolean("BoolLastName", false);

        if (BoolSetName == true) {
            mSetName.setImageResource(R.drawable.btn_on);
        } else {
            mSetName.setImageResource(R.drawable.btn_off);
        }
        if (BoolFirstName == true) {
            mSetFirstName.setImageResource(R.drawable.btn_on);
        } else {
            mSetFirstName.setImageResource(R.drawable.btn_off);
        }
        if (BoolLastName == true) {
            mSetLastName.setImageResource(R.drawable.btn_on);
        } else {
            mSetLastName.setImageResource(R.drawable.btn_off);
        }
    }

    private void initWidget() {
        mTitleText = (TextView) findViewById(R.id.top_title_tv);
        RLSetContact = (RelativeLayout) findViewById(R.id.set_appe_layout);
        mBtnLeft = (Button) findViewById(R.id.top_btn_left);
        mSetName = (ImageView) findViewById(R.id.image_set_name);
        mSetFirstName = (ImageView) findViewById(R.id.image_set_firstname);
        mSetLastName = (ImageView) findViewById(R.id.image_set_lastname);

        mTitleText.setText("设置称谓");
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnLeft.setText("返回");

        mBtnLeft.setOnClickListener(this);
        mSetName.setOnClickListener(this);
        mSetFirstName.setOnClickListener(this);
        mSetLastName.setOnClickListener(this);
        // The whole layout row is clickable, and tapping it leads to the alias screen.
        RLSetContact.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.image_set_name:
            // Indexes 0, 1 and 2 select the name, first-name and last-name switch in
            // BackgroundChange.
            BackgroundChange(0);
            finish();
            break;
        case R.id.image_set_firstname:
            BackgroundChange(1);
            finish();
            break;
        case R.id.image_set_lastname:
            BackgroundChange(2);
            finish();
            break;
        case R.id.set_appe_layout:
            // The alias screen opens on top of this one without closing it. The flags are saved
            // unchanged below.
            Intent intent = new Intent(SetAppeActivity.this,SetAliasActivity.class);
            startActivity(intent);
            break;
        case R.id.top_btn_left:
            finish();
            break;
        }
        // This runs for every click. Because finish() only schedules the close, the flags changed
        // in the cases above are still saved here.
        helper.setBoolean("BoolSetName", BoolSetName);
        helper.setBoolean("BoolFirstName", BoolFirstName);
        helper.setBoolean("BoolLastName", BoolLastName);
    }

    /**
     * Flips the chosen switch and forces the other two off, updating each image to match its flag.
     * For example, with BoolSetName true, choosing 1 sets BoolFirstName true and BoolSetName
     * false. Choosing the switch that is already on leaves all three off.
     */
    private void BackgroundChange(int i) {
        switch (i) {
        case 0:
            if (BoolSetName == false) {
                mSetName.setImageResource(R.drawable.btn_on);
                BoolSetName = true;
            } else {
                mSetName.setImageResource(R.drawable.btn_off);
                BoolSetName = false;
            }
            BoolFirstName = false;
            BoolLastName = false;
            mSetFirstName.setImageResource(R.drawable.btn_off);
            mSetLastName.setImageResource(R.drawable.btn_off);
            break;
        case 1:
            if (BoolFirstName == false) {
                mSetFirstName.setImageResource(R.drawable.btn_on);
                BoolFirstName = true;
            } else {
                mSetFirstName.setImageResource(R.drawable.btn_off);
                BoolFirstName = false;
            }
            BoolSetName = false;
            BoolLastName = false;
            mSetName.setImageResource(R.drawable.btn_off);
            mSetLastName.setImageResource(R.drawable.btn_off);
            break;
        case 2:
            if (BoolLastName == false) {
                mSetLastName.setImageResource(R.drawable.btn_on);
                BoolLastName = true;
            } else {
                mSetLastName.setImageResource(R.drawable.btn_off);
                BoolLastName = false;
            }
            BoolSetName = false;
            BoolFirstName = false;
            mSetName.setImageResource(R.drawable.btn_off);
            mSetFirstName.setImageResource(R.drawable.btn_off);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The back key saves the current flags before closing. Every key, back included, is
            // then passed to the default handling.
            helper.setBoolean("BoolSetName", BoolSetName);
            helper.setBoolean("BoolFirstName", BoolFirstName);
            helper.setBoolean("BoolLastName", BoolLastName);
            finish();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
