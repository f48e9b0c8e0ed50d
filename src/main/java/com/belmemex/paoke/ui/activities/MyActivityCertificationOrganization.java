/*
 * Lets the user submit an organization certification, made of a name and one picture, or view an
 * existing one. initViews reads the "org" extra: "0" opens a blank form, and any other value
 * starts a query whose reply in mHandler fills a list ("1") or shows the stored name and picture
 * read-only ("2", "3"). Submitting first uploads the chosen bitmaps from bms. The upload reply
 * then sends the certification request with the first returned picture address, and that reply
 * locks the form. mOrg, bms, imgArray and imgFlag are shared by the click handlers and mHandler.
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
import com.belmemex.paoke.entities.OrganizationCertification;
import com.belmemex.paoke.entities.Response;
import com.belmemex.paoke.entities.SuccessfulCertification;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MyActivityCertificationOrganization extends TitleActivity implements
		View.OnClickListener {
	private ImageView mImgOrganization;
	private ImageView mImgOrgaizationBtn;
	private Button mBtnOrganiztionTijiao;
	private EditText mEditOrganiztionName;
	private ListView mListViewOrg;

	/**
	 * These three codes tag each network reply so the switch in mHandler can route it, so they
	 * must stay distinct.
	 */
	private static final int ORGANIZATION_CERTIFICATION_WHAT = 11342370;// 提交认证
	private static final int ORGANIZATION_CERTIFICATION_IMG_WHAT = 13434930;// 上传图片
	private static final int ORGANIZATION_CERTIFICATION_CHAXUN_WHAT = 12395059;// 查询认证

	private ArrayList<SuccessfulCertification> mArrayList = new ArrayList<SuccessfulCertification>();
	/**
	 * Keyed by mImgTag, which this class only ever sets to 0, so choosing another picture replaces
	 * the earlier one.
	 */
	private HashMap<Integer, Bitmap> bms = new HashMap<Integer, Bitmap>();
	/**
	 * Holds picture addresses from query replies, used by isOrg for "2" and "3"; each query reply
	 * appends one more.
	 */
	private ArrayList<String> imgArray = new ArrayList<String>();
	private int mImgTag;

	/**
	 * Becomes true once a picture is chosen or loaded from the query; tapping the image then
	 * previews that picture instead of the template.
	 */
	private boolean imgFlag = false;

	public boolean isImgFlag() {
		return imgFlag;
	}

	public void setImgFlag(boolean imgFlag) {
		this.imgFlag = imgFlag;
	}

	/**
	 * Messages whose obj is not a Response are ignored entirely.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				switch (msg.what) {
				case ORGANIZATION_CERTIFICATION_IMG_WHAT:
					if (res.isSuccessful) {
						// Only the first returned address is sent, matching the single picture
						// kept in bms.
						ArrayList<String> array = (ArrayList<String>) res.obj;
						OrganizationCertification organ = new OrganizationCertification(
								PaokeApplication.getCurrentUser().getUserId(),
								mEditOrganiztionName.getText().toString(),
								array.get(0));
						// Chains the second request on the same handler; the progress circle stays
						// up until its ORGANIZATION_CERTIFICATION_WHAT reply arrives.
						new CertificataionController().workController(
								mHandler, ORGANIZATION_CERTIFICATION_WHAT,
								organ, Constent.Urls.CERTIFICATION_URL);
					} else {
						dismissProgressCircle();
						showToast("上传图片失败");
					}
					break;
				case ORGANIZATION_CERTIFICATION_WHAT:
					dismissProgressCircle();
					if(res.isSuccessful){
						// The result code is compared as text: "10000" locks the form and shows
						// the pending label, "10001" reports an earlier verification, and any
						// other code gets a generic toast.
						if (res.obj.toString().equals("10000")) {
							mEditOrganiztionName.setEnabled(false);
							mImgOrgaizationBtn.setEnabled(false);
							mBtnOrganiztionTijiao.setText(getString(R.string.certification_isDai));
							mBtnOrganiztionTijiao.setEnabled(false);
						showToast(getString(R.string.certificationi_isOk));
						} else if (res.obj.toString().equals("10001")) {
							Toast.makeText(MyActivityCertificationOrganization.this,
									"身份已验证,无需重复验证", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyActivityCertificationOrganization.this,
									"传入的参数存在null或", Toast.LENGTH_SHORT).show();
						}
					}else{
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					
					break;
				case ORGANIZATION_CERTIFICATION_CHAXUN_WHAT:
					if(res.isSuccessful){
						// Branches "2" and "3" read element 0, so they need the query to return at
						// least one record.
						mArrayList = (ArrayList<SuccessfulCertification>) res.obj;
						// For "1" the records fill the list under the header view; for "2" the
						// form is filled and disabled; for "3" it is filled and the submit button
						// is hidden.
						if (mOrg.equals("1")) {
							ChaxunCertificationAdapter chaxun = new ChaxunCertificationAdapter(
									mArrayList, MyActivityCertificationOrganization.this);
							mListViewOrg.setAdapter(chaxun);
						} else if (mOrg.equals("2")) {
							setImgFlag(true);
							mEditOrganiztionName.setText(mArrayList.get(0)
									.getAuth_realname());
							mEditOrganiztionName.setEnabled(false);
							ImageLoader.getInstance().displayImage(
									mArrayList.get(0).getAuth_cer_pic1(),
									mImgOrganization);
							mBtnOrganiztionTijiao
									.setText(getString(R.string.certification_isDai));
							imgArray.add(mArrayList.get(0).getAuth_cer_pic1());
							mBtnOrganiztionTijiao.setEnabled(false);
							mImgOrgaizationBtn.setEnabled(false);
						} else if (mOrg.equals("3")) {
							setImgFlag(true);
							mEditOrganiztionName.setText(mArrayList.get(0)
									.getAuth_realname());
							mImgOrgaizationBtn.setEnabled(false);
							mEditOrganiztionName.setEnabled(false);
							ImageLoader.getInstance().displayImage(
									mArrayList.get(0).getAuth_cer_pic1(),
									mImgOrganization);
							imgArray.add(mArrayList.get(0).getAuth_cer_pic1());
							mBtnOrganiztionTijiao.setVisibility(View.GONE);
						}
						
						dismissProgressCircle();
					}else{
						dismissProgressCircle();
						showToast(getString(R.string.code_failure_unknown_exception));
					}
					
					break;

				}
			}

		};
	};

	private LinearLayout mRelOrgXinxi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MAX_IMGS = Integer.MAX_VALUE;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_activity_certification_organization);
		setTitle(getString(R.string.organization));

		initViews();
		initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_organization:
			// Previews the current picture through isOrg, or the template image when none has been
			// chosen or loaded.
			if (isImgFlag()) {
				isOrg(mOrg, 0);
			} else {
				showOranization("org", 0);
			}
			break;
		case R.id.img_organization_btn:
			// Directs the next onImgChoiced result into slot 0 of bms.
			mImgTag = 0;
			choicePicture();
			break;
		case R.id.btn_organization_tijiao:
			// the chosen pictures in bms are what myData() uploads
			if (TextUtils.isEmpty(mEditOrganiztionName.getText().toString().trim())||bms.size()<1) {
				showToast(getString(R.string.certification_isNo));
			} else if(bms.size()>=1){
				myData();
			}

			break;
		case R.id.btn_org_chongxintijiao:
			// Swaps the list panel shown for "1" back to the editable form so the user can submit
			// again.
			mRelIsNO.setVisibility(View.GONE);
			mRelOrgXinxi.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}

	}

	private String mOrg;

	private RelativeLayout mRelIsNO;

	private Button mBtnWeitongguo;

	@Override
	protected void initViews() {
		mImgOrganization = (ImageView) findViewById(R.id.img_organization);
		mImgOrgaizationBtn = (ImageView) findViewById(R.id.img_organization_btn);
		mBtnOrganiztionTijiao = (Button) findViewById(R.id.btn_organization_tijiao);
		mEditOrganiztionName = (EditText) findViewById(R.id.edit_organization_organiaztionName);
		mRelIsNO = (RelativeLayout) findViewById(R.id.rel_org_isNo);
		mRelOrgXinxi = (LinearLayout) findViewById(R.id.lin_org_ziliao);
		View listViewHead = LayoutInflater.from(this).inflate(
				R.layout.view_identiry_listheadview, null);
		mListViewOrg = (ListView) findViewById(R.id.list_org_weitongguo);
		// The header is added here, before mHandler later sets the adapter.
		mListViewOrg.addHeaderView(listViewHead);
		mBtnWeitongguo = (Button) findViewById(R.id.btn_org_chongxintijiao);
		mBtnWeitongguo.setOnClickListener(this);

		// The launching intent must carry the "org" extra, because mOrg is dereferenced right
		// away.
		mOrg = getIntent().getStringExtra("org");
		if (mOrg.equals("0")) {
			mImgOrganization.setImageResource(R.drawable.img_tupianmoban);
		} else if (mOrg.equals("1")) {
			System.out.println("        1    ");
			mRelOrgXinxi.setVisibility(View.GONE);
			mRelIsNO.setVisibility(View.VISIBLE);
			myChakanData();
		} else if (mOrg.equals("2")) {
			System.out.println("     2");
			myChakanData();
		} else {
			System.out.println("     3");
			myChakanData();
		}

	}

	@Override
	protected void initSetting() {
	}

	@Override
	protected void initListener() {
		mImgOrganization.setOnClickListener(this);
		mImgOrgaizationBtn.setOnClickListener(this);
		mBtnOrganiztionTijiao.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	private void myData() {
		if (hasNetConnected()) {
			showProgressCircle();
			BaseController base = new BaseController(this, mHandler) {
			};
			// The upload reply comes back to mHandler as ORGANIZATION_CERTIFICATION_IMG_WHAT,
			// which then sends the certification itself.
			base.upload(BaseController.UPLOAD_IMG_TYPE_AUTH, new ArrayList<Bitmap>(bms.values()),
					ORGANIZATION_CERTIFICATION_IMG_WHAT);
		} else {
			showToast(getString(R.string.code_failure_net_exception));
		}
	}

	public void myChakanData() {
		if (hasNetConnected()) {
			showProgressCircle();
			// The reply is routed as ORGANIZATION_CERTIFICATION_CHAXUN_WHAT; the user id becomes a
			// string through concatenation, and the trim applies only to the empty string.
			new ChaxunCertifiation().chaxunCer(mHandler,
					ORGANIZATION_CERTIFICATION_CHAXUN_WHAT,
					PaokeApplication.getCurrentUser().getUserId() + "".trim(), "4",
					mOrg, Constent.Urls.CHAXUNCERTIFICATION_URL);
		} else {
			showToast(getString(R.string.code_failure_net_exception));
		}
	}

	public void showOranization(String zt, int tag) {
		// zt is not used. Only tag 0 maps to the template, so any other tag passes null to
		// showPicture.
		Bitmap imgmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.img_tupianmoban);
		HashMap<Integer, Bitmap> school = new HashMap<Integer, Bitmap>();
		school.put(0, imgmap);
		showPicture(school.get(tag));
	}

	@Override
	protected void onImgChoiced(ArrayList<Bitmap> bms, Bitmap bm) {
		// Stored before the switch, so myData uploads the picture whatever the tag.
		this.bms.put(mImgTag, bm);
		switch (mImgTag) {
		case 0:
			setImgFlag(true);
			mImgOrganization.setImageBitmap(bm);
			break;

		default:
			break;
		}
	}

	/**
	 * "0" and "1" preview the locally chosen bitmap, "2" and "3" preview the loaded addresses
	 * starting at tag, and any other value does nothing.
	 */
	public void isOrg(String zt, int tag) {
		if (zt.equals("0")) {
			showPicture(bms.get(tag));
		} else if (zt.equals("1")) {
			showPicture(bms.get(tag));
		} else if (zt.equals("2")) {
			showPictures(imgArray, tag);
		} else if (zt.equals("3")) {
			showPictures(imgArray, tag);
		}
	}
}
