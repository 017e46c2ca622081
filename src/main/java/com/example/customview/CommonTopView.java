/*
 * Title bar view that inflates common_top_view into itself at construction and caches its back
 * button, right button, title text, count text and layout containers. Callers configure it after
 * construction through setters that change text, images, listeners or visibility; the text and
 * image setters also make their view visible. Each constructor stores the context, which is later
 * used for string lookups and as the right button's click listener.
 */
package com.example.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.viewpager_fragment.R;

public class CommonTopView extends RelativeLayout {

	// 标题部分可以调用到的views
	private ImageView goBack;
	private RelativeLayout topView;
	private LinearLayout mainTitleBgLayout;
	private TextView appTitle;
	private ImageView rightButton;
	private TextView countTitle;
	private LayoutInflater inflater;
	private View layout;
	private Context context;
	private LinearLayout.LayoutParams bigTitleLp;
	private RelativeLayout.LayoutParams params;

	public CommonTopView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	public CommonTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public CommonTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	/**
	 * 初始化控件
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		inflater = LayoutInflater.from(context);
		// With attachToRoot true, the inflated children are added to this view and this view
		// itself is returned, so layout and this are the same object.
		layout = inflater.inflate(R.layout.common_top_view, this, true);
		topView = (RelativeLayout) layout.findViewById(R.id.top_view);
		goBack = (ImageView) layout.findViewById(R.id.goback);
		rightButton = (ImageView) layout.findViewById(R.id.rightButton);
		appTitle = (TextView) layout.findViewById(R.id.app_title);
		countTitle = (TextView) layout.findViewById(R.id.count_title);
		mainTitleBgLayout = (LinearLayout) findViewById(R.id.main_title_bg_layout);
		// These casts require main_title_bg_layout's parent to be a RelativeLayout and app_title's
		// parent to be a LinearLayout, otherwise construction throws ClassCastException.
		params= (RelativeLayout.LayoutParams) mainTitleBgLayout.getLayoutParams();
		bigTitleLp=(android.widget.LinearLayout.LayoutParams) appTitle.getLayoutParams();
	}

	/**
	 * 控件的get set方法
	 */

	public TextView getAppTitle() {
		return appTitle;
	}

	/**
	 * 设置标题
	 * 
	 * @param strId
	 *            标题的id
	 */
	public void setAppTitle(int strId) {

		appTitle.setText(context.getString(strId));
		appTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置复合标题
	 * 
	 * @param strId
	 *            标题的id
	 * @param secondStrId
	 *            标题2的id
	 */
	public void setAppTitle(int strId, int secondStrId) {
		// Joins the two strings with no separator, e.g. "Home" and "(3)" give "Home(3)".
		StringBuilder sb = new StringBuilder();
		sb.append(context.getString(strId));
		sb.append(context.getString(secondStrId));

		appTitle.setText(sb.toString());
		appTitle.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            标题文字
	 */
	public void setAppTitle(String title) {

		appTitle.setText(title);
		appTitle.setVisibility(View.VISIBLE);
	}

	public TextView getCountTitle() {
		return countTitle;
	}

	public void setCountTitle(String countTitle) {
		// The this prefix is needed because the parameter shadows the field of the same name.
		this.countTitle.setText(countTitle);
		this.countTitle.setVisibility(View.VISIBLE);
	}

	public ImageView getGoBack() {
		return goBack;
	}

	public ImageView getRightButton() {
		return rightButton;
	}

	/**
	 * 
	 * @param setCountTitleViewVisible
	 *            当为true时，显示当前页面的数量,为false时消失
	 */
	public void setCountTitleViewVisible(boolean setCountTitleViewVisible) {
		if (setCountTitleViewVisible) {
			countTitle.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the count takes no space in the layout.
			countTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置返回按钮样式
	 * 
	 * @param drawable
	 */
	public void setGoBackViewDrawable(Drawable drawable) {
		goBack.setImageDrawable(drawable);
		goBack.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置返回按钮图片样式
	 * 
	 * @param sorce
	 *            图片资源
	 */
	public void setGoBackImageResource(int sorce) {
		goBack.setImageResource(sorce);
		goBack.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * @param setRightButtonClick
	 *            当为true时默认点击跳转
	 */
	public void setRightButtonClick(boolean setRightButtonClick) {
		if (setRightButtonClick) {
			// OnClickListener here is View.OnClickListener, inherited as a nested type; a context
			// that implements it becomes the click handler.
			if (context instanceof OnClickListener) {
				rightButton.setOnClickListener((android.view.View.OnClickListener) context);
			} else {
				// Clears any earlier listener when the context cannot handle the click; passing
				// false leaves the current listener untouched.
				rightButton.setOnClickListener(null);
			}

		}
	}

	/**
	 * 
	 * @param setRightButtonVisible
	 *            当为true时，显示右侧小按钮，false就不显示
	 */
	public void setRightButtonVisible(boolean setRightButtonVisible) {
		if (setRightButtonVisible) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置右侧小按钮的图片，不改变其显示状态
	 * 
	 * @param sorce
	 *            右侧小按钮图片
	 */
	public void setRightImageSorce(int sorce) {
		rightButton.setImageResource(sorce);
	}

	/**
	 * 显示右侧小按钮，标题参数未使用
	 * 
	 * @param title
	 *            右侧小按钮的标题
	 */
	public void setRightTitle(String title) {
		rightButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 让标题栏可以获得焦点
	 */
	public void setTopViewFocus() {
		// Setting both flags lets the bar take focus after a touch as well as from keys or a
		// trackball.
		topView.setFocusable(true);
		topView.setFocusableInTouchMode(true);
	}

	// 去掉标题的外边距
	public void setFitTitle() {
		// Changes the params captured in initView, then sets them again so the view requests a new
		// layout; the margins are not restored afterwards.
		bigTitleLp.setMargins(0, 0, 0, 0);
		appTitle.setLayoutParams(bigTitleLp);
	}
}
