package com.brineren.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import org.json.JSONException;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Background task of the current screens (OkUtils requests). With the dialog on (the one-argument
 * form, or true) it shows the same SweetAlert progress dialog as api/MyHttpLoading while it runs.
 * false runs silently: the background refreshes and TimerService, whose context is a Service.
 * A null result goes to doNullResult (by default the dialog turns into the "网络异常" warning),
 * so doStuffWithResult only ever sees a result.
 */
public abstract class OkHttpLoading<Params, Result> extends AsyncTask<Params, Void, Result> {

	private final Context mContext;
	private final boolean mIsDialogActivity;
	private SweetAlertDialog mDialog;

	public OkHttpLoading(Context ctx) {
		this(ctx, true);
	}

	public OkHttpLoading(Context ctx, boolean isDialogActivity) {
		this.mContext = ctx;
		this.mIsDialogActivity = isDialogActivity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!mIsDialogActivity || !(mContext instanceof Activity)
				|| ((Activity) mContext).isFinishing()) {
			return;
		}
		try {
			mDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
			mDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
			mDialog.setTitleText("拼命加载中...");
			mDialog.setCancelable(false);
			mDialog.show();
		} catch (RuntimeException e) {
			LogUtils.e("OkHttpLoading: dialog not shown " + e);
			mDialog = null;
		}
	}

	@Override
	public abstract Result doInBackground(Params... params);

	@Override
	protected void onPostExecute(Result result) {
		if (result == null) {
			doNullResult(mDialog);
			return;
		}
		dismiss();
		try {
			doStuffWithResult(result);
		} catch (JSONException e) {
			LogUtils.e("OkHttpLoading: bad answer " + e);
		}
	}

	/**
	 * Called instead of doStuffWithResult when the request brought nothing back (no network,
	 * server error). pDialog is null when the task runs without a dialog.
	 */
	public void doNullResult(SweetAlertDialog pDialog) {
		if (pDialog == null) {
			LogUtils.e("OkHttpLoading: no answer");
			return;
		}
		try {
			if (pDialog.isShowing()) {
				pDialog.setTitleText("网络异常!")
						.setContentText("请检查您的网络是否已打开")
						.setConfirmText("好的")
						.changeAlertType(SweetAlertDialog.WARNING_TYPE);
				pDialog.setCancelable(true);
			}
		} catch (RuntimeException e) {
			dismiss();
		}
	}

	public abstract void doStuffWithResult(Result r) throws JSONException;

	@Override
	protected void onCancelled() {
		dismiss();
	}

	private void dismiss() {
		if (mDialog != null) {
			try {
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (RuntimeException e) {
				LogUtils.e("OkHttpLoading: dialog not dismissed " + e);
			}
			mDialog = null;
		}
	}
}
