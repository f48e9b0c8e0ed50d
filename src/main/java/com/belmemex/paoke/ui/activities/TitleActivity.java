/*
 * Wraps every subclass screen in a shared frame. onCreate installs the frame layout through the
 * superclass, and the overridden setContentView variants then put the subclass's layout into the
 * content FrameLayout instead of replacing the frame. The title TextView follows the activity
 * title through onTitleChanged, and the back arrow sends its clicks to onBackClicked. Subclasses
 * must call super.onCreate before their own setContentView, because flContent is null until then.
 */
package com.belmemex.paoke.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.utils.GradeUtils;

/**
 * A screen with a title bar (back arrow, title, room for more views) above the layout given to
 * setContentView.
 */
public abstract class TitleActivity extends BaseActivity {
	private FrameLayout flTitle;
	private FrameLayout flContent;
	private TextView tvTitle;
	private ImageView ivBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		noTitleBar();
		super.onCreate(savedInstanceState);
		// Calling super.setContentView skips the overrides below, which would otherwise try to
		// fill flContent while it is still null.
		super.setContentView(R.layout.view_title_activity_frame);
		flTitle = (FrameLayout) findViewById(R.id.fl_view_title_activity_frame_title);
		flContent = (FrameLayout) findViewById(R.id.fl_view_title_activity_frame_content);
		tvTitle = (TextView) findViewById(R.id.tv_view_title_activity_frame_title);
		ivBack = (ImageView) findViewById(R.id.iv_view_title_activity_frame_back);
		tvTitle.setText(getTitle());
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClicked(v);
			}
		});
	}

	@Override
	public void setContentView(int layoutResID) {
		// Clearing first makes each call replace the earlier content instead of stacking on it.
		// The inflater attaches the result to flContent as its parent.
		flContent.removeAllViews();
		getLayoutInflater().inflate(layoutResID, flContent, true);
	}

	@Override
	public void setContentView(View view) {
		flContent.removeAllViews();
		flContent.addView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		flContent.removeAllViews();
		flContent.addView(view, params);
	}

	public void setTitle(String title) {
		super.setTitle(title);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// tvTitle is null until onCreate has found it, so a title change before then only reaches
		// the superclass.
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	public void addViewToTitleContainer(View v, FrameLayout.LayoutParams lp) {
		flTitle.addView(v, lp);
	}

	public ImageView getLeftImageView() {
		return ivBack;
	}

	/**
	 * Returns the same back arrow as getLeftImageView.
	 */
	public ImageView getIvBack() {
		return ivBack;
	}

	/**
	 * The back arrow of the title bar was clicked: closes the screen.
	 */
	protected void onBackClicked(View v) {
		finish();
	}

	/**
	 * @return the level icon of grade
	 */
	protected int getGradeResId(int grade) {
		return GradeUtils.getGradeResId(grade);
	}
}
