/*
 * Switches between two tab pages for opening scan-code payment, each backed by a fragment placed
 * in R.id.fragment_content. Tab clicks and the first onStart both go through handlerButtonClick.
 * In one committed transaction it hides every added fragment, recolours the tabs, and then adds
 * the chosen fragment on first use or shows it after that. It relies on fragmentManager having
 * been set in initData.
 */
package com.brineren.activity;

import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.fragment.ConnectFragment;
import com.brineren.fragment.RecommendFragment;

import org.kymjs.kjframe.ui.BindView;

public class OpenScanCodeActivity extends ExActivity implements View.OnClickListener {
	@BindView(id = R.id.recommend, click = true)
	private TextView recommend;
	@BindView(id = R.id.connect, click = true)
	private TextView connect;
	private FragmentManager fragmentManager;
	private RecommendFragment recommendFragment;
	private ConnectFragment connectFragment;

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.open_scan_code_pay);
	}

	@Override
	public void initData() {
		super.initData();
		fragmentManager = getSupportFragmentManager();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setTitle("开通扫码支付");
		setWindows();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs only when neither fragment exists yet, so returning to the screen keeps the current
		// tab instead of resetting to recommend.
		if (recommendFragment == null && connectFragment == null) {
			setDefaultFragment();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		handlerButtonClick(v.getId());
	}

	private void onResetButton() {
		// Resets both tabs to black on white before the chosen one is highlighted.
		recommend.setBackgroundColor(Color.WHITE);
		recommend.setTextColor(Color.BLACK);
		connect.setBackgroundColor(Color.WHITE);
		connect.setTextColor(Color.BLACK);
	}

	/**
	 * 设置默认显示的页面 (推荐开通的页面)
	 */
	private void setDefaultFragment() {
		handlerButtonClick(R.id.recommend);
	}

	private void handlerButtonClick(int index) {
		FragmentTransaction fragmentTransaction = this.fragmentManager.beginTransaction();
		// Hiding first leaves only the selected fragment visible. Fragments are created once and
		// then kept, so their state survives tab switches.
		hideFragments(fragmentTransaction);
		// An id other than the two tabs hides both fragments and shows nothing.
		switch (index) {
		case R.id.recommend:
			onResetButton();
			recommend.setBackgroundColor(0xFF69D7B0);
			recommend.setTextColor(Color.WHITE);
			if (recommendFragment == null) {
				recommendFragment = new RecommendFragment();
				fragmentTransaction.add(R.id.fragment_content, recommendFragment);
			} else {
				fragmentTransaction.show(recommendFragment);
			}
			break;
		case R.id.connect:
			onResetButton();
			connect.setBackgroundColor(0xFF69D7B0);
			connect.setTextColor(Color.WHITE);
			if (connectFragment == null) {
				connectFragment = new ConnectFragment();
				fragmentTransaction.add(R.id.fragment_content, connectFragment);
			} else {
				fragmentTransaction.show(connectFragment);
			}
			break;
		}
		fragmentTransaction.commit();
	}

	/**
	 * 隐藏所有已添加的页面
	 * 
	 * @param fragmentTransaction
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (recommendFragment != null) {
			fragmentTransaction.hide(recommendFragment);
		}
		if (connectFragment != null) {
			fragmentTransaction.hide(connectFragment);
		}
	}

}
