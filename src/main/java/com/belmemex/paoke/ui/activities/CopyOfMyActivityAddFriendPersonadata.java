/*
 * Shows another user's profile and lets the viewer send them a friend request. onCreate reads the
 * target user id from the launching Intent, binds the views, then asks PersonaldataController for
 * that user's data, passing mHandler and PERSONALDATA_XINXI_WHAT. The reply arrives on mHandler,
 * which stores it in the user field and calls initData to fill the views. The user field stays
 * null until such a reply succeeds, so initData and headImg rely on it having arrived. Clicks go
 * through onClick to other screens, carrying either userId or the fetched User.
 */
package com.belmemex.paoke.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.MyPersonaldataGridViewAdpter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.PersonaldataController;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.User;
import com.belmemex.paoke.ui.customviews.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 		查看好友隐私页面
 */
public class CopyOfMyActivityAddFriendPersonadata extends TitleActivity implements View.OnClickListener{
	// 个人信息请求的消息标识
	private static final int PERSONALDATA_XINXI_WHAT = 14496854;

	private GridView gridview_personadata;
	private ScrollView SrcollviewPersonaldata;
	private RoundedImageView mImgPersonaldataIcon;
	private TextView mTxtPersonaldataName;
	private TextView mTxtPersonaldataSex;
	private TextView mTxtPersonaldataAge;
	private ImageView mImgPersonaldataCertfication;
	private TextView mTxtPersonaldataLevle;
	private LinearLayout mLinPersonaldataReceivingBtn;
	private LinearLayout mLinPersonaldataMytaskBtn;
	private TextView mTxtPersonaldataReceivingNum;
	private TextView mTxtPersonaldataMytaskNum;
	private TextView mTxtPersonaldataUid;
	private TextView mTxtPersonaldataCertification;
	private LinearLayout mLinPersonaldataCertificaitonBtn;
	private LinearLayout mLinPerosonaldataDongtai;
	private ImageView mImgSex;
	private TextView mTxtPerFangkeNum;
	private LinearLayout mLinAddFriend;
	private TextView mTxtAddFriends;
	private TextView mTxtPerDaongtai;
	
	
	
	/**
	 * Profile returned by the server for userId. It is set only in mHandler after a successful
	 * reply and is read by initData, headImg and the add-friend click.
	 */
	private User user;
	
	/**
	 * Id of the user being viewed, taken from the Intent. It is sent as the lookup id in
	 * getPersonaldata and passed on to the task and news screens.
	 */
	private int userId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_personaldata);
		setTitle(getString(R.string.personaldata));
		// The request below also needs the logged-in user's id, so without a login the screen
		// closes before any view is bound or any request is sent.
		if (!PaokeApplication.isLogind()) {
			Log.e(TAG, "activity can be not null.");
			this.finish();
			return ;
		}
		// Defaults to -1 when the extra is missing, and that value is then sent to the server
		// unchanged.
		userId = getIntent().getIntExtra(Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY, -1);
		initViews();
		getPersonaldata();
		// Delayed by 50 ms so the reset runs after the views have been laid out. scrollTo(0, 0)
		// then shows the top of the page instead of wherever the grid's layout left the scroll
		// position.
		gridview_personadata.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SrcollviewPersonaldata.scrollTo(0, 0);
			}
		}, 50);
	}
	@Override
	public void onClick(View v) {
		
		// Dispatches on view id. Only views registered in initViews reach here, and the
		// certification row is set to GONE there, so it cannot be tapped on this screen.
		switch (v.getId()) {
		
		case R.id.txt_addfriends: //添加好友按钮
			Intent mIntent2 = new Intent(this,SendFriendsRequestActivity.class);
			// Passes the whole fetched User rather than just its id, so the request screen
			// receives the profile as it was loaded.
			mIntent2.putExtra(Constent.IntentKey.TO_SEND_FRIENDS_REQUEST_USER_KEY, user);
			this.startActivity(mIntent2);
			break;
		case R.id.lin_personaldata_receiving_btn: //跳转到收到的任务
			this.onViewReceivedTaskClicked();
			break;
			
		case R.id.lin_personaldata_mytask_btn: //跳转到发布的任务
			this.onViewPublishedTaskClicked();
			break;
			
		case R.id.lin_personaldata_certification_btn: //不是我的跳转到认证
			Intent mIntentCertification = new Intent(this,MyActivityMenuCertification.class);
			this.startActivity(mIntentCertification);
			break;
		case R.id.lin_personaldata_mydongtai:  //跳转到最新动态
			Intent mIntent = new Intent(this,MyNewsActivity.class);
			// Uses the literal key "myNews" instead of a Constent key, so MyNewsActivity must read
			// exactly that name.
			mIntent.putExtra("myNews", userId);
			this.startActivity(mIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到收到的任务
	 */
	private void onViewReceivedTaskClicked() {
		// Both task shortcuts send userId under the same key and differ only in the target
		// activity.
		Intent mIntentReceived = new Intent(this,ReceivedTaskWithFriendsActivity.class);
		mIntentReceived.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, userId);
		CopyOfMyActivityAddFriendPersonadata.this.startActivity(mIntentReceived);
	}
	/**
	 * 跳转到发布的任务
	 */
	private void onViewPublishedTaskClicked() {
		Intent mIntentMytask = new Intent(this,PublishedTaskWithFriendsActivity.class);
		mIntentMytask.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, userId);
		CopyOfMyActivityAddFriendPersonadata.this.startActivity(mIntentMytask);
	}
	@Override
	protected void initViews() {
		gridview_personadata = (GridView) this.findViewById(R.id.gridview_personaldata);
		SrcollviewPersonaldata = (ScrollView) this.findViewById(R.id.srcollview_personaldata);
		mImgPersonaldataIcon = (RoundedImageView) this.findViewById(R.id.img_personaldata_icon);
		mTxtPersonaldataName = (TextView) this.findViewById(R.id.txt_personaldata_name);
		mTxtPersonaldataSex = (TextView) this.findViewById(R.id.txt_personaldata_sex);
		mTxtPersonaldataAge = (TextView) this.findViewById(R.id.txt_personaldata_age);
		mImgPersonaldataCertfication = (ImageView) this.findViewById(R.id.img_personaldata_certification);
		mTxtPersonaldataLevle = (TextView) this.findViewById(R.id.txt_personaldata_level);
		mLinPersonaldataReceivingBtn = (LinearLayout) this.findViewById(R.id.lin_personaldata_receiving_btn);
		mLinPersonaldataMytaskBtn = (LinearLayout) this.findViewById(R.id.lin_personaldata_mytask_btn);
		mTxtPersonaldataReceivingNum = (TextView) this.findViewById(R.id.txt_personaldata_receivingtask_num);
		mTxtPersonaldataMytaskNum = (TextView) this.findViewById(R.id.txt_personaldata_mytask_num);
		mTxtPersonaldataUid = (TextView) this.findViewById(R.id.txt_personaldata_uid);
		mTxtPersonaldataCertification = (TextView) this.findViewById(R.id.txt_personaldata_certification);
		mLinPersonaldataCertificaitonBtn = (LinearLayout) this.findViewById(R.id.lin_personaldata_certification_btn);
		// Hidden because certification is not offered while viewing someone else.
		mLinPersonaldataCertificaitonBtn.setVisibility(View.GONE);
		mLinPerosonaldataDongtai = (LinearLayout) this.findViewById(R.id.lin_personaldata_mydongtai);
		mImgSex = (ImageView) this.findViewById(R.id.img_per_sex);
		mTxtPerFangkeNum = (TextView) this.findViewById(R.id.txt_perfangke_num);
		mLinAddFriend = (LinearLayout) this.findViewById(R.id.lin_addfriends);
		// Forced visible here. Together with the GONE above, this is what sets up the shared
		// layout for viewing another user.
		mLinAddFriend.setVisibility(View.VISIBLE);
		mTxtAddFriends = (TextView) this.findViewById(R.id.txt_addfriends);
		mTxtAddFriends.setOnClickListener(this);
		mLinPersonaldataReceivingBtn.setOnClickListener(this);
		mLinPersonaldataMytaskBtn.setOnClickListener(this);
		mLinPersonaldataCertificaitonBtn.setOnClickListener(this);
		mLinPerosonaldataDongtai.setOnClickListener(this);
		mTxtPerDaongtai = (TextView) this.findViewById(R.id.txt_per_dongtai);
		// The label is set in code, so it overrides whatever text the layout defines.
		mTxtPerDaongtai.setText("他的动态");
		
	}
	@Override
	protected void initSetting() {
		// Fills the same fields from the logged-in user instead of the fetched one. The headImg
		// call at the end still reads the user field.
		mTxtPersonaldataName.setText(PaokeApplication.getCurrentUser().getUserName());
		// getUserId() + "" gives the decimal text. The trim applies only to the empty literal.
		mTxtPersonaldataUid.setText(PaokeApplication.getCurrentUser().getUserId()+"".trim());
		// Sex codes: 0 shows unset, 1 shows male, and any other value shows female.
		if (PaokeApplication.getCurrentUser().getSex() == 0) {
			mTxtPersonaldataSex.setText("未设置");
		} else if (PaokeApplication.getCurrentUser().getSex() == 1) {
			mTxtPersonaldataSex.setText("男");
		} else mTxtPersonaldataSex.setText("女");
		
		if (PaokeApplication.getCurrentUser().isUserAuth()== true ) {
			mImgPersonaldataCertfication.setImageResource(R.drawable.img_yirenzheng);
			mTxtPersonaldataCertification.setText("已认证");
		}else {
			mImgPersonaldataCertfication.setImageResource(R.drawable.img_weirenzheng);
			mTxtPersonaldataCertification.setText("未认证");
		}
		mTxtPersonaldataAge.setText(PaokeApplication.getCurrentUser().getAge()+"岁");
		mTxtPersonaldataLevle.setText(PaokeApplication.getCurrentUser().getGrade()+"".trim());
		mTxtPersonaldataReceivingNum.setText(PaokeApplication.getCurrentUser().getReceiveTaskNum()+"".trim());
		mTxtPersonaldataMytaskNum.setText(PaokeApplication.getCurrentUser().getSendTaskNum()+"".trim());
		this.headImg();
			
	}
	

	@Override
	protected void initListener() {
		
	}

	@Override
	@SuppressLint("NewApi")
	protected void initData() {
		// A null or empty name shows "未设置" instead of a blank field.
		if (user.getUserName() == null || user.getUserName().equals("")) {
			mTxtPersonaldataName.setText("未设置");
		} else mTxtPersonaldataName.setText(user.getUserName());
		
		mTxtPersonaldataUid.setText(user.getUserId()+"".trim());
		
		// Same sex mapping as initSetting, and it also sets the sex icon. For code 0, mImgSex
		// keeps whatever image the layout gave it.
		if (user.getSex() == 0) {
			mTxtPersonaldataSex.setText("未设置");
		} else if (user.getSex() == 1) {
			mTxtPersonaldataSex.setText("男");
			mImgSex.setImageResource(R.drawable.img_nanyonghu);
		} else {mTxtPersonaldataSex.setText("女");
		mImgSex.setImageResource(R.drawable.img_nvyonghu);}
		
		
		if (user.isUserAuth()== true ) {
			mImgPersonaldataCertfication.setImageResource(R.drawable.img_yirenzheng);
			mTxtPersonaldataCertification.setText("已认证");
		}else {
			mImgPersonaldataCertfication.setImageResource(R.drawable.img_weirenzheng);
			mTxtPersonaldataCertification.setText("未认证");
		}
		mTxtPersonaldataAge.setText(user.getAge()+"岁");
		mTxtPersonaldataLevle.setText(user.getGrade()+"".trim());
		mTxtPersonaldataReceivingNum.setText(user.getReceiveTaskNum()+"".trim());
		mTxtPersonaldataMytaskNum.setText(user.getSendTaskNum()+"".trim());
		this.headImg();
		// The visitor count and grid are filled only for a non-empty list; for example, 3 visitors
		// shows "3个人". With no visitors, both keep their layout defaults.
		if(user.getVisitor() != null && user.getVisitor().size() > 0){
			mTxtPerFangkeNum.setText(user.getVisitor().size()+"个人");
			MyPersonaldataGridViewAdpter mAdpter = new MyPersonaldataGridViewAdpter(user.getVisitor(), this);
			gridview_personadata.setAdapter(mAdpter);
		}
		
	}
	
	/**
	 * Falls back to the launcher icon when the URL is null or empty. Otherwise ImageLoader loads
	 * the image asynchronously into the rounded view.
	 */
	public void headImg(){
		if(user.getUserIcon() == null ||user.getUserIcon().equals("")){
			mImgPersonaldataIcon.setImageResource(R.drawable.ic_launcher);
		}else ImageLoader.getInstance().displayImage(user.getUserIcon(), mImgPersonaldataIcon);
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	// Handler
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The spinner is dismissed first, so it closes even when the message is not a Response
			// or the request failed.
			CopyOfMyActivityAddFriendPersonadata.this.dismissProgressCircle();
			if (!(msg.obj instanceof Response)) {
				return;
			}
			Response res = (Response) msg.obj;
			switch (msg.what) {
			case PERSONALDATA_XINXI_WHAT:
				// On failure or a null payload, only a toast is shown. The user field keeps its
				// previous value and the views are left as they were.
				if (!res.isSuccessful || res.obj == null) {
					//如果访问失败则提示
					CopyOfMyActivityAddFriendPersonadata.this.showToast(CopyOfMyActivityAddFriendPersonadata.this.getString(R.string.code_failure_unknown_exception));
					return;
				}
				// Stored before initData runs, because initData and headImg read the field rather
				// than taking a parameter.
				user = (User)res.obj;
				CopyOfMyActivityAddFriendPersonadata.this.initData();
				
				break;

			default:
				break;
			}
		};
	};
	
	
	/**
	 * 获取个人信息
	 */

	public void getPersonaldata() {
		Log.e(TAG, "请你妹 >>>>>>>> ");
		this.showProgressCircle();
		// Sends the viewed user's id, the logged-in user's id and the URL. The result comes back
		// on mHandler tagged with PERSONALDATA_XINXI_WHAT.
		new PersonaldataController().personaldataFriendsConteroller(mHandler,
				PERSONALDATA_XINXI_WHAT, userId+"".trim(),
				String.valueOf(PaokeApplication.getCurrentUser().getUserId()),
				Constent.Urls.PERSONALDATA_URL);
	}
	
}
