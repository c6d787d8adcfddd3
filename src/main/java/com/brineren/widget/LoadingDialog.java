package com.brineren.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

/**
 * Background task of the older screens that shows a progress dialog while it runs.
 * The activity passed first is the one the dialog and the messages appear on. The dialog shows
 * getString(loadingMsg); the four-argument form with Enddismiss false shows none (the "load
 * next page" calls, which show their own footer spinner). Back on the dialog cancels the task,
 * which reaches onCancelled(). doStuffWithResult always gets the result, null included: the
 * subclasses check it and show their own failure tip. failMsg is shown only when the task is
 * cancelled or when doStuffWithResult fails.
 */
public abstract class LoadingDialog<Params, Result> extends AsyncTask<Params, Void, Result> {

	private static final String TAG = "LoadingDialog";

	private final Activity mActivity;
	private final int mLoadingMsg;
	private final int mFailMsg;
	private final boolean mShowDialog;
	private ProgressDialog mProgressDialog;

	public LoadingDialog(Activity activity, int loadingMsg, int failMsg) {
		this(activity, loadingMsg, failMsg, true);
	}

	public LoadingDialog(Activity activity, int loadingMsg, int failMsg, boolean Enddismiss) {
		this.mActivity = activity;
		this.mLoadingMsg = loadingMsg;
		this.mFailMsg = failMsg;
		this.mShowDialog = Enddismiss;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!mShowDialog || mActivity == null || mActivity.isFinishing()) {
			return;
		}
		try {
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setMessage(text(mLoadingMsg));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					LoadingDialog.this.cancel(true);
				}
			});
			mProgressDialog.show();
		} catch (RuntimeException e) {
			// the window is gone (activity finishing): run without a dialog
			Log.e(TAG, "progress dialog not shown", e);
			mProgressDialog = null;
		}
	}

	@Override
	public abstract Result doInBackground(Params... params);

	@Override
	protected void onPostExecute(Result result) {
		dismissDialog();
		try {
			doStuffWithResult(result);
		} catch (RuntimeException e) {
			Log.e(TAG, "doStuffWithResult failed", e);
			failMsg();
		}
	}

	/**
	 * Handles the result on the UI thread; result is null when the background work failed.
	 */
	public abstract void doStuffWithResult(Result result);

	@Override
	protected void onCancelled(Result result) {
		dismissDialog();
		failMsg();
		onCancelled();
	}

	private void failMsg() {
		if (mActivity == null || mActivity.isFinishing() || mFailMsg == 0) {
			return;
		}
		try {
			Toast.makeText(mActivity, text(mFailMsg), Toast.LENGTH_SHORT).show();
		} catch (RuntimeException e) {
			Log.e(TAG, "fail message not shown", e);
		}
	}

	private String text(int resId) {
		try {
			return mActivity.getString(resId);
		} catch (RuntimeException e) {
			return "";
		}
	}

	private void dismissDialog() {
		if (mProgressDialog != null) {
			try {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			} catch (RuntimeException e) {
				Log.e(TAG, "progress dialog not dismissed", e);
			}
			mProgressDialog = null;
		}
	}
}
