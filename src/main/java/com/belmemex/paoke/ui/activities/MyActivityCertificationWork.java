/*
 * Runs a work-certification screen for the current user. On creation it reads the "job" status
 * extra: "0" leaves an empty photo frame showing the template as background, while any other value
 * asks the server for the user's certification record. Submitting is a two-step chain through
 * mHandler: the photo held in bms is uploaded first, and only if that succeeds is a
 * WorkCertification built from the returned image path and the trimmed company and job texts and
 * sent. The query reply either lists records (status "1") or fills and locks the form (statuses
 * "2" and "3").
 */
package com.belmemex.paoke.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ChaxunCertificationAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.CertificataionController;
import com.belmemex.paoke.controller.ChaxunCertifiation;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.SuccessfulCertification;
import com.belmemex.paoke.entities.WorkCertification;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * work 认证界面
 */
public class MyActivityCertificationWork extends TitleActivity implements View.OnClickListener {
	
	
	private ImageView mImgWork,mImgWorkBtn;//图片
	private Button mBtnWorkTijiao,mBtnWeitongguo;//提交
	private EditText mEditCompanName,mEditJop;//公司名称
	private LinearLayout mLinXinxi;//填写信息--登录未通过重新提交使用
	private RelativeLayout mRelIsNO;//未通过条目
	private ListView mListJob;//查询异常展示listview
	/**
	 * Key under which onImgChoiced stores the picked bitmap in bms; the photo button sets it to 0,
	 * the only key that onImgChoiced displays.
	 */
	private int mImgTag;//图片上次标识
	/**
	 * Holds the "job" intent extra; "0" to "3" pick the layout in initViews, the preview branch in
	 * isWork and the handling of the query reply.
	 */
	private String mJob;//标识
	
	/**
	 * These three codes route Response messages in mHandler, so they must stay distinct.
	 */
	private static final int WORK_CERTIFICATION_WHAT = 13369412;//工作认证异步任务
	private static final int WORK_CERTIFICAION_IMG_WHAT  = 11350817;//照片上传
	private static final int WORK_CERTIFICATION_CHAXUN_WHAT = 14352418;//工作查询
	private ArrayList<SuccessfulCertification> mArrayList = new ArrayList<SuccessfulCertification>();
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Raises the inherited MAX_IMGS limit to Integer.MAX_VALUE; it is assigned before
		// super.onCreate runs.
		MAX_IMGS = Integer.MAX_VALUE;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_certification_work);
		setTitle(getString(R.string.work));
		// initViews must run before initListener, because the listeners attach to the views that
		// initViews looks up.
		initViews();
		initListener();
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.img_work://公司照片框
				// The flag is set once a photo has been picked or loaded by the query, and tapping
				// the frame then previews that photo; until then it shows the template bitmap as a
				// sample.
				if(ismImgFlag()){
					isWork(mJob, 0);
				}else{
					showWork("work",0);
				}
				break;
			case R.id.img_work_btn://照片按钮
				mImgTag = 0;
				choicePicture();
				break;
			case R.id.btn_work_tijiao://提交
				// The template is set with setBackgroundResource and not as the image, so
				// getDrawable stays null until a photo is picked, and submitting an untouched form
				// only shows the toast.
				if(!TextUtils.isEmpty(mEditJop.getText().toString().trim()) && !TextUtils.isEmpty(mEditCompanName.getText().toString().trim()) && mImgWork.getDrawable() != null){
					onSubmitClicked();
				}else{
					showToast(getString(R.string.certification_isNo));
				}
				break;
			case R.id.btn_job_chongxintijiao:
				mRelIsNO.setVisibility(View.GONE);
				mLinXinxi.setVisibility(View.VISIBLE);
				break;
		}
	}
	/**
	 * Maps an image key to the picked bitmap; only key 0 is ever written, so it holds at most one
	 * photo, which onSubmitClicked uploads.
	 */
	private HashMap<Integer, Bitmap> bms = new HashMap<Integer, Bitmap>();//图片
	/**
	 * Collects the image URLs from the query reply for statuses "2" and "3"; isWork previews them.
	 */
	private ArrayList<String> imgArray = new ArrayList<String>();
	/**
	 * 提交图片---单张
	 */
	private void onSubmitClicked()
	{
		if(hasNetConnected()){
			// The progress circle stays up through both requests and is dismissed in mHandler when
			// the chain ends or fails.
			showProgressCircle();
			new BaseController(MyActivityCertificationWork.this,mHandler)
			{
			}.upload(BaseController.UPLOAD_IMG_TYPE_AUTH, new ArrayList<Bitmap>(bms.values()), WORK_CERTIFICAION_IMG_WHAT);
		}else{
			showToast(getString(R.string.code_failure_net_exception));
		}
	}
	
	@Override
	protected void initViews() 
	{
		mImgWork = (ImageView) findViewById(R.id.img_work);
		mImgWorkBtn = (ImageView) findViewById(R.id.img_work_btn);
		mBtnWorkTijiao = (Button) findViewById(R.id.btn_work_tijiao);
		mEditCompanName = (EditText) findViewById(R.id.edit_work_companName);
		mEditJop = (EditText) findViewById(R.id.edit_work_job);
		mLinXinxi = (LinearLayout) findViewById(R.id.lin_job_xinxi);
		mRelIsNO = (RelativeLayout) findViewById(R.id.rel_job_isNo);
		mListJob = (ListView) findViewById(R.id.list_job_weitongguo);
		//listview头部布局
		View listViewHead =  LayoutInflater.from(this).inflate(R.layout.view_identiry_listheadview, null);
		mListJob.addHeaderView(listViewHead);
		mBtnWeitongguo = (Button) findViewById(R.id.btn_job_chongxintijiao);
		mBtnWeitongguo.setOnClickListener(this);
		mJob = getIntent().getStringExtra("job");
		// The status values match the meanings listed in isWork.
		if (mJob.equals("0")) 
		{
			//如果没有认证: the template shows behind the frame, which holds no photo yet
			mImgWork.setBackgroundResource(R.drawable.img_tupianmoban);
		}else if (mJob.equals("1")) 
		{
			//认证未通过
			System.out.println("        1    ");
			// For status "1" the form is hidden and the rejection panel shown; its resubmit button
			// swaps them back in onClick.
			mLinXinxi.setVisibility(View.GONE);
			mRelIsNO.setVisibility(View.VISIBLE);
			myChakanData();
		}else if (mJob.equals("2")) 
		{
			System.out.println("     2");
			myChakanData();
		}else 
		{
			System.out.println("     3");
			myChakanData();
		}
	}
	
	
	
	
	public void myChakanData()
	{
		if(hasNetConnected()){
			showProgressCircle();
			// Passes the user id as a string, the fixed type argument "3" and mJob; the reply
			// arrives as WORK_CERTIFICATION_CHAXUN_WHAT.
			new ChaxunCertifiation().chaxunCer(mHandler, WORK_CERTIFICATION_CHAXUN_WHAT, PaokeApplication.getCurrentUser().getUserId()+"".toString(),"3", mJob, Constent.Urls.CHAXUNCERTIFICATION_URL);
		}else{
			showToast(getString(R.string.code_failure_net_exception));
		}
	}
	
	@Override
	protected void initSetting() {
		
	}
	@Override
	protected void initListener() {
		mImgWork.setOnClickListener(this);//公司照片框
		mImgWorkBtn.setOnClickListener(this);
		mBtnWorkTijiao.setOnClickListener(this);
	}
	@Override
	protected void initData() {
		
	}
	
	/**
	 * 显示图片
	 */
	public void showWork(String zt,int tag){
		// The template is decoded on each call and stored under key 0, so only tag 0 finds a
		// bitmap to show.
		Bitmap imgmap = BitmapFactory.decodeResource(getResources(),R.drawable.img_tupianmoban);
		HashMap<Integer, Bitmap> school = new HashMap<Integer, Bitmap>();
		school.put(0,imgmap);
		showPicture(school.get(tag));
	}
	
	@Override
	protected void onImgChoiced(ArrayList<Bitmap> bms, Bitmap bm)
	{
		// A later pick under the same key replaces the earlier bitmap, so the most recent photo is
		// the one uploaded.
		this.bms.put(mImgTag, bm);
		switch (mImgTag) 
		{
			case 0:
				// Lets a tap on the frame preview this picked photo through isWork.
				setmImgFlag(true);
				mImgWork.setImageBitmap(bm);
				break;
		}
	}
	private boolean mImgFlag = false;
	public boolean ismImgFlag() {
		return mImgFlag;
	}
	public void setmImgFlag(boolean mImgFlag) {
		this.mImgFlag = mImgFlag;
	}

	/**
	 * 显示本地或网络图片
	 */
	public void isWork(String zt,int tag){
		//0	可修改，未提交Submit
		//1	可修改，修改后提交Submit
		//2	不可修改，待认证
		//3	不可修改，已认证
		if (zt.equals("0")) 
		{//修改，传图片
			// Statuses "0" and "1" preview the locally picked bitmap, "2" and "3" preview the URL
			// list starting at tag, and any other value shows nothing.
			showPicture(bms.get(tag));
		}else if(zt.equals("1"))
		{//能修改，修改后提交，传本地图片
			showPicture(bms.get(tag));
		}else if(zt.equals("2"))
		{//不能修改，待认证，获取网络图片
			showPictures(imgArray,tag);
		}else if(zt.equals("3"))
		{//不能修改，已认证，获取网络图片
			showPictures(imgArray,tag);
		}
	}
	
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) 
		{
			// Messages whose obj is not a Response are ignored.
			if(msg.obj instanceof Response)
			{
				final Response res = (Response)msg.obj;
				switch(msg.what)
				{
					case WORK_CERTIFICAION_IMG_WHAT://上传图片
						
						if(res.isSuccessful)
						{
							// The upload returns the stored image paths; the first one is used
							// because bms holds a single photo, and the progress circle stays up
							// while the second request runs.
							ArrayList<String> array = (ArrayList<String>)res.obj;
							
							WorkCertification work = new WorkCertification(PaokeApplication.getCurrentUser().getUserId(),mEditCompanName.getText().toString().trim(),
									mEditJop.getText().toString().trim(),array.get(0));
							new CertificataionController().workController(mHandler, WORK_CERTIFICATION_WHAT, work, Constent.Urls.CERTIFICATION_URL);
						}else 
						{
							dismissProgressCircle();
							showToast("图片失败");
						}
						break;
					case WORK_CERTIFICATION_WHAT:
						dismissProgressCircle();
						if(res.isSuccessful)
						{
							// Code "10000" means the submission was accepted: the form and photo
							// button are locked, and the button shows the pending text. "10001"
							// and every other code only show a toast.
							if(res.obj.toString().equals("10000"))
							{
								mEditJop.setEnabled(false);
								mEditCompanName.setEnabled(false);
								mImgWorkBtn.setEnabled(false);
								mBtnWorkTijiao.setText(getString(R.string.certification_isDai));
								mBtnWorkTijiao.setEnabled(false);
								showToast(getString(R.string.certificationi_isOk));
							}else if (res.obj.toString().equals("10001")) 
							{
								Toast.makeText(MyActivityCertificationWork.this, "身份已验证,无需重复验证", Toast.LENGTH_SHORT).show();
							}else 
							{
								Toast.makeText(MyActivityCertificationWork.this, "传入的参数存在null或", Toast.LENGTH_SHORT).show();
							}
						}else{
							showToast(getString(R.string.code_failure_unknown_exception));
						}
						break;
					case WORK_CERTIFICATION_CHAXUN_WHAT:
						dismissProgressCircle();
						if(res.isSuccessful)
						{
							// The reply replaces mArrayList. For statuses "2" and "3" the first
							// record fills the form: its realname goes into the company field and
							// its cer remark into the job field.
							mArrayList = (ArrayList<SuccessfulCertification>)res.obj;
							if (mJob.equals("1")) 
							{
								ChaxunCertificationAdapter chaxun = new ChaxunCertificationAdapter(mArrayList, MyActivityCertificationWork.this);
								mListJob.setAdapter(chaxun);
							}else if(mJob.equals("2"))
							{
								setmImgFlag(true);
								mEditCompanName.setText(mArrayList.get(0).getAuth_realname());
								mEditJop.setText(mArrayList.get(0).getAuth_cer_remark());
								ImageLoader.getInstance().displayImage(mArrayList.get(0).getAuth_cer_pic1(), mImgWork);
								imgArray.add(mArrayList.get(0).getAuth_cer_pic1());
								mEditCompanName.setEnabled(false);
								mEditJop.setEnabled(false);
								mImgWorkBtn.setEnabled(false);
								mBtnWorkTijiao.setText("正在处理");
								mBtnWorkTijiao.setEnabled(false);
								}else if (mJob.equals("3")) 
								{
									setmImgFlag(true);
									mEditCompanName.setText(mArrayList.get(0).getAuth_realname());
									mEditJop.setText(mArrayList.get(0).getAuth_cer_remark());
									ImageLoader.getInstance().displayImage(mArrayList.get(0).getAuth_cer_pic1(), mImgWork);
									imgArray.add(mArrayList.get(0).getAuth_cer_pic1());
									mEditCompanName.setEnabled(false);
									mImgWorkBtn.setEnabled(false);
									mEditJop.setEnabled(false);
									mBtnWorkTijiao.setVisibility(View.GONE);
								}
							dismissProgressCircle();
						}else{
							dismissProgressCircle();
							showToast(getString(R.string.code_failure_unknown_exception));
						}
						break;
				}
			}
		}
	};
}
