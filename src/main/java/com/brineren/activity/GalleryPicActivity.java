package com.brineren.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.adapter.GuideFirstHeadPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助：可左右滑动的帮助图片。
 */
public class GalleryPicActivity extends ExActivity {
	/** 帮助图片，顺序与 R.array.scr_help_captions 一致 */
	private static final int[] PICS = { R.drawable.screens_help_1, R.drawable.screens_help_2,
			R.drawable.screens_help_3 };
	private ImageView img_back;
	private TextView tv_title, tv_page;
	private ViewPager vp_help;
	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_pic);
		setupView();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("帮助");
		tv_page = (TextView) findViewById(R.id.tv_page);

		String[] captions = getResources().getStringArray(R.array.scr_help_captions);
		views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < PICS.length; i++) {
			View page = inflater.inflate(R.layout.gallery_pic_item, null);
			((ImageView) page.findViewById(R.id.iv_pic)).setImageResource(PICS[i]);
			((TextView) page.findViewById(R.id.tv_caption)).setText(captions[i]);
			views.add(page);
		}
		vp_help = (ViewPager) findViewById(R.id.vp_help);
		vp_help.setAdapter(new GuideFirstHeadPageAdapter(views));
		vp_help.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		showPage(0);
	}

	private void showPage(int position) {
		tv_page.setText((position % views.size() + 1) + "/" + views.size());
	}
}
