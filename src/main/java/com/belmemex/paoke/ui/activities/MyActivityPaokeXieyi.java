/*
 * Shows one of several text pages on a single screen, picked by the "title" intent extra. Three
 * pages use fixed text built into the code, and the points-rules page is fetched over the network.
 * onCreate inflates the layout and then calls initViews, which reads the extra, sets the screen
 * title, and either fills the text view directly or calls getJifenGuize. That method hands
 * mHandler to a controller, and the handler later parses the reply into the same text view field
 * that initViews looked up.
 */
package com.belmemex.paoke.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.belmemex.paoke.R;
import com.belmemex.paoke.constent.Constent;
import com.belmemex.paoke.controller.PaokeXieyiController;
import com.belmemex.paoke.entities.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivityPaokeXieyi extends TitleActivity {
	/**
	 * Set in initViews and written later by mHandler, so it must be looked up before any network
	 * reply arrives.
	 */
	private TextView mTxtPaokeXieyiContent;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.view_paoke_xieyi);
		// Runs after setContentView because findViewById only finds the text view once the layout
		// is inflated.
		initViews();
	}

	@Override
	protected void initViews() {
		mTxtPaokeXieyiContent = (TextView) findViewById(R.id.txt_paoke_content);
		title = getIntent().getStringExtra("title");
		// The extra is matched exactly against four values. Any other value leaves the screen
		// title and the layout's default text unchanged.
		if (title.equals("用户协议")) {
			setTitle("优跑科技用户协议");
			mTxtPaokeXieyiContent
					.setText("亲爱的用户，在您使用优跑信息服务平台的服务前，请详细的阅读以下须知，该须知扼要介绍了使用过程中的操作重点及要点，能帮助您尽快的掌握平台使用的相关流程：\n"
							+ "本须知中的平台是指优跑信息服务平台，为提供及维护需求信息发布的服务平台。其为平台注册用户（信息发布方和接收方）提供信息中介和管理服务，并设计、开发信息服务产品。\n"
							+ "本须知中的跑客是指：申请注册并经星途网络股份公司审核实名认证通过后，通过优跑信息服务平台自主选择接受、完成任务事项，并在事项完成后获得信息发布方或其指定的单位或个人给付的相应报酬的平台注册用户。跑客自愿利用闲暇时间并根据自己的行程安排，自主选择是否接受优跑信息服务平台上的任务事项，为优跑用户提供服务。\n"
							+ "特别声明：优跑科技信息服务平台仅为有需求信息发布的用户提供一个信息发布的平台，并不实际承担用户和跑客之间所引起的纠纷责任，但平台会对已出现的纠纷提供材料证明，并作为第三方协调机构协调解决纠纷问题。\n"
							+ "1.主要流程：\n"
							+ "(1)信息发布方根据自身需求通过优跑信息服务平台创建、发布任务事项信息；\n"
							+ "(2)跑客通过优跑信息服务平台接收任务事项信息，并自主选择是否接受、完成事项；\n"
							+ "(3)跑客确定接受任务事项后，通过抢单操作，由系统根据时间判定第一个抢到单的跑客作为任务接收者，跑客接单之后可通过联系方式第一时间联系信息发布者，询问相关任务信息，跑客必须根据任务事项的要求完成任务。\n"
							+ "(4)任务事项完成后，信息发布方指定的单位或个人自行对任务事项进行“确认完成”；\n"
							+ "(5)跑客接受任务事项后，优跑信息服务平台会自动发送一条确认完成信息给信息发布方指定的单位或个人，信息发布方指定的单位或个人确认任务事项完成后可自行通过优跑信息服务平台对任务事项进行“确认完成”，并进行任务评价。\n"
							+ "(6)优跑信息服务平台存在自动“确认完成”功能，如：同城任务事项将在任务事项被跑客成功接受并完成后进行自动确认完成，系统会发送信息给信息发布方“提醒确认”，信息发布方或信息发布方指定的单位或个人应自行确认，否则优跑信息服务平台将视为信息发布方自动确认。\n"
							+ "2.优跑平台使用基本要求\n"
							+ "(1) 用户（信息发布方）通过优跑信息服务平台发布信息时，需要填写任务主题（如：找人为我送鲜花） 详细地填写任务事项的具体内容，包括自己的一些个人特殊要求，注意事项等等。任务的起始地点（标准地址格式：XX市 XX区 XX路XX号；范例：示例市 示例区 示例大厦8-8）和联系人电话，并填写合理佣金等，成功发布的任务事项将通过用户手机终端定位系统实时发布信息到发布者附近的跑客手机端。\n"
							+ "(2) 信息发布方填写的详细地址和任务信息、联系方式，将帮助跑客做出能否在时效内完成任务事项的判断，进而自主选择是否方便接受。\n"
							+ "(3)信息发布方发布信息时，如果是代为送货，则必须声明任务事项中所涉及物品的相关注意事项（物品重量、大小、是否易碎品、不得倒置等），以及物品的照片。不得发布国家命令禁止的事项，如任务事项需特殊证明或资质的，应提供相应的证明材料。\n"
							+ "(4) 跑客就已接受的却无法完成的任务事项将直接与信息发布方协商解决办法，或由本平台对应的区域管理公司帮助协调解决。\n"
							+ "3.任务价格注意事项\n"
							+ "(1) 信息发布方将根据自己发布的任务自由定价，一个合理的价格更容易吸引跑客的抢单，能加大任务完成的概率。\n"
							+ "(2)信息发布方在发布信息时应同时将相应佣金打入系统平台，跑客完成任务后，通过用户（信息发布方）的“确认完成”，平台将及时付款到跑客相应的账户。信息发布方有一个7天的确认时间，若7天之内信息发布方对跑客接收的任务事件没有任何异议，系统将自动打款到跑客系统账户。\n"
							+ "(3) 信息发布方发布的任务事项，若在2天（48小时）之内无跑客接收任务，系统会自动退款到信息发布方相应账户。\n"
							+ "(4)佣金提现方式：跑客可以对自己系统上的账户金额随时提现；对用户（信息发布方）发布的任务佣金，本公司（星途网络股份公司）将会提取5%作为公司发展以及提供服务所涉及的费用。例如：A用户发布一项任务，佣金为100元，B跑客接收任务后，公司平台将从100元中提取5%即5元作为公司发展及提供信息服务的费用。\n"
							+ "4.任务事项相关规定不得发布国家明令禁止的事项信息，不得违反国家法律法规或其他禁止性规定。\n"
							+ "5.注意事项\n"
							+ "(1)任务一经发布，在没有跑客接单的情况下不得取消，若2天之内无跑客接单，系统会自动确认此单失效，并进行退款操作。\n"
							+ "(2) 跑客成功抢到单之后，应该第一时间与信息发布者联系，沟通任务具体情况，建议跑客与信息发布者联系时采用电话或者采用系统聊天平台，以便后期遇到纠纷时作为解决途径之一。\n"
							+ "(3)任务事项确认完成：系统标志任务事项成功完成的唯一操作，优跑信息服务平台具有相关功能进行自动【确认完成】操作，任务事项成功完成后，信息发布方或信息发布方指定的单位或个人有义务进行【确认完成】操作。如果超过一定的时间，系统会自动进行确认完成，确认完成后的损失由信息发布方或信息发布方指定的单位或个人自行负责。\n"
							+ "(4)一般任务事项自动确认完成：自任务事项成功接受后开始倒计时；确认完成的任务事项状态应为【待确认完成】的正常状态。");
		} else if (title.equals("积分规则")) {
			setTitle("积分规则");
			// Unlike the other branches, this one fills the text asynchronously: the view keeps
			// its layout text until mHandler gets a reply.
			getJifenGuize();
		} else if (title.equals("提现规则")) {
			setTitle("提现规则");
			mTxtPaokeXieyiContent.setText("1、提现金额不能低于1元。\n2、用户可以随时提现\n3、对于每一单的交易金额，云跑信息平台将提取5%作为服务费\n4、提现后2-3个工作日到账\n");
		} else if (title.equals("公司介绍")) {
			setTitle("公司介绍");
			mTxtPaokeXieyiContent
					.setText("《优跑》项目现在作为远帆公司旗下独立负责运营的项目，针对目前市场上广大用户的个人需求不能及时得到满足，公司推出了个人或者企业需求的服务平台，做市场的细分领域。目前公司用最好的技术团队和管理团队，志在把《优跑》作为互联网平台最受用户欢迎的APP软件之一。\n"
							+ "《优跑》是一款打造能解决用户所有需求的软件，注册用户可以通过软件发布自己的需求，跑客通过接单解决用户需求，并获取合理的佣金作为报答。目前《跑客》主要内容是：帮人排队，代人送快递，代送鲜花礼品、帮人接送货物、代人分手、代人道歉、代人照顾小孩、接送小孩、或者为一些大型的企业的同城服务提供短时间的用人需求，甚至用户可以出售自己的时间，陪人聊天、陪人游玩、陪人逛街等等。针对目前一些用户人脉关系网的薄弱，可以通过平台发布自己的交友需求，把自己想认识某个成功人士的想法通过平台发布，再加上自己的好友一转发，让更多的人知道你的需求想法，能有效地促成问题的解决，扩大的自己的人脉网。\n"
							+ "在解决用户需求的同时，还可以和自己周边的用户加为好友，聊天、发布动态、分享，随时扩大自己的人脉圈，所有的跑客服务者都是通过了平台的实名认证，以此保证了用户的个人利益，保证了交友的真实性和需求发布的权威性。比如一个陌生人发出一个任务，500元我想认识南粤银行的行长(或者政府官员，某明星、某公司主管等等），我刚好收到这个标的信息，我就会问他为什么认识你，了解情况后告诉你，你觉得可以，我就会安排见面，你觉得不可以，就可以不成交。");
		}
	}

	/**
	 * Passed to the controller along with the handler. handleMessage never reads msg.what, so
	 * replies are told apart only by their obj type.
	 */
	private static final int HUOQU_JIFEN_GUIZE = 11150169;

	// The response is a JSON array whose last element carries the result code
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages whose obj is not a Response are ignored without any toast.
			if (msg.obj instanceof Response) {
				Response res = (Response) msg.obj;
				if (res.isSuccessful) {
					try {
						// The reply body is read as a JSON array. For a two-element array, index 1
						// holds the code and index 0 holds the rule text. A one-element array uses
						// the same object for both.
						JSONArray ja = new JSONArray(res.obj.toString());
						// Any code other than "10000", including a missing key (which throws and
						// reaches the catch), leaves the current text in place.
						if (ja.getJSONObject(ja.length() - 1).getString("code")
								.equals("10000")) {
							JSONObject jo = ja.getJSONObject(0);
							// Replaces the whole text view content with the server's "regulation"
							// string.
							mTxtPaokeXieyiContent.setText(jo
									.getString("regulation"));
						} else {
							showToast("当前暂无数据");
						}
					} catch (JSONException e) {
						// Parse failures are logged and shown as a failure; the text keeps its
						// previous content.
						e.printStackTrace();
						showToast(getString(R.string.code_failure_unknown_exception));
					}
				} else {
					// A request that was not successful gets the same generic failure toast as a
					// parse error.
					showToast(getString(R.string.code_failure_unknown_exception));
				}
			}
		}
	};

	/**
	 * No extra setup is needed, because all the screen's work happens in initViews.
	 */
	@Override
	protected void initSetting() {

	}

	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

	public void getJifenGuize() {
		// With no connection, only a toast is shown and no request is sent, so the text view keeps
		// its layout default.
		if (!hasNetConnected()) {
			showToast("请求失败 ,当前没有网络");
			return;
		}
		// The controller receives the handler, the request id and the rules URL. The handler was
		// created with the activity, so its setText call runs on that thread.
		new PaokeXieyiController().getPaokeXieyi(mHandler, HUOQU_JIFEN_GUIZE,
				Constent.Urls.HUOQU_JIFEN_GUIZE);
	}
}
