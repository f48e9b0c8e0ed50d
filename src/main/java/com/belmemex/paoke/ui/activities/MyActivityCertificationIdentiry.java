/*
 * A screen for identity certification. The user picks three ID photos, and the form is filled or
 * locked according to an "identiry" status string from the launching intent. initViews reads that
 * status, and for any value but "0" it queries the server. mHandler receives the reply and either
 * fills a list (status "1") or fills and locks the form from the first record. Submitting takes
 * two requests: the upload reply sends the certification request, whose result code decides the
 * lock and toast. The click handlers, onImgChoiced and mHandler share the three slot flags, bms
 * and imgArray.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belmemex.paoke.R;
import com.belmemex.paoke.adapter.ChaxunCertificationAdapter;
import com.belmemex.paoke.app.PaokeApplication;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.BaseController;
import com.belmemex.paoke.controller.CertificataionController;
import com.belmemex.paoke.controller.ChaxunCertifiation;
import com.belmemex.paoke.entities.IdentiryCertification;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.SuccessfulCertification;
import com.belmemex.paoke.ui.customviews.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Uses TitleActivity helpers for picking images (choicePicture, onImgChoiced), viewing them
 * (showPicture, showPictures), the progress circle and toasts.
 */
public class MyActivityCertificationIdentiry extends TitleActivity implements
		View.OnClickListener {

	private ImageView mImgIdentityQuanshen, mImgIdentityZheng, mImgIdentityFan;

	private RoundedImageView mBtnImgIndertityQuanshen, mBtnImgIndertityZheng,
			mBtnImgIndertityFan;

	private EditText mEditIdentityName, mEditIdentityNumber, mEditIdentityCity;

	private Button mBtnIdentityTijiao, mBtnWeitongguo;

	private ScrollView IdentiryScroView;

	private RelativeLayout mReLXinxi, mRelIsNO;

	private ListView mListViewIdentiry;

	/**
	 * Status from the intent extra "identiry", compared with "0" to "3". initViews sets it during
	 * onCreate, before listeners exist, because onClick and mHandler branch on it with equals.
	 */
	private String mIdentiry;

	/**
	 * Three distinct what codes let one handler tell apart the query, certification and upload
	 * replies.
	 */
	private static final int IDENTIRY_CERTIFICATION_WHAT = 11219762;

	private static final int IDENTIRY_CERTIFICATION_CHAXUN_WHAT = 13303825;

	/**
	 * Records from the query reply; statuses "2" and "3" read only index 0.
	 */
	private ArrayList<SuccessfulCertification> mArrayList = new ArrayList<SuccessfulCertification>();

	/**
	 * Chosen bitmaps keyed by slot 0, 1 or 2. Picking again for a slot replaces its bitmap, so
	 * there are at most three entries.
	 */
	private HashMap<Integer, Bitmap> bms = new HashMap<Integer, Bitmap>();

	/**
	 * Slot set in onClick just before choicePicture; onImgChoiced reads it to know which slot the
	 * returned bitmap fills.
	 */
	private int mImgTag;

	/**
	 * Server image URLs from statuses "2" and "3", in slot order, used for viewing in isIdentiry.
	 * Each successful query reply appends three more.
	 */
	private ArrayList<String> imgArray = new ArrayList<String>();
	
	/**
	 * A slot's flag becomes true once it has an image, picked or from the server record. Submit
	 * needs all three, and tapping an image shows the real picture only when its flag is set, else
	 * a sample drawable.
	 */
	private boolean quanFlag = false;
	private boolean zhengFlag = false;
	private boolean fanFlag = false;
	
	private static final int IDENTIRY_CERTIFICATION_IMG_WHAT = 14417937;
	
	public boolean isQuanFlag() {
		return quanFlag;
	}

	public void setQuanFlag(boolean quanFlag) {
		this.quanFlag = quanFlag;
	}

	public boolean isZhengFlag() {
		return zhengFlag;
	}

	public void setZhengFlag(boolean zhengFlag) {
		this.zhengFlag = zhengFlag;
	}

	public boolean isFanFlag() {
		return fanFlag;
	}

	public void setFanFlag(boolean fanFlag) {
		this.fanFlag = fanFlag;
	}

	/**
	 * Handler() binds to the Looper of the thread creating the activity. Messages whose obj is not
	 * a Response are dropped.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case IDENTIRY_CERTIFICATION_CHAXUN_WHAT:
					if (res.isSuccessful) {
						// Unchecked cast; the query controller must put an ArrayList of
						// SuccessfulCertification in obj.
						mArrayList = (ArrayList<SuccessfulCertification>) res.obj;
						if (mIdentiry.equals("1")) {
							ChaxunCertificationAdapter chaxun = new ChaxunCertificationAdapter(
									mArrayList, MyActivityCertificationIdentiry.this);
							mListViewIdentiry.setAdapter(chaxun);
							
						} else if (mIdentiry.equals("2")) {
							// Status "2": fill the form from the first record, disable every field
							// and picker, and relabel and disable the submit button.
							setQuanFlag(true);
							setZhengFlag(true);
							setFanFlag(true);
							mEditIdentityName.setText(mArrayList.get(0)
									.getAuth_realname());
							mEditIdentityNumber.setText(mArrayList.get(0)
									.getAuth_cer_num());
							mEditIdentityCity.setText(mArrayList.get(0)
									.getAuth_cer_remark());
							mEditIdentityNumber.setEnabled(false);
							mEditIdentityName.setEnabled(false);
							mEditIdentityCity.setEnabled(false);
							mBtnImgIndertityQuanshen.setEnabled(false);
							mBtnImgIndertityFan.setEnabled(false);
							mBtnImgIndertityZheng.setEnabled(false);
							mBtnIdentityTijiao
									.setText(getString(R.string.certification_isDai));
							mBtnIdentityTijiao.setEnabled(false);
							ImageLoader.getInstance().displayImage(
									mArrayList.get(0).getAuth_cer_pic1(),
									mImgIdentityQuanshen);
							ImageLoader.getInstance().displayImage(
									mArrayList.get(0).getAuth_cer_pic2(),
									mImgIdentityZheng);
							ImageLoader.getInstance().displayImage(
									mArrayList.get(0).getAuth_cer_pic3(),
									mImgIdentityFan);
							imgArray.add(mArrayList.get(0).getAuth_cer_pic1());
							imgArray.add(mArrayList.get(0).getAuth_cer_pic2());
							imgArray.add(mArrayList.get(0).getAuth_cer_pic3());
						} else if (mIdentiry.equals("3")) {
							// Status "3" locks the same way but hides the submit button instead of
							// relabeling it.
							setQuanFlag(true);
							setZhengFlag(true);
							setFanFlag(true);
							mEditIdentityName.setText(mArrayList.get(0)
									.getAuth_realname());
							mEditIdentityNumber.setText(mArrayList.get(0)
									.getAuth_cer_num());
							mEditIdentityCity.setText(mArrayList.get(0)
									.getAuth_cer_remark());
							mEditIdentityNumber.setEnabled(false);
							mEditIdentityName.setEnabled(false);
							mEditIdentityCity.setEnabled(false);
							mBtnImgIndertityQuanshen.setEnabled(false);
							mBtnImgIndertityFan.setEnabled(false);
							mBtnImgIndertityZheng.setEnabled(false);
							ImageLoader.getInstance().displayImage(
									mArrayList.get(0).getAuth_cer_pic1(),
									mImgIdentityQuanshen);
							ImageLoader.getInstance().displayImage(
									mArrayList.get(0).getAuth_cer_pic2(),
									mImgIdentityZheng);
							ImageLoader.getInstance().displayImage(
									mArrayList.get(0).getAuth_cer_pic3(),
									mImgIdentityFan);
							mBtnIdentityTijiao.setVisibility(View.GONE);
							imgArray.add(mArrayList.get(0).getAuth_cer_pic1());
							imgArray.add(mArrayList.get(0).getAuth_cer_pic2());
							imgArray.add(mArrayList.get(0).getAuth_cer_pic3());
						}
						// The progress circle shown by myChakanData is dismissed on both success
						// and failure.
						dismissProgressCircle();
					} else {
						dismissProgressCircle();
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;

				case IDENTIRY_CERTIFICATION_WHAT:
					// Dismissed first because this reply ends the submit chain whatever its
					// result.
					dismissProgressCircle();
					if (res.isSuccessful) {
						// The result code is compared as the string form of res.obj. Only "10000"
						// locks the form as in status "2"; other codes just toast and leave it
						// editable.
						if (res.obj.toString().equals("10000")) {
							mEditIdentityName.setEnabled(false);
							mEditIdentityNumber.setEnabled(false);
							mEditIdentityCity.setEnabled(false);
							mBtnImgIndertityQuanshen.setEnabled(false);
							mBtnImgIndertityZheng.setEnabled(false);
							mBtnImgIndertityFan.setEnabled(false);
							mBtnIdentityTijiao
									.setText(getString(R.string.certification_isDai));
							mBtnIdentityTijiao.setEnabled(false);
							showToast(getString(R.string.certification_isDai));
						} else if (res.obj.toString().equals("10001")) {
							Toast.makeText(MyActivityCertificationIdentiry.this,
									"身份已验证,无需重复验证", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyActivityCertificationIdentiry.this,
									"传入的参数存在null或", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					break;
				case IDENTIRY_CERTIFICATION_IMG_WHAT:
					if (res.isSuccessful) {
						// Reads exactly the first three entries as the three image URLs, so the
						// upload reply must carry at least three.
						ArrayList<String> array = (ArrayList<String>) res.obj;
						IdentiryCertification identiry = new IdentiryCertification(PaokeApplication
								.getCurrentUser().getUserId(),mEditIdentityName.getText().toString(), mEditIdentityNumber
										.getText().toString(), mEditIdentityCity
										.getText().toString(), array.get(0), array
										.get(1), array.get(2));
						CertificataionController workController = new CertificataionController();
						// Second request of the chain on the same handler; the progress circle
						// stays up until the IDENTIRY_CERTIFICATION_WHAT reply.
						workController.workController(mHandler, IDENTIRY_CERTIFICATION_WHAT, identiry, Constent.Urls.CERTIFICATION_URL);
					} else {
						// A failed upload ends the chain here, so the circle is dismissed now.
						dismissProgressCircle();
						showToast("上传图片失败");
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
		MAX_IMGS = Integer.MAX_VALUE;
		super.onCreate(savedInstanceState);
		imgs.add(null);// 预估图片就3张。
		imgs.add(null);
		imgs.add(null);
		setContentView(R.layout.view_activity_certification_identity);
		setTitle(getString(R.string.identiry));
		initViews();
		initListener();
		
		// Posted to a view with a 50 ms delay so the scroll to the top runs after layout.
		mImgIdentityFan.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				IdentiryScroView.scrollTo(0, 0);
			}
		}, 50);
	}

	@Override
	public void onClick(View v) {
		// Each slot has an image view, which views a picture, and a picker button, which sets
		// mImgTag and opens the picker.
		switch (v.getId()) {
		case R.id.img_identity_quanshen:
			if (isQuanFlag()) {
				isIdentiry(mIdentiry, 0);
			}else {
				showIdentiry("identiry",0);
			}
			break;
		case R.id.img_identiry_quanshen_btn:
			mImgTag = 0;
			choicePicture();
			break;
		case R.id.img_identity_zheng:
			if (isZhengFlag()) {
				isIdentiry(mIdentiry, 1);
			}else {
				showIdentiry("identiry", 1);
			}
			
			break;
		case R.id.img_identity_zheng_btn:
			mImgTag = 1;
			choicePicture();
			break;
		case R.id.img_identity_fan:
			if (isFanFlag()) {
				isIdentiry(mIdentiry, 2);
			}else {
				showIdentiry("identiry", 2);
			}
			break;
		case R.id.img_identity_fan_btn:
			mImgTag = 2;
			choicePicture();
			break;
		case R.id.btn_identity_tijiao:
			// Submitting needs non-blank name, number and city after trim, plus all three slot
			// flags. The ID number check runs only after that passes.
			if (!TextUtils.isEmpty(mEditIdentityName.getText().toString()
					.trim())
					&& !TextUtils.isEmpty(mEditIdentityNumber.getText()
							.toString().trim())
					&& !TextUtils.isEmpty(mEditIdentityCity.getText()
							.toString().trim())&& quanFlag && zhengFlag && fanFlag) {
				
					if (com.belmemex.paoke.utils.TextUtils.isCardNumberNO(mEditIdentityNumber.getText().toString()
							.trim())) {
						myShangchuanData();
					}else {
						showToast("身份证号码有误");
					}
			} else {
				showToast(getString(R.string.certification_isNo));
			}
			break;
		// The resubmit button hides the rejection panel and shows the form again.
		case R.id.btn_identity_chongxintijiao:
			mReLXinxi.setVisibility(View.VISIBLE);
			mRelIsNO.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void initViews() {
		IdentiryScroView = (ScrollView) findViewById(R.id.identiryscroView);
		mImgIdentityQuanshen = (ImageView) findViewById(R.id.img_identity_quanshen);
		mImgIdentityZheng = (ImageView) findViewById(R.id.img_identity_zheng);
		mImgIdentityFan = (ImageView) findViewById(R.id.img_identity_fan);
		mBtnImgIndertityQuanshen = (RoundedImageView) findViewById(R.id.img_identiry_quanshen_btn);
		mBtnImgIndertityZheng = (RoundedImageView) findViewById(R.id.img_identity_zheng_btn);
		mBtnImgIndertityFan = (RoundedImageView) findViewById(R.id.img_identity_fan_btn);
		mEditIdentityName = (EditText) findViewById(R.id.edit_identity_userName);
		mEditIdentityNumber = (EditText) findViewById(R.id.edit_identity_number);
		mEditIdentityCity = (EditText) findViewById(R.id.edit_identity_city);
		mBtnIdentityTijiao = (Button) findViewById(R.id.btn_identity_tijiao);
		mReLXinxi = (RelativeLayout) findViewById(R.id.rel_identiry_ziliao);
		mBtnWeitongguo = (Button) findViewById(R.id.btn_identity_chongxintijiao);
		View listViewHead = LayoutInflater.from(this).inflate(
				R.layout.view_identiry_listheadview, null);
		mListViewIdentiry = (ListView) findViewById(R.id.list_identiry_weitongguo);
		// The header is added here, before the query reply sets the adapter.
		mListViewIdentiry.addHeaderView(listViewHead);
		mRelIsNO = (RelativeLayout) findViewById(R.id.rel_identiry_isNo);
		mIdentiry = getIntent().getStringExtra("identiry");
		// Status "0" shows sample drawables without a query. "1" swaps to the rejection panel and
		// queries. Any other value only queries.
		if (mIdentiry.equals("0")) {
			mImgIdentityQuanshen.setImageResource(R.drawable.img_shenfengzheng);
			mImgIdentityZheng.setImageResource(R.drawable.img_shenfengzheng2);
			mImgIdentityFan.setImageResource(R.drawable.img_shenfengzheng3);
		} else if (mIdentiry.equals("1")) {
			mReLXinxi.setVisibility(View.GONE);
			mRelIsNO.setVisibility(View.VISIBLE);
			myChakanData();
		} else if (mIdentiry.equals("2")) {
			myChakanData();
		} else {
			myChakanData();// 当否都不是的时候就不能提交上传
		}
	}

	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {
		mImgIdentityQuanshen.setOnClickListener(this);
		mImgIdentityZheng.setOnClickListener(this);
		mImgIdentityFan.setOnClickListener(this);
		mBtnImgIndertityQuanshen.setOnClickListener(this);
		mBtnImgIndertityZheng.setOnClickListener(this);
		mBtnImgIndertityFan.setOnClickListener(this);
		mBtnIdentityTijiao.setOnClickListener(this);
		mBtnWeitongguo.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	public void ininTitle() {
	}

	/**
	 * Sends the query with reply code IDENTIRY_CERTIFICATION_CHAXUN_WHAT. When offline it only
	 * toasts, so no progress circle is left showing.
	 */
	public void myChakanData() {
		if (hasNetConnected()) {
            showProgressCircle();
			ChaxunCertifiation certifiation = new ChaxunCertifiation();
			certifiation.chaxunCer(mHandler, IDENTIRY_CERTIFICATION_CHAXUN_WHAT,
					PaokeApplication.getCurrentUser().getUserId()+"".trim(), "1",
					mIdentiry, Constent.Urls.CHAXUNCERTIFICATION_URL);	
		}else{
			showToast(getString(R.string.code_failure_net_exception));
		}			
	}

	/**
	 * Uploads the bms values; the reply, IDENTIRY_CERTIFICATION_IMG_WHAT, continues the chain in
	 * mHandler.
	 */
	public void myShangchuanData() {
		if (hasNetConnected()) {
            showProgressCircle();
			// The empty braces create an anonymous subclass of BaseController bound to this
			// activity and mHandler.
			BaseController controller = new BaseController(this, mHandler) {};
            controller.upload(BaseController.UPLOAD_IMG_TYPE_AUTH, new ArrayList<Bitmap>(bms.values()), IDENTIRY_CERTIFICATION_IMG_WHAT);
		}else {
			showToast(getString(R.string.code_failure_net_exception));
		}
		
	}
	
	/**
	 * Decodes all three sample drawables on each call and previews the one at tag. For example,
	 * tag 2 shows img_shenfengzheng3.
	 */
	public void showIdentiry(String zt,int tag) {
		HashMap<Integer, Bitmap> identity = new HashMap<Integer, Bitmap>();
		Bitmap quan = BitmapFactory.decodeResource(getResources(), R.drawable.img_shenfengzheng);
		Bitmap zheng = BitmapFactory.decodeResource(getResources(), R.drawable.img_shenfengzheng2);
		Bitmap fan = BitmapFactory.decodeResource(getResources(), R.drawable.img_shenfengzheng3);
		identity.put(0,quan);
		identity.put(1, zheng);
		identity.put(2, fan);
		showPicture(identity.get(tag));
	}

	/**
	 * Stores the bitmap under the current slot, sets that slot's flag and shows it. The flag
	 * enables both submit and viewing the chosen bitmap.
	 */
	@Override
	protected void onImgChoiced(ArrayList<Bitmap> bms, Bitmap bm) {
		this.bms.put(mImgTag, bm);
		switch (mImgTag) {
		case 0:
			setQuanFlag(true);
			mImgIdentityQuanshen.setImageBitmap(bm);
			break;
		case 1:
			setZhengFlag(true);
			mImgIdentityZheng.setImageBitmap(bm);
			break;
		case 2:
			setFanFlag(true);
			mImgIdentityFan.setImageBitmap(bm);
			break;
		}
	}
	/**
	 * Statuses "0" and "1" view the chosen bitmap from bms; "2" and "3" view the server URLs
	 * starting at tag. For example, status "2" with tag 1 opens imgArray at its second URL. Any
	 * other status does nothing.
	 */
	public void isIdentiry(String zt,int tag) {
		if (zt.equals("0")) {
			showPicture(bms.get(tag));
		}else if (zt.equals("1")) {
			showPicture(bms.get(tag));
		}else if (zt.equals("2")) {
			showPictures(imgArray, tag);
		}else if (zt.equals("3")) {
			showPictures(imgArray, tag);
		}
	}
}
