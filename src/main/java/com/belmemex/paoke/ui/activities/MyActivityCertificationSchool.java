/*
 * Runs the school certification screen, whose state comes from the "shcool" intent extra: "0"
 * shows an empty form, and other values query the server through myChakanData and fill or lock the
 * form in mHandler. Submitting is a two-step chain: the chosen bitmap is uploaded first
 * (SCHOOL_CERTIFICATION_IMG_WHAT), then the returned URL and the typed name are sent as a
 * certification request (SCHOOL_CERTIFICATION_WHAT). mImgFlag, bms and imgArray are shared between
 * the click handlers, the image callback and mHandler, and decide both whether submitting is
 * allowed and which picture a tap on the image previews.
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
import com.belmemex.paoke.entities.SchoolCertificataion;
import com.belmemex.paoke.entities.SuccessfulCertification;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MyActivityCertificationSchool extends TitleActivity implements View.OnClickListener {

    private ImageView mImgSchool;// 学校身份证照片
    private ImageView mImgSchoolBtn;// 学校身份证按钮
    private Button mBtnSchoolTijiao;// 学校提交按钮
    private EditText mEditSchoolName;// 学校姓名
    private LinearLayout mLinXinxi;// 学校信息布局
    private RelativeLayout mRelIsNO;// 不显示的布局
    private ListView mListViewSchoo;// 显示学校没有提交后提示
    private Button mBtnWeitonguo;// 学校信息未通过重新提交按钮
    // 判断学校是否认证
    private String mSchool;
    /**
     * Replaced by the query result list in mHandler; the "2" and "3" branches read only element 0.
     */
    private ArrayList<SuccessfulCertification> mArrayList = new ArrayList<SuccessfulCertification>();
    /**
     * Message codes passed to the controllers and matched in mHandler to tell query, certification
     * and image upload replies apart, so the three values must stay distinct.
     */
    private final static int SCHOOL_CERTIFICATION_CHAXUN_WHAT = 0XCC0099;
    private static final int SCHOOL_CERTIFICATION_WHAT = 0XCC0098;
    private static final int SCHOOL_CERTIFICATION_IMG_WHAT = 0XDF3300;
    /**
     * Picked bitmaps keyed by mImgTag; because mImgTag is only ever 0 here, a new pick replaces
     * the old one and the map holds at most one bitmap.
     */
    private HashMap<Integer, Bitmap> bms = new HashMap<Integer, Bitmap>();
    /**
     * Server image URLs loaded from an existing certification, used by isSchool to preview states
     * "2" and "3".
     */
    private ArrayList<String> imgArray = new ArrayList<String>();
    private int mImgTag;// 图片使用判断
    /**
     * Becomes true once a picture is picked or loaded from the server; it gates submission and
     * chooses between previewing the real image and the placeholder.
     */
    private boolean mImgFlag = false;

    public boolean ismImgFlag() {
        return mImgFlag;
    }

    public void setmImgFlag(boolean mImgFlag) {
        this.mImgFlag = mImgFlag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the parent's
        // onCreate runs.
        MAX_IMGS = Integer.MAX_VALUE;// 最多图片
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_activity_certification_school);
        setTitle(getString(R.string.school));
        initViews();
        initListener();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 当点击学校身份证照片时
            case R.id.img_school:
                // With an image present the real picture is previewed by status; otherwise only
                // the placeholder drawable is shown.
                if (ismImgFlag()) {
                    isSchool(mSchool, 0);
                } else {
                    showSchool("school", 0);
                }

                break;
            // 当点击照相机按钮时
            case R.id.img_school_btn:
                mImgTag = 0;
                choicePicture();
                break;
            // 当点击提交按钮时
            case R.id.btn_school_tijiao:
                System.out.println(" 提交");
                // Both a non-empty trimmed name and a picture are required; otherwise nothing is
                // uploaded and a toast is shown.
                if (!TextUtils.isEmpty(mEditSchoolName.getText().toString().trim()) && mImgFlag) {
                    System.out.println("上传");
                    onSubmitClickedScool();
                } else {
                    showToast(getString(R.string.certification_isNo));
                }

                break;
            // 当点击重新提交信息时
            case R.id.btn_school_chongxintijiao:
                // Swaps the rejection view back to the editable form so the user can submit again.
                mRelIsNO.setVisibility(View.GONE);
                mLinXinxi.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    /**
     * 获取数据
     */
    public void myChakanData() {

        // The user id is concatenated into a string; the reply arrives in mHandler under
        // SCHOOL_CERTIFICATION_CHAXUN_WHAT, where the progress circle is dismissed.
        if (hasNetConnected()) {
            showProgressCircle();
            new ChaxunCertifiation().chaxunCer(mHandler, SCHOOL_CERTIFICATION_CHAXUN_WHAT, PaokeApplication.getCurrentUser().getUserId()
                    + "".trim(), "2", mSchool, Constent.Urls.CHAXUNCERTIFICATION_URL);
        } else {
            showToast(getString(R.string.code_failure_net_exception));
        }
    }

    @Override
    protected void initViews() {
        mImgSchool = (ImageView) findViewById(R.id.img_school);
        mImgSchoolBtn = (ImageView) findViewById(R.id.img_school_btn);
        mBtnSchoolTijiao = (Button) findViewById(R.id.btn_school_tijiao);
        mEditSchoolName = (EditText) findViewById(R.id.edit_school_schooName);
        mLinXinxi = (LinearLayout) findViewById(R.id.lin_school_xinxi);
        mRelIsNO = (RelativeLayout) findViewById(R.id.rel_school_isNo);
        mListViewSchoo = (ListView) findViewById(R.id.list_school_weitongguo);
        View listViewHead = LayoutInflater.from(this).inflate(R.layout.view_identiry_listheadview, null);
        // The header must be added before any adapter is set on the list, which happens later in
        // mHandler.
        mListViewSchoo.addHeaderView(listViewHead);
        mBtnWeitonguo = (Button) findViewById(R.id.btn_school_chongxintijiao);
        mBtnWeitonguo.setOnClickListener(this);
        // The extra must be present: a null value makes the equals calls below throw.
        mSchool = getIntent().getStringExtra("shcool");
        // 判断学校是否认证
        if (mSchool.equals("0")) {
            mImgSchool.setImageResource(R.drawable.img_xuexiaorenzheng);
        } else if (mSchool.equals("1")) {
            System.out.println("        1    ");
            // Status "1" hides the form and shows the list of rejection details that the query
            // fills in.
            mLinXinxi.setVisibility(View.GONE);
            mRelIsNO.setVisibility(View.VISIBLE);
            myChakanData();

        } else if (mSchool.equals("2")) {
            System.out.println("     2");
            myChakanData();
        } else {
            System.out.println("     3");
            myChakanData();
        }
    }

    /**
     * 提交学校认证
     */
    private void onSubmitClickedScool() {
        // 检验网络
        if (hasNetConnected()) {
            // 显示菊花
            showProgressCircle();
            // An empty anonymous subclass is used to get an instance; every value in bms is
            // uploaded, and the reply comes back as SCHOOL_CERTIFICATION_IMG_WHAT.
            new BaseController(this, mHandler) {
            }.upload(BaseController.UPLOAD_IMG_TYPE_AUTH, new ArrayList<Bitmap>(bms.values()), SCHOOL_CERTIFICATION_IMG_WHAT);

        } else {
            // 提示网络问题
            showToast(getString(R.string.code_failure_net_exception));
        }
    }

    @Override
    protected void initSetting() {

    }

    @Override
    protected void initListener() {
        mImgSchool.setOnClickListener(this);
        mImgSchoolBtn.setOnClickListener(this);
        mBtnSchoolTijiao.setOnClickListener(this);
    }

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Messages whose obj is not a Response are dropped without dismissing the progress
            // circle.
            if (msg.obj instanceof Response) {
                Response res = (Response) msg.obj;
                switch (msg.what) {
                    // 查询认证信息后调用这个
                    case SCHOOL_CERTIFICATION_CHAXUN_WHAT:
                        if (res.isSuccessful) {
                            mArrayList = (ArrayList<SuccessfulCertification>) res.obj;
                            // 判断学校是否认证 进行查询 和显示
                            if (mSchool.equals("1")) {
                                ChaxunCertificationAdapter chaxun = new ChaxunCertificationAdapter(mArrayList, MyActivityCertificationSchool.this);
                                mListViewSchoo.setAdapter(chaxun);
                            } else if (mSchool.equals("2")) {
                                // Marking the image as present lets a tap on the picture preview
                                // the server image through isSchool instead of the placeholder.
                                setmImgFlag(true);
                                mEditSchoolName.setText(mArrayList.get(0).getAuth_realname());
                                ImageLoader.getInstance().displayImage(mArrayList.get(0).getAuth_cer_pic1(), mImgSchool);
                                mEditSchoolName.setEnabled(false);
                                mBtnSchoolTijiao.setText(getString(R.string.certification_isDai));
                                // 添加图片到列表保存
                                imgArray.add(mArrayList.get(0).getAuth_cer_pic1());
                                mImgSchoolBtn.setEnabled(false);
                                mBtnSchoolTijiao.setEnabled(false);
                            } else if (mSchool.equals("3")) {
                                setmImgFlag(true);
                                mEditSchoolName.setText(mArrayList.get(0).getAuth_realname());
                                ImageLoader.getInstance().displayImage(mArrayList.get(0).getAuth_cer_pic1(), mImgSchool);
                                // 添加图片到列表保存
                                imgArray.add(mArrayList.get(0).getAuth_cer_pic1());
                                mEditSchoolName.setEnabled(false);
                                mBtnSchoolTijiao.setEnabled(false);
                                mImgSchoolBtn.setEnabled(false);
                                mBtnSchoolTijiao.setVisibility(View.GONE);
                            }
                            dismissProgressCircle();
                        } else {
                            // the data is invalid
                            dismissProgressCircle();
                            showToast(getString(R.string.code_failure_unknown_exception));
                        }
                        break;

                    // 当点击上传认证信息时
                    case SCHOOL_CERTIFICATION_WHAT:

                        dismissProgressCircle();
                        if (res.isSuccessful) {
                            // 判断上传是否成功
                            if (res.obj.toString().equals("10000")) {
                                mEditSchoolName.setEnabled(false);
                                mImgSchoolBtn.setEnabled(false);
                                mBtnSchoolTijiao.setText(getString(R.string.certification_isDai));
                                mBtnSchoolTijiao.setEnabled(false);
                                showToast(getString(R.string.certificationi_isOk));
                            } else if (res.obj.toString().equals("10001")) {
                                Toast.makeText(MyActivityCertificationSchool.this, "身份已验证,无需重复验证", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyActivityCertificationSchool.this, "传入的参数存在null或", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            showToast(getString(R.string.code_failure_unknown_exception));
                        }
                        break;
                    // 当点击上传图片时点用
                    case SCHOOL_CERTIFICATION_IMG_WHAT:
                        if (res.isSuccessful) {
                            // The progress circle is dismissed here even though the certification
                            // request below is still running; SCHOOL_CERTIFICATION_WHAT dismisses
                            // it again when that reply arrives.
                            dismissProgressCircle();
                            // the data is successful
                            ArrayList<String> arrList = (ArrayList<String>) res.obj;
                            // Only the first uploaded URL is used, which matches the single bitmap
                            // that bms can hold.
                            SchoolCertificataion school = new SchoolCertificataion(PaokeApplication.getCurrentUser().getUserId(), mEditSchoolName
                                    .getText().toString().trim(), arrList.get(0));// 参数
                            ImageLoader.getInstance().displayImage(school.getAuth_cer_pic1(), mImgSchool);
                            new CertificataionController().workController(mHandler, SCHOOL_CERTIFICATION_WHAT, school,
                                    Constent.Urls.CERTIFICATION_URL);
                        } else {
                            // the data is invalid
                            dismissProgressCircle();
                            showToast("图片失败");
                        }

                        break;

                    default:
                        break;
                }
            }
        }

        ;
    };

    @Override
    protected void initData() {

    }

    @Override
    protected void onImgChoiced(ArrayList<Bitmap> bms, Bitmap bm) {
        // Called with the picked image; storing it under mImgTag replaces any earlier pick, and
        // only tag 0 updates the view and the flag.
        this.bms.put(mImgTag, bm);
        switch (mImgTag) {

            case 0:
                setmImgFlag(true);
                mImgSchool.setImageBitmap(bm);
                break;

            default:
                break;
        }
    }

    /**
     * Builds a one-entry map under key 0, so tag 0 previews the placeholder and any other tag
     * passes null to showPicture.
     */
    public void showSchool(String zt, int tag) {
        Bitmap imgmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_xuexiaorenzheng);
        HashMap<Integer, Bitmap> school = new HashMap<Integer, Bitmap>();
        school.put(0, imgmap);
        showPicture(school.get(tag));
    }

    /**
     * Statuses "0" and "1" preview the locally picked bitmap for the tag, "2" and "3" preview the
     * server URL list starting at the tag, and any other status does nothing; for example, after a
     * server load in state "2" with tag 0, imgArray's first URL is shown.
     */
    public void isSchool(String zt, int tag) {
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
