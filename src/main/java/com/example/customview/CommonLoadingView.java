/*
 * Swaps a container between a loading view, a network-error view and empty, while hiding or
 * restoring a main view and, in some variants, a bottom bar. Every show and error variant inflates
 * R.layout.data_refreshing fresh; the error variants hide its progress bar and replace its text.
 * The hide variants clear the container and mark it GONE, which undoes either state. A static flag
 * tracks only the three-argument Context show and hide pair, and getFlag reads it.
 */
package com.example.customview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.viewpager_fragment.R;

/**
 * These static helpers put a loading or error view into a LinearLayout container and hide or
 * restore sibling views. Every Context overload without a root view casts to Activity, so a
 * non-Activity context throws ClassCastException.
 */
public class CommonLoadingView {
	/**
	 * Static, so it is shared across all callers; only showLoadingView(Context,int,int) sets it
	 * true and only hindLoadingView(Context,int,int) sets it false, so the other variants leave it
	 * unchanged.
	 */
	private static Boolean isShowing = false;

	/**
	 * 
	 * @param context
	 * @param linearLayoutId	用来插入loading视图的容器
	 * 
	 * 
	 */
	public static void showLoadingView(Context context, int linearLayoutId) {
		Activity activity = (Activity) context;
		// Inflated with no parent, so the layout's own root layout params are ignored and addView
		// gives it the container's default params instead.
		View view = LayoutInflater.from(context).inflate(
				R.layout.data_refreshing, null);
		LinearLayout loadLayout = (LinearLayout) activity
				.findViewById(linearLayoutId);
		// There is no removeAllViews first, so calling this twice stacks two loading views; a hide
		// call clears them all.
		loadLayout.addView(view);
		loadLayout.setVisibility(View.VISIBLE);

	}

	public static void netError(Context context, int linearLayoutId) {
		Activity activity = (Activity) context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.data_refreshing, null);
		// The text and progress bar ids must exist in data_refreshing, because both lookups are
		// used without a null check.
		TextView textView = (TextView) view
				.findViewById(R.id.loading_data_textview);
		textView.setText("网络异常，无法访问相关数据");
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.loading_data_progressbar);
		progressBar.setVisibility(View.GONE);
		LinearLayout loadLayout = (LinearLayout) activity
				.findViewById(linearLayoutId);
		// Clearing first makes the error view replace a loading view or an earlier error instead
		// of stacking beside it.
		loadLayout.removeAllViews();
		loadLayout.addView(view);
		loadLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * @param context
	 * @param linearLayoutId 用来插入loading视图的容器
	 * 
	 */

	public static void hindLoadingView(Context context, int linearLayoutId) {
		Activity activity = (Activity) context;
		LinearLayout loadLayout = (LinearLayout) activity
				.findViewById(linearLayoutId);
		loadLayout.removeAllViews();
		loadLayout.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @param context
	 * @param linearLayoutId
	 *            用来插入视图的容器
	 * @param bottomBarId
	 *            底部栏id
	 * @param mainViewId
	 *            主视图id
	 */
	public static void showLoadingView(Context context, int linearLayoutId,
			int bottomBarId, int mainViewId) {
		Activity activity = (Activity) context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.data_refreshing, null);
		LinearLayout loadLayout = (LinearLayout) activity
				.findViewById(linearLayoutId);
		// findViewById returns null for ids not in the activity's layout, and the setVisibility
		// calls below would then throw NullPointerException, so all three ids must exist.
		View bottomBar = (View) activity.findViewById(bottomBarId);
		View mainView = (View) activity.findViewById(mainViewId);
		loadLayout.addView(view);
		loadLayout.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.GONE);
		mainView.setVisibility(View.GONE);
	}

	/**
	 * @param context
	 * @param linearLayoutId 用来插入视图的容器
	 * @param bottomBarId 底部栏
	 * @param mainViewId 主视图id
	 */
	public static void hindLoadingView(Context context, int linearLayoutId,
			int bottomBarId, int mainViewId) {
		Activity activity = (Activity) context;
		LinearLayout loadLayout = (LinearLayout) activity
				.findViewById(linearLayoutId);
		View bottomBar = (View) activity.findViewById(bottomBarId);
		View mainView = (View) activity.findViewById(mainViewId);
		loadLayout.removeAllViews();
		loadLayout.setVisibility(View.GONE);
		// Both bars are set to VISIBLE regardless of what their state was before the show call.
		bottomBar.setVisibility(View.VISIBLE);
		mainView.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * @param context
	 * @param linearLayoutId
	 *            用来插入视图的容器
	 * @param mainViewId
	 *            主视图id
	 */
	public static void showLoadingView(Context context, int linearLayoutId,
			int mainViewId) {
		// Same as the four-argument form but leaves any bottom bar alone, and it also sets the
		// shared flag.
		Activity activity = (Activity) context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.data_refreshing, null);
		LinearLayout loadLayout = (LinearLayout) activity
				.findViewById(linearLayoutId);
		View mainView = (View) activity.findViewById(mainViewId);
		loadLayout.addView(view);
		loadLayout.setVisibility(View.VISIBLE);
		mainView.setVisibility(View.GONE);
		isShowing = true;
	}

	public static void netError(Context context, int linearLayoutId,
			int mainViewId) {
		Activity activity = (Activity) context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.data_refreshing, null);
		TextView textView = (TextView) view
				.findViewById(R.id.loading_data_textview);
		textView.setText("网络异常，无法访问相关数据");
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.loading_data_progressbar);
		progressBar.setVisibility(View.GONE);
		LinearLayout loadLayout = (LinearLayout) activity
				.findViewById(linearLayoutId);
		// Unlike showLoadingView(Context,int,int), this does not touch isShowing, so getFlag keeps
		// its earlier value.
		View mainView = (View) activity.findViewById(mainViewId);
		loadLayout.removeAllViews();
		loadLayout.addView(view);
		loadLayout.setVisibility(View.VISIBLE);
		mainView.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @param context
	 * @param rootview
	 *            存放区域视图
	 * @param linearLayoutId
	 *            用来插入视图的容器
	 * @param mainViewId
	 *            主视图id
	 */
	public static void showLoadingView(Context context, View rootview,
			int linearLayoutId, int mainViewId) {
		// Views are looked up under rootview instead of the activity, so the container and the
		// main view only need to be inside rootview; the context is used only for inflating.
		View view = LayoutInflater.from(context).inflate(
				R.layout.data_refreshing, null);
		LinearLayout loadLayout = (LinearLayout) rootview
				.findViewById(linearLayoutId);
		View mainView = (View) rootview.findViewById(mainViewId);
		loadLayout.addView(view);
		loadLayout.setVisibility(View.VISIBLE);
		mainView.setVisibility(View.GONE);
	}

	public static void netError(Context context, View rootview,
			int linearLayoutId, int mainViewId) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.data_refreshing, null);
		TextView textView = (TextView) view
				.findViewById(R.id.loading_data_textview);
		textView.setText("网络异常，无法访问相关数据");
		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.loading_data_progressbar);
		progressBar.setVisibility(View.GONE);
		LinearLayout loadLayout = (LinearLayout) rootview
				.findViewById(linearLayoutId);
		View mainView = (View) rootview.findViewById(mainViewId);
		loadLayout.removeAllViews();
		loadLayout.addView(view);
		loadLayout.setVisibility(View.VISIBLE);
		mainView.setVisibility(View.GONE);
	}

	/**
	 * Pairs with the rootview show and error variants; it needs no context because it inflates
	 * nothing.
	 */
	public static void hindLoadingView(View rootview, int linearLayoutId,
			int mainViewId) {
		LinearLayout loadLayout = (LinearLayout) rootview
				.findViewById(linearLayoutId);
		View mainView = (View) rootview.findViewById(mainViewId);
		loadLayout.removeAllViews();
		loadLayout.setVisibility(View.GONE);
		mainView.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * @param context
	 * @param linearLayoutId
	 *            用来插入视图的容器
	 * @param mainViewId
	 *            主视图id
	 */

	public static void hindLoadingView(Context context, int linearLayoutId,
			int mainViewId) {
		Activity activity = (Activity) context;
		LinearLayout loadLayout = (LinearLayout) activity
				.findViewById(linearLayoutId);
		View mainView = (View) activity.findViewById(mainViewId);
		loadLayout.removeAllViews();
		loadLayout.setVisibility(View.GONE);
		mainView.setVisibility(View.VISIBLE);
		isShowing = false;
	}

	/**
	 * Starts false; it is true only between showLoadingView(Context,int,int) and the matching
	 * hindLoadingView(Context,int,int).
	 */
	public static Boolean getFlag() {
		return isShowing;
	}

}
