/*
 * Shows one message passed in the starting Intent under "MsgBo", with its content and creation
 * time. It also has a back button. When the message has a positive target id, it shows a link that
 * opens the study list for that task and closes this screen.
 */
package com.tortator.ngl.ui.msg;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortator.ngl.R;
import com.tortator.ngl.api.StringUtils;
import com.tortator.ngl.bean.MsgBo;
import com.tortator.ngl.ui.Actiivty_Study_List;
import com.tortator.ngl.ui.BaseActivity;

public class Activity_Msg_Info extends BaseActivity {
	private ImageView iv_break;
	private TextView tv_action_title,tv_msg,tv_time,tv_task;
	private MsgBo msgbo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_info);
		// The message must be read before initView, which fills every text view from it.
		msgbo = (MsgBo)getIntent().getSerializableExtra("MsgBo");
		initView();
		
		iv_break.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		 
		tv_task.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Activity_Msg_Info.this,Actiivty_Study_List.class);
				// The target id is turned into an int through its string form and sent as the
				// "taskId" extra.
				i.putExtra("taskId", Integer.parseInt(String.valueOf(msgbo.getTargetId())));
				startActivity(i);
				// Finishing here means going back from the study list skips this message screen.
				finish();
			}
		});
	}

	private void initView() {
		iv_break = (ImageView)findViewById(R.id.iv_break);
		tv_action_title = (TextView)findViewById(R.id.tv_action_title);
		tv_msg = (TextView)findViewById(R.id.tv_msg);
		tv_time = (TextView)findViewById(R.id.tv_time);
		tv_task = (TextView)findViewById(R.id.tv_task);
		//换字体
		Typeface typeface = StringUtils.get(this,"hk");
		tv_action_title.setTypeface(typeface);
		tv_task.setTypeface(typeface);
		
		tv_action_title.setText("信息详情");
		tv_msg.setText(msgbo.getContent());
		tv_time.setText(msgbo.getCreatedDate());
		
		tv_task.setText("任务详情");
		// A target id of zero or less means no linked task, so the link is hidden with GONE, which
		// also frees its layout space.
		if(msgbo.getTargetId()<=0){
			tv_task.setVisibility(View.GONE);
		}else{
			tv_task.setVisibility(View.VISIBLE);
		}
		
	}
}
