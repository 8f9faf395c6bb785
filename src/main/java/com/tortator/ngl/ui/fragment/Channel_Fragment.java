/*
 * Shows four channel images; tapping one opens Channel_Info with that channel's display title and
 * int id as intent extras. The root view is inflated once and reused across view re-creation, and
 * resume and pause bracket a page-view statistic under a fixed name.
 */
package com.tortator.ngl.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaStatistics;
import com.tortator.ngl.R;
import com.tortator.ngl.ui.BaseFragment;
import com.tortator.ngl.ui.Channel_Info;

public class Channel_Fragment extends BaseFragment {
	
	private ImageView iv_ngl, iv_voa, iv_ted, iv_sb;
	
	/**
	 * Kept across onCreateView calls; onDestroyView detaches it from its parent so it can be
	 * returned again.
	 */
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_channel, null);
		}
		// Views are looked up and listeners reattached on every call, replacing the previous
		// listeners on the reused views.
		findViewById();
		setOnClickListener();
		return rootView;
	}
	
	private void findViewById() {
		iv_ngl = (ImageView) rootView.findViewById(R.id.iv_ngl);
		iv_voa = (ImageView) rootView.findViewById(R.id.iv_voa);
		iv_ted = (ImageView) rootView.findViewById(R.id.iv_ted);
		iv_sb = (ImageView) rootView.findViewById(R.id.iv_sb);
	}
	
	private void setOnClickListener() {
		iv_ngl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each listener sends a title string under "title" and an int under "id"; the
				// other three differ only in these values.
				Intent i_ngl = new Intent(getActivity() , Channel_Info.class);
				i_ngl.putExtra("title", "美国国家地理");
				i_ngl.putExtra("id", 16);
				startActivity(i_ngl);
			}
		});
		
		iv_voa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i_voa = new Intent(getActivity() , Channel_Info.class);
				i_voa.putExtra("title", "美国之音");
				i_voa.putExtra("id", 17);
				startActivity(i_voa);
			}
		});
		
		iv_ted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i_ted = new Intent(getActivity() , Channel_Info.class);
				i_ted.putExtra("title", "TED公开课");
				i_ted.putExtra("id", 19);
				startActivity(i_ted);
			}
		});
		
		iv_sb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i_sb = new Intent(getActivity() , Channel_Info.class);
				i_sb.putExtra("title", "我眼看英国");
				i_sb.putExtra("id", 20);
				startActivity(i_sb);
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		// Detaching is needed because a view that still has a parent cannot be added to another
		// container on the next onCreateView.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FrontiaStatistics stat = Frontia.getStatistics();
		// Started here and ended in onPause under the same name.
		stat.pageviewStart(this, "Channel_Fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		FrontiaStatistics stat = Frontia.getStatistics();
		stat.pageviewEnd(this, "Channel_Fragment");
	}

}
