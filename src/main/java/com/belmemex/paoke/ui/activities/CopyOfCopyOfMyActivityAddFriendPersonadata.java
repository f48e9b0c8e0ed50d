/*
 * Shows another user's profile, identified by the user id in the launching Intent, and links from
 * it to that user's tasks, posts and a friend request. onCreate finishes at once when nobody is
 * logged in; otherwise getPersonaldata opens a progress circle and asks PersonaldataController for
 * the profile. mHandler takes the reply, stores the User and calls initData to fill the views. The
 * click handlers start other activities, passing either the id from the Intent or the loaded User.
 */
package com.belmemex.paoke.ui.activities;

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

public class CopyOfCopyOfMyActivityAddFriendPersonadata extends TitleActivity implements View.OnClickListener {
	/**
	 * Message.what code that marks the profile reply in mHandler.
	 */
	private static final int PERSONALDATA_XINXI_WHAT = 14496854;
	private LinearLayout mLinPersonaldataMytaskBtn;											//已发送
	private LinearLayout mLinPersonaldataCertificaitonBtn;									//已认证
	private LinearLayout mLinPersonaldataReceivingBtn,mLinPerosonaldataDongtai;				//已接收
	private TextView mTxtPersonaldataUid,mTxtPersonaldataName,mTxtPersonaldataSex,           //uuid // 姓名//性别
	mTxtPersonaldataAge,mTxtPersonaldataLevle,mTxtPersonaldataReceivingNum,					//年龄//等级//已接的
	mTxtPersonaldataMytaskNum,mTxtPersonaldataCertification,								//已发跑客//认证
	mTxtAddFriends,mTxtPerDaongtai,mTxtPerFangkeNum;;										// 添加好友
	private RoundedImageView mImgPersonaldataIcon;											//头像属
	private ImageView mImgPersonaldataCertfication,mImgSex;									//用户是认证
	private ScrollView SrcollviewPersonaldata;												//内部滚动事件
	private LinearLayout mLinAddFriend;
	/**
	 * userId comes from the Intent extra and is -1 when absent; it is sent with the profile
	 * request and passed on to the task and news screens.
	 */
	private boolean flag;private int userId;
	/**
	 * Set only by mHandler from a successful reply; initData and headImg read it.
	 */
	private User user;
	private GridView gridview_personadata;
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every reply closes the progress circle opened by getPersonaldata, whatever its code
			// or payload.
			dismissProgressCircle();
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case PERSONALDATA_XINXI_WHAT:
					// Only a successful reply with a payload is taken as the User; initData then
					// reads user with no further checks.
					if (res.isSuccessful && res.obj != null) {
						user = (User) res.obj;
						initData();
					} else {
						// A failed reply leaves the views as initViews set them and only shows a
						// toast.
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_personaldata);
		setTitle(getString(R.string.personaldata));
		// setContentView and setTitle run before this check, so the layout is set even when the
		// screen finishes at once.
		if (!PaokeApplication.isLogind()) {
			Log.e(TAG, "activity can be not null.");
			finish();
		} else {
			Intent mIntent = getIntent();
			userId = mIntent.getIntExtra(Constent.IntentKey.TO_USER_DETAILS_ACTIVITY_USER_ID_KEY, -1);
			flag = mIntent.getBooleanExtra("isfriends", true);
			initViews();
			getPersonaldata();
			// Fifty milliseconds after setup the ScrollView is moved back to its top, so the page
			// opens at the header.
			gridview_personadata.postDelayed(new Runnable() {
				@Override
				public void run() {
					SrcollviewPersonaldata.scrollTo(0, 0);
				}
			},50);
		}
	}
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.txt_addfriends:
			Intent mIntent2=new Intent(this,SendFriendsRequestActivity.class);
			// Hands the request screen the User that mHandler stored from the profile reply.
			mIntent2.putExtra(Constent.IntentKey.TO_SEND_FRIENDS_REQUEST_USER_KEY, user);
			startActivity(mIntent2);
			break;
		case R.id.lin_personaldata_receiving_btn:
			onViewReceivedTaskClicked();
			break;
		
		case R.id.lin_personaldata_mytask_btn:
			onViewPublishedTaskClicked();
			break;
		case R.id.lin_personaldata_certification_btn:
			Intent mIntentCertification=new Intent(this,MyActivityMenuCertification.class);
			startActivity(mIntentCertification);
			break;
		case R.id.lin_personaldata_mydongtai:
			Intent mIntent=new Intent(this,MyNewsActivity.class);
			// The news screen gets the id from the Intent under the "myNews" key, not the loaded
			// User's id.
			mIntent.putExtra("myNews", userId);
			startActivity(mIntent);
			break;
		default:
			break;
		}
	}					
	@Override
	protected void initViews(){
		gridview_personadata=(GridView)findViewById(R.id.gridview_personaldata);
		SrcollviewPersonaldata=(ScrollView)findViewById(R.id.srcollview_personaldata);
		mImgPersonaldataIcon=(RoundedImageView)findViewById(R.id.img_personaldata_icon);
		mTxtPersonaldataName=(TextView)findViewById(R.id.txt_personaldata_name);
		mTxtPersonaldataSex=(TextView)findViewById(R.id.txt_personaldata_sex);
		mTxtPersonaldataAge=(TextView)findViewById(R.id.txt_personaldata_age);
		mImgPersonaldataCertfication=(ImageView)findViewById(R.id.img_personaldata_certification);
		mTxtPersonaldataLevle=(TextView)findViewById(R.id.txt_personaldata_level);
		mLinPersonaldataReceivingBtn=(LinearLayout)findViewById(R.id.lin_personaldata_receiving_btn);
		mLinPersonaldataMytaskBtn=(LinearLayout)findViewById(R.id.lin_personaldata_mytask_btn);
		mTxtPersonaldataReceivingNum=(TextView)findViewById(R.id.txt_personaldata_receivingtask_num);
		mTxtPersonaldataMytaskNum=(TextView)findViewById(R.id.txt_personaldata_mytask_num);
		mTxtPersonaldataUid=(TextView)findViewById(R.id.txt_personaldata_uid);
		mTxtPersonaldataCertification=(TextView)findViewById(R.id.txt_personaldata_certification);
		mLinPersonaldataCertificaitonBtn=(LinearLayout)findViewById(R.id.lin_personaldata_certification_btn);
		// The certification row is hidden here, so while it stays GONE its click case in onClick
		// is not reached.
		mLinPersonaldataCertificaitonBtn.setVisibility(View.GONE);
		mLinPerosonaldataDongtai=(LinearLayout)findViewById(R.id.lin_personaldata_mydongtai);
		mImgSex=(ImageView)findViewById(R.id.img_per_sex);
		mTxtPerFangkeNum=(TextView)findViewById(R.id.txt_perfangke_num);
		mLinAddFriend=(LinearLayout)findViewById(R.id.lin_addfriends);
		mTxtAddFriends=(TextView)findViewById(R.id.txt_addfriends);
		mTxtAddFriends.setOnClickListener(this);
		mLinPersonaldataReceivingBtn.setOnClickListener(this);
		mLinPersonaldataMytaskBtn.setOnClickListener(this);
		mLinPersonaldataCertificaitonBtn.setOnClickListener(this);
		mLinPerosonaldataDongtai.setOnClickListener(this);
		mTxtPerDaongtai=(TextView)findViewById(R.id.txt_per_dongtai);
		mTxtPerDaongtai.setText("他的动态");
	}

	@Override
	protected void initSetting(){
		// Fills the profile views from the signed-in user held by PaokeApplication rather than
		// from the loaded user field.
		mTxtPersonaldataName.setText(PaokeApplication.getCurrentUser().getUserName());
		// Concatenating with a String turns the number into text; passing the int itself to
		// setText would pick the overload that reads it as a string resource id.
		mTxtPersonaldataUid.setText(PaokeApplication.getCurrentUser().getUserId() + "".trim());
		if(PaokeApplication.getCurrentUser().getSex() == 0){
			mTxtPersonaldataSex.setText("未设置");
		}else if(PaokeApplication.getCurrentUser().getSex()==1){
			mTxtPersonaldataSex.setText("男");
		}else{
			mTxtPersonaldataSex.setText("女");
		}
		if (PaokeApplication.getCurrentUser().isUserAuth()) {
			mImgPersonaldataCertfication.setImageResource(R.drawable.img_yirenzheng);
			mTxtPersonaldataCertification.setText("已认证");
		} else {
			mImgPersonaldataCertfication.setImageResource(R.drawable.img_weirenzheng);
			mTxtPersonaldataCertification.setText("未认证");
		}
		mTxtPersonaldataAge.setText(PaokeApplication.getCurrentUser().getAge() + "岁");
		mTxtPersonaldataLevle.setText(PaokeApplication.getCurrentUser().getGrade() + "".trim());
		mTxtPersonaldataReceivingNum.setText(PaokeApplication.getCurrentUser().getReceiveTaskNum() + "".trim());
		mTxtPersonaldataMytaskNum.setText(PaokeApplication.getCurrentUser().getSendTaskNum() + "".trim());
		headImg();
	}

	@Override
	protected void initListener(){}

	@Override
	protected void initData(){
		// A friend gets no add-friend row; anyone else gets it shown.
		if(user.isFriend()){
			mLinAddFriend.setVisibility(View.GONE);
		}else{
			mLinAddFriend.setVisibility(View.VISIBLE);
		}
		// A null or empty name shows the not-set placeholder instead.
		if (user.getUserName() != null && !user.getUserName().equals("")) {
			mTxtPersonaldataName.setText(user.getUserName());
		} else {
			mTxtPersonaldataName.setText("未设置");
		}
		mTxtPersonaldataUid.setText(user.getUserId() + "".trim());
		// Sex 0 shows as not set and leaves the sex icon unchanged; 1 picks the male text and
		// icon, and every other value the female ones.
		if (user.getSex() == 0) {
			mTxtPersonaldataSex.setText("未设置");
		} else if (user.getSex() == 1) {
			mTxtPersonaldataSex.setText("男");
			mImgSex.setImageResource(R.drawable.img_nanyonghu);
		} else {
			mTxtPersonaldataSex.setText("女");
			mImgSex.setImageResource(R.drawable.img_nvyonghu);
		}
		if (user.isUserAuth()) {
			mImgPersonaldataCertfication.setImageResource(R.drawable.img_yirenzheng);
			mTxtPersonaldataCertification.setText("已认证");
		} else {
			mImgPersonaldataCertfication.setImageResource(R.drawable.img_weirenzheng);
			mTxtPersonaldataCertification.setText("未认证");
		}
		mTxtPersonaldataAge.setText(user.getAge() + "岁");
		mTxtPersonaldataLevle.setText(user.getGrade() + "".trim());
		mTxtPersonaldataReceivingNum.setText(user.getReceiveTaskNum() + "".trim());
		mTxtPersonaldataMytaskNum.setText(user.getSendTaskNum() + "".trim());
		headImg();
		// Count and grid are set only for a non-empty visitor list, otherwise both keep what the
		// layout had; e.g. three visitors show "3个人" and a three-cell grid.
		if(user.getVisitor() != null && user.getVisitor().size()>0){
			mTxtPerFangkeNum.setText(user.getVisitor().size()+"个人");
			MyPersonaldataGridViewAdpter mAdpter = new MyPersonaldataGridViewAdpter(user.getVisitor(), this);
			gridview_personadata.setAdapter(mAdpter);
		}
	}

	public void headImg() {
		// A non-empty icon URL is loaded by ImageLoader into the rounded view; a null or empty one
		// shows the launcher icon.
		if (user.getUserIcon() != null && !user.getUserIcon().equals("")) {
			ImageLoader.getInstance().displayImage( user.getUserIcon(), mImgPersonaldataIcon);
		} else {
			mImgPersonaldataIcon.setImageResource(R.drawable.ic_launcher);
		}
	}
	private void onViewReceivedTaskClicked() {
		// Both task screens get the id from the Intent, so they do not depend on the profile reply
		// having arrived.
		Intent mIntentReceived = new Intent(this, ReceivedTaskWithFriendsActivity.class);
		mIntentReceived.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, userId);
		startActivity(mIntentReceived);
	}
	private void onViewPublishedTaskClicked() {
		Intent mIntentMytask = new Intent(this, PublishedTaskWithFriendsActivity.class);
		mIntentMytask.putExtra(Constent.IntentKey.TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY, userId);
		startActivity(mIntentMytask);
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	public void getPersonaldata(){
		Log.e(TAG, "请你妹 >>>>>>>> ");
		// Closed again by mHandler when the reply arrives.
		showProgressCircle();
		// A new controller is made on each call and posts its reply to mHandler with
		// PERSONALDATA_XINXI_WHAT; the viewed user's id and the signed-in user's id go out as
		// strings, e.g. 42 and 7 become "42" and "7".
		PersonaldataController mController=new PersonaldataController();
		mController.personaldataFriendsConteroller(mHandler, PERSONALDATA_XINXI_WHAT, userId+"".trim(), String.valueOf(PaokeApplication.getCurrentUser().getUserId()), Constent.Urls.PERSONALDATA_URL);
	}
}
