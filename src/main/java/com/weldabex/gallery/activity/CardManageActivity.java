/*
 * Shows the card management screen: it sets the title and makes two rows open the card screens.
 * Tapping the send row starts SendCardActivity and tapping the edit row starts EditCardActivity;
 * neither gets extras and no result is awaited.
 */
package com.weldabex.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldabex.gallery.CG_BaseActivity;
import com.weldabex.gallery.R;

public class CardManageActivity extends CG_BaseActivity implements
		View.OnClickListener {
	
	private TextView mTitleText;
	private RelativeLayout RLSendCard;
	private RelativeLayout RLEditCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_manage);
		initWidget();
	}
	
	/**
	 * Must run after setContentView, because the lookups search the card_manage layout; the
	 * activity is the listener for both rows and onClick tells them apart by view id.
	 */
	private void initWidget(){
		mTitleText = (TextView)findViewById(R.id.top_title_tv);
		RLSendCard = (RelativeLayout)findViewById(R.id.rl_send_card);
		RLEditCard = (RelativeLayout)findViewById(R.id.rl_edit_card);
		mTitleText.setText("名片管理");
		RLSendCard.setOnClickListener(this);
		RLEditCard.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_send_card:
			startActivity(new Intent(this, SendCardActivity.class));
			break;
		case R.id.rl_edit_card:
			startActivity(new Intent(this, EditCardActivity.class));
			break;

		default:
			break;
		}
	}
	
	
	

}
