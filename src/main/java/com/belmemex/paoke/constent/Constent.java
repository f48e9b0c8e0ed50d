/*
 * Holds the app's fixed configuration: location and timeout numbers, rule and agreement texts
 * shown to users, server endpoint addresses, broadcast action names, fragment tags, intent extra
 * keys, a QR payload template and payment channel codes. Almost everything is a static String that
 * other classes read directly. The only lookup logic is in DescSet and KeyWordsSet. Both fill a
 * map once in a static initializer and then only read it, and both are keyed by the same six
 * category names. Urls is the one nested class with an ordering concern, because every endpoint in
 * it is built from HOST_URL when that class first loads.
 */
package com.belmemex.paoke.constent;

import java.util.HashMap;

/**
 * Final and made only of static members, so it acts as a namespace and holds no instance state.
 */
public final class Constent {
	public static final double MIN_LOCATION_OFFSET = 500;
	public static final int HTTP_TIME_OUT = 15000;
	public static final String PUSH_PERSON_KEY = "pushPerson";
	public static final String INDENT_NUMBER_KEY = "indentNumber";
	/**
	 * Nine-item points text. YunpaoXieyi.YUNPAO_JIFEN_CONTENT_TXT repeats these nine items and
	 * adds a tenth saying every 100 points makes one level, so the text a screen shows depends on
	 * which of the two constants it references.
	 */
	public static final String YUNPAO_JIFEN_CONTENT_TXT = "1、用户每日登录+5分\n2、用户分享APP至各社交平台+5分\n3、发布需求+8分\n4、发布动态+3分\n5、跑客抢单成功+8分\n6、分享需求或动态+5分\n7、完成订单并评价+3分\n8、每申请一个认证信息并通过认证+5分\n9、邀请他人注册+5分\n";
	
	/**
	 * Maps each of the six category names to its long description. The keys are exactly the words
	 * KeyWordsSet codes as 1 to 6, so a category name valid in one lookup is valid in the other.
	 */
	public static class DescSet{
		/**
		 * Filled only by the static block below and exposed only through getDescByKey. Nothing
		 * changes it after class initialization.
		 */
		private final static HashMap<String, String> descMap = new HashMap<String, String>();
		static{
			// Each description string begins with a tab character, so the displayed text starts
			// indented. Keep that leading tab when editing these values.
			descMap.put("物品代送", "	代送服务代您送节日礼物、生日礼物、情爱礼物、代送鲜花等各种送礼服务，或者同城递送帮您送各种大小物品、文件、资料等，线下您身边超万人的跑客服务团队时刻在等候");
			descMap.put("委托办理", "	面对特殊的需求您可以找到专业的人为您办，比如您想认识某位公司高管、或者政府官员、乃至某位明星帮忙，发布需求后有能力的人会为您引荐，更针对性的解决您的需求");
			descMap.put("情感恋爱", "	不管你是追爱也好，分手也好，如果您不便说出口，跑客团队会代为表达爱意，或者代你道歉，甚至代你提出分手服务等等");
			descMap.put("贩卖时间", "	时间就是金钱，还在为打发无聊的时间发愁吗？你可以在这里购买或出售你的空余时间，无聊时邀人陪你聊天，陪你逛街拎包，陪你游玩等等，打你发无聊的时间，实名认证的跑客让您的服务更有保证。");
			descMap.put("生活服务", "	身在城市，工作繁忙，跑客团队为你解决，比如排队服务、代挂专家号、帮你接送老人、小孩、或者为你提供保管服务，为您保管各类物件，如钥匙、宠物寄放等等");
			descMap.put("其他", "	优跑作为一个需求发布的平台，在这里你可以发布任何需求（违法事件除外），您身边的跑客会及时为你解决你的需求，比如代发单据代发放各种广告宣传单、超市，厂家，公司，商场促销各种传单，报纸、资料等等，无需等待，无需抛头露面，享受高效生活！");
		}
		
		/**
		 * Plain map lookup: a category name outside the six keys, or a null key, returns null
		 * rather than throwing, so callers must handle a missing description.
		 */
		public static String getDescByKey(String key){
			return descMap.get(key);
		}
	}
	/**
	 * Groups user-facing texts in title/content pairs. JIFEN, TIXIAN, XIEYI and GONGSI each have a
	 * *_TITLE meant to be shown with the matching content string.
	 */
	public static class YunpaoXieyi {
		public static final String YUNPAO_JIFEN_CONTENT_TXT = "1、用户每日登录+5分\n2、用户分享APP至各社交平台+5分\n3、发布需求+8分\n4、发布动态+3分\n5、跑客抢单成功+8分\n6、分享需求或动态+5分\n7、完成订单并评价+3分\n8、每申请一个认证信息并通过认证+5分\n9、邀请他人注册+5分\n10、用户每100积分为一个等级\n";
		public static final String YUNPAO_JIFEN_TITLE = "积分规则";
		/**
		 * The 5% service fee stated here matches the agreement text below, where a commission of
		 * 100 yields a fee of 5. Change both strings together so the two rules stay consistent.
		 */
		public static final String YUNPAO_TIXIAN_CONTENT_TXT = "1、提现金额不能低于1元。\n2、用户可以随时提现\n3、对于每一单的交易金额，云跑信息平台将提取5%作为服务费\n4、提现后2-3个工作日到账\n";
		public static final String YUNPAO_TIXIAN_TITLE = "提现规则";
		/**
		 * One string whose paragraphs are separated only by \n, so the view showing it must render
		 * line breaks. It is not split or parsed anywhere in this class.
		 */
		public static final String YUNPAO_XIEYI_CONTENT_TXT = "亲爱的用户，在您使用优跑信息服务平台的服务前，请详细的阅读以下须知，该须知扼要介绍了使用过程中的操作重点及要点，能帮助您尽快的掌握平台使用的相关流程：\n本须知中的平台是指优跑信息服务平台，为提供及维护需求信息发布的服务平台。其为平台注册用户（信息发布方和接收方）提供信息中介和管理服务，并设计、开发信息服务产品。\n本须知中的跑客是指：申请注册并经启明科技公司审核实名认证通过后，通过优跑信息服务平台自主选择接受、完成任务事项，并在事项完成后获得信息发布方或其指定的单位或个人给付的相应报酬的平台注册用户。跑客自愿利用闲暇时间并根据自己的行程安排，自主选择是否接受优跑信息服务平台上的任务事项，为优跑用户提供服务。\n特别声明：启明科技信息服务平台仅为有需求信息发布的用户提供一个信息发布的平台，并不实际承担用户和跑客之间所引起的纠纷责任，但平台会对已出现的纠纷提供材料证明，并作为第三方协调机构协调解决纠纷问题。\n1.主要流程：\n(1)信息发布方根据自身需求通过优跑信息服务平台创建、发布任务事项信息；\n(2)跑客通过优跑信息服务平台接收任务事项信息，并自主选择是否接受、完成事项；\n(3)跑客确定接受任务事项后，通过抢单操作，由系统根据时间判定第一个抢到单的跑客作为任务接收者，跑客接单之后可通过联系方式第一时间联系信息发布者，询问相关任务信息，跑客必须根据任务事项的要求完成任务。\n(4)任务事项完成后，信息发布方指定的单位或个人自行对任务事项进行“确认完成”；\n(5)跑客接受任务事项后，优跑信息服务平台会自动发送一条确认完成信息给信息发布方指定的单位或个人，信息发布方指定的单位或个人确认任务事项完成后可自行通过优跑信息服务平台对任务事项进行“确认完成”，并进行任务评价。\n(6)优跑信息服务平台存在自动“确认完成”功能，如：同城任务事项将在任务事项被跑客成功接受并完成后进行自动确认完成，系统会发送信息给信息发布方“提醒确认”，信息发布方或信息发布方指定的单位或个人应自行确认，否则优跑信息服务平台将视为信息发布方自动确认。\n2.优跑平台使用基本要求\n(1) 用户（信息发布方）通过优跑信息服务平台发布信息时，需要填写任务主题（如：找人为我送鲜花） 详细地填写任务事项的具体内容，包括自己的一些个人特殊要求，注意事项等等。任务的起始地点（标准地址格式：XX市 XX区 XX路XX号；范例：示例市 示例区 示例路示例大厦1-1）和联系人电话，并填写合理佣金等，成功发布的任务事项将通过用户手机终端定位系统实时发布信息到发布者附近的跑客手机端。\n(2) 信息发布方填写的详细地址和任务信息、联系方式，将帮助跑客做出能否在时效内完成任务事项的判断，进而自主选择是否方便接受。\n(3)信息发布方发布信息时，如果是代为送货，则必须声明任务事项中所涉及物品的相关注意事项（物品重量、大小、是否易碎品、不得倒置等），以及物品的照片。不得发布国家命令禁止的事项，如任务事项需特殊证明或资质的，应提供相应的证明材料。\n(4) 跑客就已接受的却无法完成的任务事项将直接与信息发布方协商解决办法，或由本平台对应的区域管理公司帮助协调解决。\n3.任务价格注意事项\n(1) 信息发布方将根据自己发布的任务自由定价，一个合理的价格更容易吸引跑客的抢单，能加大任务完成的概率。\n(2)信息发布方在发布信息时应同时将相应佣金打入系统平台，跑客完成任务后，通过用户（信息发布方）的“确认完成”，平台将及时付款到跑客相应的账户。信息发布方有一个7天的确认时间，若7天之内信息发布方对跑客接收的任务事件没有任何异议，系统将自动打款到跑客系统账户。\n(3) 信息发布方发布的任务事项，若在2天（48小时）之内无跑客接收任务，系统会自动退款到信息发布方相应账户。\n(4)佣金提现方式：跑客可以对自己系统上的账户金额随时提现；对用户（信息发布方）发布的任务佣金，本公司（启明科技发展有限公司）将会提取5%作为公司发展以及提供服务所涉及的费用。例如：A用户发布一项任务，佣金为100元，B跑客接收任务后，公司平台将从100元中提取5%即5元作为公司发展及提供信息服务的费用。\n4.任务事项相关规定不得发布国家明令禁止的事项信息，不得违反国家法律法规或其他禁止性规定。\n5.注意事项\n(1)任务一经发布，在没有跑客接单的情况下不得取消，若2天之内无跑客接单，系统会自动确认此单失效，并进行退款操作。\n(2) 跑客成功抢到单之后，应该第一时间与信息发布者联系，沟通任务具体情况，建议跑客与信息发布者联系时采用电话或者采用系统聊天平台，以便后期遇到纠纷时作为解决途径之一。\n(3)任务事项确认完成：系统标志任务事项成功完成的唯一操作，优跑信息服务平台具有相关功能进行自动【确认完成】操作，任务事项成功完成后，信息发布方或信息发布方指定的单位或个人有义务进行【确认完成】操作。如果超过一定的时间，系统会自动进行确认完成，确认完成后的损失由信息发布方或信息发布方指定的单位或个人自行负责。\n(4)一般任务事项自动确认完成：自任务事项成功接受后开始倒计时；确认完成的任务事项状态应为【待确认完成】的正常状态。";
		public static final String YUNPAO_XIEYI_TITLE = "启明科技用户协议";
		public static final String YUNPAO_GONGSI_TITLE = "公司介绍";
		public static final String YUNPAO_GONGSI_XIANGQING = "《优跑》项目现在作为远航公司旗下独立负责运营的项目，针对目前市场上广大用户的个人需求不能及时得到满足，公司推出了个人或者企业需求的服务平台，做市场的细分领域。目前公司用最好的技术团队和管理团队，志在把《优跑》作为互联网平台最受用户欢迎的APP软件之一。\n《优跑》是一款打造能解决用户所有需求的软件，注册用户可以通过软件发布自己的需求，跑客通过接单解决用户需求，并获取合理的佣金作为报答。目前《跑客》主要内容是：帮人排队，代人送快递，代送鲜花礼品、帮人接送货物、代人分手、代人道歉、代人照顾小孩、接送小孩、或者为一些大型的企业的同城服务提供短时间的用人需求，甚至用户可以出售自己的时间，陪人聊天、陪人游玩、陪人逛街等等。针对目前一些用户人脉关系网的薄弱，可以通过平台发布自己的交友需求，把自己想认识某个成功人士的想法通过平台发布，再加上自己的好友一转发，让更多的人知道你的需求想法，能有效地促成问题的解决，扩大的自己的人脉网。\n在解决用户需求的同时，还可以和自己周边的用户加为好友，聊天、发布动态、分享，随时扩大自己的人脉圈，所有的跑客服务者都是通过了平台的实名认证，以此保证了用户的个人利益，保证了交友的真实性和需求发布的权威性。比如一个陌生人发出一个任务，500元我想认识南粤银行的行长(或者政府官员，某明星、某公司主管等等），我刚好收到这个标的信息，我就会问他为什么认识你，了解情况后告诉你，你觉得可以，我就会安排见面，你觉得不可以，就可以不成交。";
	}
	
	/**
	 * Every endpoint below is HOST_URL plus a server path, joined by string concatenation once
	 * during class initialization.
	 */
	public static final class Urls {
		/**
		 * Read from the system property paoke.host, with a built-in default. HOST_URL is not
		 * final, but the constants below copy its value when Urls loads. The property must
		 * therefore be set before Urls is first touched. Reassigning HOST_URL later changes only
		 * this field, not the derived URLs.
		 */
		public static String HOST_URL = System.getProperty("paoke.host", "http://203.0.113.10:8080");
		/**
		 * An absolute image address whose path is already percent-encoded. Pass it to a loader as
		 * is, without encoding it again.
		 */
		public static final String WEIDENGLU_ICON_URL = "http://images.example/defaultheadimg/%E9%BB%98%E8%AE%A4%E7%94%A8%E6%88%B7%E5%A4%B4%E5%83%8F.jpg";
		/**
		 * Absolute third-party endpoint that does not use HOST_URL, so paoke.host has no effect on
		 * it.
		 */
		public static final String GET_LOGIN_SINA_URL = "https://api.weibo.com/oauth2/get_token_info";
		public static final String UPLOAD_KEY = "upload";
		/**
		 * HUOQU_YAM_URL further down has the same path as REGISTER_URL, so fetching a verification
		 * code and registering hit the same server action.
		 */
		public static final String REGISTER_URL = HOST_URL + "/runners/registerAction!register.action";
		public static final String CERTIFICATION_URL = HOST_URL + "/runners/userCertifiAction!certification.action";// 提交认证
		public static final String PERSONALDATA_URL = HOST_URL + "/runners/userInfoAction!getHomePageUserInfo.action";// 查询个人资料
		public static final String CHAXUNCERTIFICATION_URL = HOST_URL + "/runners/userInfoAction!myAuthInfo.action";
		public static final String LOGIN_URL =  HOST_URL + "/runners/userLoginAction!login.action";// 登陆
		public static final String UPDATE_LOCATION_URL =  HOST_URL + "/runners/userInfoAction!updateLngLat.action";// 更新位置
		/**
		 * SENDTASK_URL and PUBLISHED_TASK_URL resolve to the identical string. A change to one
		 * path must be mirrored in the other if both are still referenced.
		 */
		public static final String SENDTASK_URL = HOST_URL + "/runners/userInfoAction!mySendTask.action";// 查询用户发布的任务
		public static final String PANDUANCERTIFICATION_URL = HOST_URL + "/runners/userInfoAction!myAllAuthInfo.action";// 查询全部认证信息
		/**
		 * This path and the next end without the .action suffix the other action paths carry. The
		 * strings are sent exactly as written.
		 */
		public static final String CATEGORY_SEARCH_URL = HOST_URL + "/runners/homePageAction!FuzzyHomePage";// 首页分类搜索
		public static final String GET_HOME_TASK_URL = HOST_URL + "/runners/homePageAction!selectPagingHomePage";// 首页任务分页
		public static final String RECEIVINGTASK_URL = HOST_URL + "/runners/userInfoAction!myReceiveTask.action";// 查询我接收的任务
		public static final String PUBLISHED_TASK_URL = HOST_URL + "/runners/userInfoAction!mySendTask.action";//我的发布
		public static final String COMPILEPERSONAL_URL = HOST_URL + "/runners/userInfoAction!UpdateUserinfo.action";// 编辑个人资料
		public static final String XIUGAIPASWORD_URL = HOST_URL + "/runners/userInfoAction!updatePassword.action";// 修改密码
		public static final String COMPILE_SET_PHONE_URL = HOST_URL + "/runners/userInfoAction!updatePhoneNum.action";// 修改手机号
		public static final String LOGINPWD_ISNO_URL = HOST_URL + "/runners/userInfoAction!forgetPassword.action";//忘记密码获取验证码
		public static final String HUOQU_YAM_URL = HOST_URL + "/runners/registerAction!register.action";//获取验证码
		public static final String COMPLIE_HEADIMG_URL = HOST_URL + "/runners/userInfoAction!updatHeadaddress.action";// 修改头像地址
		public static final String UPLOAD_IMG_URL = HOST_URL + "/runners/upImage!upImage.action";// 上传图片到服务器
		public static final String DELETE_TASK_URL = HOST_URL + "/runners/sendTaskAction!deleteTask.action";// 删除任务
		public static final String PULISH_TASK_URL = HOST_URL + "/runners/sendTaskAction!sendTask.action";// 发布任务
		/**
		 * RECIPIENTMESSAGE_URL and GET_TASK_DETAILS_URL are the same endpoint under two names.
		 */
		public static final String RECIPIENTMESSAGE_URL = HOST_URL+"/runners/getTaskInfoAction!getTaskinfo.action";//获取任务信息
		/**
		 * GET_NEWS and GET_MY_NEWS at the end of this class point to the same path.
		 */
		public static final String GET_NEWS = HOST_URL+"/runners/dynamicAction!myDynamic.action";//获取用户自己的动态
		public static final String PUBLISH_NEWS_URL = HOST_URL+"/runners/dynamicAction!sendDynamic.action";// 用户发动态
		public static final String HANDLER_REPORT_TASK_URL = HOST_URL+"/runners/complainAction!comlainMsg.action";//处理任务举报信息
		public static final String CONFIRM_TASK_DONE = HOST_URL+"/runners/sendTaskAction!overTask.action";//完成任务
		/**
		 * Not a URL but an extras key. It has the same value as
		 * IntentKey.TO_PUBLISH_COMMENT_TASK_TASK_KEY, so either constant reads data written with
		 * the other. The same holds for the key two lines below.
		 */
		public static final String TO_PUBLISH_COMMENT_TASK_TASK_KEY = "to.publish.comment.task.task.key";
		public static final String PUBLISH_TASK_COMMENT_URL = HOST_URL+ "/runners/sendTaskAction!sendTaskComment.action";// 发布评论
		public static final String GET_TASK_COMMENT =  HOST_URL+ "/runners/sendTaskAction!getTaskComment.action";// 获取评论
		public static final String TO_VIEW_TASK_COMMENTS_ACTIVITY_TASK_KEY = "to.view.task.comments.activity.task.key";
		public static final String COMMENT_NEWS_URL = HOST_URL+ "/runners/dynamicReplyAction!sendReplay.action";// 给动态添加评论
		public static final String GET_NEARY_BY_USERS_URL = HOST_URL+ "/runners/nearAction!getNearUser.action";//获取附近注册过的人
		public static final String GET_NEARY_BY_TASKS_URL = HOST_URL+ "/runners/nearAction!getNearTask.action";//获取附近的任务
		public static final String GET_COMMENTS_URL = HOST_URL+  "/runners/dynamicReplyAction!getReplay.action";//获取评论
		public static final String REPLY_COMMENT_URL = HOST_URL+ "/runners/dynamicReplyAction!sendReplayToo.action";// 回复评论
		public static final String GET_ABOUT_ME_NEWS_URL = HOST_URL+ "/runners/dynamicAction!withMeDynamic.action";// 获取跟我相关的动态
		public static final String FORWARD_NEWS_URL = HOST_URL + "/runners/dynamicAction!forwardDynamic.action";// 转发用户动态
		public static final String RECEIVE_TASK_URL = HOST_URL + "/runners/receiveTaskAction!receiveTask.action";// 用户接单
		public static final String DELETE_NEWS_URL = HOST_URL + "/runners/dynamicAction!deleteDynamic.action";// 用户删除自己的动态
		public static final String ADD_NEWS_PRAISE_URL = HOST_URL+ "/runners/dynamicAction!SendPraise.action";// 增加动态的赞
		public static final String PAY_TASK_MONEY_URL = HOST_URL+ "/runners/paySuccessAction!getCharge.action";// 任务支付
		public static final String GET_TASK_DETAILS_URL = HOST_URL+  "/runners/getTaskInfoAction!getTaskinfo.action";// 获取任务详细
		public static final String GET_THREE_LOGIN_URL = HOST_URL+  "/runners/threeBindingAction!threeBinding.action";// 第三方登录
		public static final String GET_THREE_PHONE_URL = HOST_URL+  "/runners/threeBindingAction!bindingNumberinfo.action";// 判断是否提供手机号
		public static final String GER_ZHUCE_XINXI_URL = HOST_URL+  "/runners/threeBindingAction!preferUserinfo.action";// 注册信息
		public static final String GET_LOGIN_ZHIFU_PWD_URL = HOST_URL+  "/runners/userInfoAction!setAccountPassword.action";// 用户账户添加支付密码
		public static final String GET_FRIEND_LIST_URL = HOST_URL+  "/runners/userFriendAction!friendList.action";// 好友列表
		public static final String ADD_FRIEND_REQUEST_URL = HOST_URL+  "/runners/userFriendAction!friendApply.action";// 添加好友请求
		public static final String GET_COMPILE_ZHIFU_PWD = HOST_URL+  "/runners/userInfoAction!updateAccountPassword.action";// 修改支付密码
		public static final String GET_USER_BALANCE = HOST_URL+  "/runners/userInfoAction!userAccountMsg.action";// 用户账户显示
		public static final String GET_USER_CONVERSATION_DETAILS_LIST = HOST_URL+  "/runners/systemAction!systemtypemessage.action";// 用户系统信息列表
		public static final String SET_BANLCARD_URL = HOST_URL+  "/runners/bankBindingAction!referBankBind.action";// 绑定银行卡
		public static final String SELECT_BANLCARD_URL = HOST_URL+  "/runners/bankBindingAction!userBankBindingMsg.action";// 查询所绑银行卡
		public static final String SET_BANK_TIJIAO_MONEY = HOST_URL+  "/runners/bankBindingAction!confirmIntoMoney.action";// 绑定银行卡打钱
		public static final String DELECT_BANK_URL = HOST_URL+  "/runners/bankBindingAction!deleteBankNum.action";// 绑定银行卡删除
		public static final String DELETE_FRIENDS_URL = HOST_URL+  "/runners/userFriendAction!deleteFriend.action";// 删除好友
		public static final String HANDLE_FRIENDS_REQUST = HOST_URL+ "/runners/userFriendAction!handleFriend.action";//接受/拒绝好友请求 
		public static final String GET_INTEGRAL_URL = HOST_URL+ "/runners/integralAction!userintegral.action";//获取用户积分 
		public static final String GET_INTEGRAL_DETAIL = HOST_URL+ "/runners/integralAction!integraldetail.action";//获取积分详情 
		public static final String HUOQU_JIFEN_GUIZE = HOST_URL+ "/runners/integralAction!integralrule.action";//获取积分规则
		public static final String COMPILE_ZHIFU_PWD_URL = HOST_URL+ "/runners/userInfoAction!updateAccountPwd.action";//修改支付密码 
		public static final String TIXIAN_MONRY_URL = HOST_URL+ "/runners/paySuccessAction!withdrawMoney.action";//用户提现
		public static final String SHARE_URL = HOST_URL+ "/runners/threeBindingAction!threeShareSuccess.action";//APP分享成功
		public static final String SHARE_CONTENT_URL = HOST_URL+ "/runners/threeBindingAction!threeShare.action";//获取分享内容
		public static final String SHARECH_FRIENDS_URL = HOST_URL+ "/runners/userFriendAction!searchByPhone.action";//通过手机搜索好友
		public static final String CANCEL_TASK_WITH_ME_PUBLISHED_TASK = HOST_URL+ "/runners/sendTaskAction!sendUserCancelTask.action";//发布者取消自己发布的任务
		public static final String CANCEL_TASK_WITH_ME_RECEIVED_TASK = HOST_URL+ "/runners/sendTaskAction!ReceiveUsercancelTask.action";//接单者取消自己接收的任务
		public static final String OVER_PUBLISH_TASK = HOST_URL+ "/runners/sendTaskAction!sendUserRepeatTask.action";//发布者重发任务
		
		/**
		 * Points at a static XML resource rather than an action method, so the response is that
		 * file's content.
		 */
		public static final String GET_LAST_VERSION_URL = HOST_URL+ "/runners/version/version_msg.xml";// 获取最新版本信息
		
		public static final String GET_TASK_INDENT_NUMBER_BY_TASK_ID_URL = HOST_URL+ "/runners/sendTaskAction!getIndent.action";//获取任务的单号
		public static final String GET_CONVERSATION_UNREAD_NUMBER = HOST_URL+ "/runners/systemAction!getMessageTypeTotal.action";//获取每类消息未读数量
		public static final String GET_MY_NEWS = HOST_URL + "/runners/dynamicAction!myDynamic.action";//获取我的动态
	}

	/**
	 * Action strings for app-internal broadcasts. A sender and its receivers must use the same
	 * constant, since a one-character difference in the string means the broadcast is never
	 * matched.
	 */
	public static final class BroadCastReceiverAction {
		public static final String ACTION_RECEIVED_TASK_FOR_ME_DELETE_TASK = "action.received.task.for.me.delete.task";
		public static final String ACTION_PUBLISHED_TASK_FOR_ME_DELETE_TASK = "action.published.task.for.me.delete.task";
		public static final String ACTION_PUBLISHED_TASK_FOR_ME_PAY_DONE_TASK = "action.published.task.for.me.pay.done.task";
		public static final String ACTION_ADD_NEWS_SUCCESSFUL_NEWS = "action.add.news.successful.news";
		/**
		 * This value does not follow the action.* prefix pattern of its neighbours. Receivers must
		 * register with the constant, not a retyped literal.
		 */
		public static final String ACTION_DELETE_SUCCESSFUL_NEWS = "actio.delete.successful.news";
		public static final String ACTION_FRIENDS_REQUEST_HANDLED = "action.friends.request.handled";
		public static final String ACTION_NEWS_PRAISE_STATE_CHANGED = "action.news.praise.state.changed";
		public static final String ACTION_TASK_STATE_CHANGED = "action.task.state.changed";
		/**
		 * Names of the extras a broadcast carries, for example the task object under TASK_KEY
		 * alongside ACTION_TASK_STATE_CHANGED.
		 */
		public static class DataKey{
			public static final String NEWS_KEY = "news_key";
			public static final String TASK_KEY = "task_key" ;
			public static final String FRIENDS_MESSAGE_KEY = "friends.message.key";
		}
	}
	
	/**
	 * Tags for adding fragments and finding them again. Each value is distinct, so a lookup by tag
	 * returns only the fragment added under that tag.
	 */
	public static final class FragmentTAG{
		public static final String HOME_FRAGMENT_TAG = "home.fragment.tag";
		public static final String FRIEND_FRAGMENT_TAG = "friend.fragment.tag";
		public static final String MESSAGE_FRAGMENT_TAG = "message.fragment.tag";
		public static final String NEARBY_FRAGMENT_TAG = "nearby.fragment.tag";
		public static final String NEWS_FRAGMENT_TAG = "news.fragment.tag";
		public static final String SEARCH_FRIENDS_FRAGMENT = "search.friends.fragment";
		public static final String TASK_LIST_FRAGMENT = "task.list.fragment";
		public static final String PAOKE_LIST_FRAGMENT = "paoke.list.fragment";
		public static final String CONVERSATION_FRAGMENT_TAG = "conversation.fragment.tag";
	}
	
	/**
	 * Keys for passing data between activities. The value written by the starting activity and the
	 * key read by the started one must be the same constant.
	 */
	public static final class IntentKey {
		public static final String TO_CATEGROY_ACTIVITY_CATEGROY_KEY = "to.categroy.activity.categroy.key";
		public static final String TO_TASK_PUSH_NUMBER_ACTIVITY_INDENT_KEY = "to.task.push.number.activity.indent.key";
		/**
		 * Unlike the dotted keys around it, this value is the short string myNews. Any other extra
		 * keyed myNews in the same intent would overwrite it.
		 */
		public static final String MYNEWS_USER_ID_KEY = "myNews";  
		public static final String TO_COMMENT_ACTIVITY_NEWS_KEY = "to.comment.activity.news.key";
		public static final String TO_USER_DETAILS_ACTIVITY_USER_ID_KEY = "to.user.details.activity.user.id.key"; 
		public static final String TO_FORWARD_ACTIVITY_NEWS_KEY = "to.forward.activity.news.key";
		public static final String TO_TASK_INFO_ACTIVITY_TASK_KEY = "to.task.info.activity.task.key";
		public static final String TO_RECEIVED_TASK_ALERT_ACTIVITY_TASK_ID = "to.received.task.alert.activity.task";
		public static final String TO_RECEIVED_TASK_ALERT_ACTIVITY_USER_ID = "to.received.task.alert.activity.user";
		public static final String TO_SHOW_MAP_ACTIVITY_LOCATION = "to.show.map.activity.location";
		public static final String TO_SEND_FRIENDS_REQUEST_USER_KEY = "to.send.friends.request.user.key"; 
		public static final String TO_FRIENDS_REQUEST_PROCESS_MESSAGE_KEY = "to.friends.request.process.message.key";
		public static final String TO_FRIENDS_RECEIVED_OR_PUBLISHED_ACTIVITY_USER_ID_KEY = "to.friends.received.or.published.activity.user.id.key";
		public static final String TO_LOGIN_ACTIVITY_HOLD_HERE_KEY = "to.login.activity.hold.here.key";
		public static final String TO_PUBLISH_TASK_ACTIVITY_TASK_KEY = "to.publish.task.activity.task.key";
		public static final String TO_REPORT_ACTIVITY_TASK_KEY = "to.report.activity.task.key";
		/**
		 * Same value as Urls.TO_PUBLISH_COMMENT_TASK_TASK_KEY, and the next key likewise
		 * duplicates Urls.TO_VIEW_TASK_COMMENTS_ACTIVITY_TASK_KEY.
		 */
		public static final String TO_PUBLISH_COMMENT_TASK_TASK_KEY = "to.publish.comment.task.task.key";
		public static final String TO_VIEW_TASK_COMMENTS_ACTIVITY_TASK_KEY = "to.view.task.comments.activity.task.key";
		public static final String TO_CHAT_ACTIVITY_USER_KEY = "to.chat.activity.user.key";
		public static final String TO_CONVERSATION_DETAILS_CONVERSATION_KEY = "to.conversation.details.conversation.key";
		/**
		 * These three keys feed the same pay-method screen. The distinct suffixes keep the
		 * payload, the is-pay flag and the order number in separate extras.
		 */
		public static final String TO_PAY_METHOD_CHOICE_ACTIVITY_KEY =  "to.pay.method.choice.activity.key";
		public static final String TO_PAY_METHOD_CHOICE_ACTIVITY_IS_PAY_KEY = "to.pay.method.choice.activity.is.pay.key";
		public static final String TO_PAY_METHOD_CHOICE_ACTIVITY_INDENT_KEY = "to.pay.method.choice.activity.indent.key";
		public static final String HOME_TO_CITY_SELECTED_ACTIVITY_CITY_KEY = "home.to.city.selected.activity.city.key";
		public static final String TO_PERFECT_DATA_ACTIVITY_USER_ID = "to.perfect.data.activity.user.id";
	}
	
	/**
	 * Template for the payload encoded in a user's QR code.
	 */
	public static final class QR{
		/**
		 * Filled with String.format and a user id. For example, format(VIEW_PERSON_DATA, "42")
		 * yields {"type":"view_data","uid":"42"}. The id is inserted verbatim, so it must contain
		 * no quote or backslash for the result to stay valid JSON.
		 */
		public static final String VIEW_PERSON_DATA = "{\"type\":\"view_data\",\"uid\":\"%s\"}";
	}
	
	/**
	 * Turns a category name into the numeric code 1 to 6, built from the same six names DescSet
	 * uses.
	 */
	public static class KeyWordsSet{
		private final static HashMap<String, Integer> keyWordsMap = new HashMap<String, Integer>();
		static{
			keyWordsMap.put("贩卖时间", 1);
			keyWordsMap.put("情感恋爱", 2);
			keyWordsMap.put("生活服务", 3);
			keyWordsMap.put("物品代送", 4);
			keyWordsMap.put("委托办理", 5);
			keyWordsMap.put("其他", 6);
		}
		
		/**
		 * The map holds Integer, and the return type is int, so the result is auto-unboxed. For
		 * example, "其他" gives 6. A word not in the map makes get return null, and unboxing that
		 * null throws NullPointerException. Callers must pass only one of the six keys.
		 */
		public static int getWordsCodeByWord(String word){
			return keyWordsMap.get(word);
		}
	}
	
	/**
	 * Fixed lowercase channel codes for choosing a payment method. Comparisons must use these
	 * exact strings.
	 */
	public static final class PingPlus{
		public static final String CHANNEL_WECHAT = "wx";
		public static final String CHANNEL_ALIPAY = "alipay";
		public static final String CHANNEL_BFB = "bfb";
		public static final String CHANNEL_UPMP = "upmp";
	}
}
