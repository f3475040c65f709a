/*
 * Collects the integer command codes that the app's requests and replies are keyed by, plus one
 * server URL, as static members of a final class that is never instantiated for its data. Most
 * codes come from parsing a hex string with Integer.parseInt(s, 16) when the class is first
 * initialized. The rest are written as decimal literals. Both kinds share one int space, so 0x0770
 * and 1904 are the same value. Many request codes have a reply code equal to the request plus
 * 0x8000, for example 0x0601 and 0x8601. A malformed hex string would throw NumberFormatException
 * during class initialization, and then every member of the class would be unusable.
 */
package com.elrinex.mpos.bean;

/**
 *命令
 */
public final class CommandBean {
	//三种串口方式切割完，抛出的公有命令
	public static final int COMMONBEAN= Integer.parseInt("6666", 16);
	
	/**
	 * The radix-16 parse reads each string as hex, never as decimal, so "1389" gives 0x1389 =
	 * 1×4096 + 3×256 + 8×16 + 9 = 5001, not 1389.
	 */
	public static final int GET_TICKET = Integer.parseInt("1389", 16);
	/**
	 * 0x072B parses to 1835. A field set from an Integer.parseInt call is not a compile-time
	 * constant, so none of the hex-parsed codes can be a case label in a switch statement; callers
	 * have to compare them with == or an if/else chain.
	 */
	public static final int SHAREGETSCORE = Integer.parseInt("072B", 16);
	//VIP相关
	public static final int VIP_MEMBER_FREE = 3111;//会员免费续费
	/**
	 * The VIP codes are decimal literals in 3100–3111, so unlike the parsed hex codes they are
	 * compile-time constants. They may be switch case labels, and javac copies their values into
	 * every calling class, so callers must be recompiled if one of these values changes.
	 */
	public static final int VIP_ORDER_LIST = 3109;//消费记录
	public static final int VIP_QUERY_VIP_FEE_INFO = 3110;//VIP收费信息
	public static final int VIP_QUERY_VIP_INFO= 3100;//VIP信息
	public static final int VIP_QUERY_LIST = 3101;//会员5个权限
	public static final int GET_MY_DEPOSIT_INFO = 3102;//会员押金信息
	public static final int BACK_DEPOSIT = 3106;//退押金
	public static final int DEPOSIT_CREATE_ORDER_ID = 3107;//生成追加押金订单
	public static final int DEPOSIT_PAY = 3108;//追加押金
	public static final int VIP_CREATE_ORDER_ID = 3104;//生成充值支付订单
	public static final int VIP_PAY = 3105;//支付
	
	/**
	 * 0x8000 is 32768, the same offset that separates most request codes from their reply codes,
	 * e.g. GET_IDENTCODE 0x0601 (1537) and GET_IDENTCODE_RES 0x8601 (34305).
	 */
	public static final int NACK_RESP=Integer.parseInt("8000", 16);
	
	
	public static final int GET_IDENTCODE=Integer.parseInt("0601", 16);
	/**
	 * 0x060d parses to 1549; Integer.parseInt accepts lower-case hex digits, so "060d" and "060D"
	 * give the same value.
	 */
	public static final int GET_IDENTCODE_UPDATE_PHONE=Integer.parseInt("060d", 16);
	/**
	 * Reply to GET_IDENTCODE: 0x8601 = 0x0601 + 0x8000 = 1537 + 32768 = 34305.
	 */
	public static final int GET_IDENTCODE_RES=Integer.parseInt("8601", 16);
	
	public static final int CHK_IDENTCODE=Integer.parseInt("0602", 16);
	public static final int CHK_IDENTCODE_RES=Integer.parseInt("8602", 16);
	
	public static final int USER_REGISTER=Integer.parseInt("0603", 16);
	public static final int USER_REGISTER_RES=Integer.parseInt("8603", 16);	
	
	public static final int QUERY_USERINFO=Integer.parseInt("0604", 16);
	public static final int QUERY_USERINFO_RES=Integer.parseInt("8604", 16);
	
	public static final int MODIFY_USERINFO=Integer.parseInt("0605", 16);
	public static final int MODIFY_USERINFO_RES=Integer.parseInt("8605", 16);
	
	public static final int BIND_MPOS=Integer.parseInt("0606", 16);
	public static final int BIND_MPOS_RES=Integer.parseInt("8606", 16);
	
	public static final int REAL_NAME_AUTH=Integer.parseInt("0607", 16);
	public static final int REAL_NAME_AUTH_RES=Integer.parseInt("8607", 16);
	
	public static final int BANKCARD_BROW=Integer.parseInt("0608", 16);
	public static final int BANKCARD_BROW_RES=Integer.parseInt("8608", 16);
	
	public static final int FIND_PWD=Integer.parseInt("0609", 16);
	public static final int FIND_PWD_RES=Integer.parseInt("8609", 16);
	
	public static final int FIND_PAY_PWD=Integer.parseInt("061A", 16);
	public static final int FIND_PAY_PWD_RES=Integer.parseInt("861A", 16);
	
	public static final int MODIFY_PWD=Integer.parseInt("061B", 16);
	public static final int MODIFY_PWD_RES=Integer.parseInt("861B", 16);
	
	public static final int MODIFY_PAY_PWD=Integer.parseInt("061C", 16);
	public static final int MODIFY_PAY_PWD_RES=Integer.parseInt("861C", 16);
	
	public static final int CHECK_PAY_PWD=Integer.parseInt("061D", 16);
	public static final int CHECK_PAY_PWD_RES=Integer.parseInt("861D", 16);
	
	/**
	 * 0x0770 parses to 1904, one below the decimal THIRD_LOGIN value 1905, which is 0x0771 in hex.
	 */
	public static final int USER_LOGIN=Integer.parseInt("0770", 16);
	public static final int USER_LOGIN_OLD=Integer.parseInt("061E", 16);
	/**
	 * 0x861E is USER_LOGIN_OLD (0x061E = 1566) plus 0x8000, giving 34334, so under the +0x8000
	 * pattern this reply pairs with the old login code, not with USER_LOGIN (0x0770).
	 */
	public static final int USER_LOGIN_RES=Integer.parseInt("861E", 16);
	//第三方授权登录
	public static final int THIRD_LOGIN=1905;
	/**
	 * The third-party login codes from here on are decimal literals, e.g. 1909 = 0x0775. They
	 * compare equal to any hex-parsed code with the same value, so a new code in either notation
	 * has to be checked against both kinds.
	 */
	public static final int THIRD_LOGINED_BIND=1909;
	public static final int THIRD_LOGIN_BIND=1906;
    public static final int THIRD_LOGIN_SIGN=1907;
    public static final int THIRD_LOGIN_UNBIND=1908;
    public static final int THIRD_LOGIN_REGIST=1826;
    public static final int QUERY_CERTIFIED_CREDIT_CARD=1603;
    public static final int SECOND_CODE_PAY=1612;
    public static final int THIRD_LOGIN_QUERY=1910;
    public static final int UPGRADE_LSP_CUSTOMER=1911;
	/**
	 * USER_LOGOUT returns to hex strings: 0x061F = 1567, and its reply 0x861F = 34335 follows the
	 * +0x8000 pattern.
	 */
	public static final int USER_LOGOUT=Integer.parseInt("061F", 16);
	public static final int USER_LOGOUT_RES=Integer.parseInt("861F", 16);
	
	public static final int FIND_BANK_BY_CARDNO=Integer.parseInt("0620", 16);
	public static final int FIND_BANK_BY_CARDNO_RES=Integer.parseInt("8620", 16);
	
	public static final int SUPPORT_BANKLIST=Integer.parseInt("0621", 16);
	public static final int SUPPORT_BANKLIST_RES=Integer.parseInt("8621", 16);
	
	public static final int VERSION_QUERY=Integer.parseInt("0622", 16);
	public static final int VERSION_QUERY_RES=Integer.parseInt("8622", 16);
	
	public static final int FEEDBACK_COMMIT=Integer.parseInt("065E", 16);
	public static final int FEEDBACK_COMMIT_RES=Integer.parseInt("865E", 16);
	
	public static final int ABOUT_MESSAGE=Integer.parseInt("0624", 16);
	public static final int ABOUT_MESSAGE_RES=Integer.parseInt("8624", 16);
	
	public static final int QUERY_BANK=Integer.parseInt("0625", 16);
	public static final int QUERY_BANK_RES=Integer.parseInt("8625", 16);
	
	public static final int QUERY_SUBBANK=Integer.parseInt("0626", 16);
	public static final int QUERY_SUBBANK_RES=Integer.parseInt("8626", 16);
	
	public static final int QUERY_PROVINCE_CITY=Integer.parseInt("0627", 16);
	public static final int QUERY_PROVINCE_CITY_RES=Integer.parseInt("8627", 16);
	
	public static final int USER_ORDER_LIST=Integer.parseInt("0628", 16);
	public static final int USER_ORDER_LIST_RES=Integer.parseInt("8628", 16);
    //签名和签名验证分配指令
	public static final int SIGN_CSR=Integer.parseInt("0649", 16);
	public static final int SIGN_CSR_RES=Integer.parseInt("8649", 16);
	/**
	 * 0x065A = 1626, declared here beside SIGN_CSR (0x0649) rather than in numeric order; its
	 * reply 0x865A again adds 0x8000.
	 */
	public static final int SIGN_CSR_YAN=Integer.parseInt("065A", 16);
	public static final int SIGN_CSR_YAN_RES=Integer.parseInt("865A", 16);
	//创建订单
	public static final int CREATE_ORDER=Integer.parseInt("0629", 16);
	/**
	 * 0x8629 = 34345, which is CREATE_ORDER (0x0629 = 1577) plus 0x8000.
	 */
	public static final int CREATE_ORDER_RES=Integer.parseInt("8629", 16);
	
	public static final int USER_CASH_OUT=Integer.parseInt("063A", 16);
	public static final int USER_CASH_OUT_RES=Integer.parseInt("863A", 16);
	
	public static final int USER_CASH_LOAN_FEE=Integer.parseInt("063B", 16);
	public static final int USER_CASH_LOAN_FEE_RES=Integer.parseInt("863B", 16);
	
	public static final int GET_RATE_LIST=Integer.parseInt("063C", 16);
	public static final int GET_RATE_LIST_RES=Integer.parseInt("863C", 16);
	
	public static final int RECHARGE_FEE=Integer.parseInt("063D", 16);
	public static final int RECHARGE_FEE_RES=Integer.parseInt("863D", 16);
	
	public static final int REQUEST_PK_TMK=Integer.parseInt("063E", 16);
	public static final int REQUEST_PK_TMK_RES=Integer.parseInt("863E", 16);
	
	public static final int UPDATE_ICPARAM=Integer.parseInt("063F", 16);
	public static final int UPDATE_ICPARAM_RES=Integer.parseInt("863F", 16);
	
	public static final int UPT_PARAM_NOTIFY=Integer.parseInt("0640", 16);
	public static final int UPT_PARAM_NOTIFY_RES=Integer.parseInt("8640", 16);
	
	public static final int MPOS_SIGN=Integer.parseInt("0641", 16);
	public static final int MPOS_SIGN_RES=Integer.parseInt("8641", 16);
	
	public static final int MPOS_CONSUME=Integer.parseInt("0642", 16);
	public static final int MPOS_CONSUME_RES=Integer.parseInt("8642", 16);
	
	public static final int MPOS_QUERY=Integer.parseInt("0643", 16);
	public static final int MPOS_QUERY_RES=Integer.parseInt("8643", 16);
	
	public static final int SUBMIT_AUDIT=Integer.parseInt("0644", 16);
	public static final int SUBMIT_AUDIT_RES=Integer.parseInt("8644", 16);
	
	public static final int ADD_AUTH_CARD=Integer.parseInt("0645", 16);
	public static final int ADD_AUTH_CARD_RES=Integer.parseInt("8645", 16);
	
	public static final int SUPPLY_INFORMATION=Integer.parseInt("0647", 16);
	public static final int SUPPLY_INFORMATION_RES=Integer.parseInt("8647", 16);
	
	public static final int DEL_AUTH_CARD=Integer.parseInt("0648", 16);//删除授权信息
	public static final int DEL_AUTH_CARD_RES=Integer.parseInt("8648", 16);
			
	public static final int UNFREEZE_FUNDS=Integer.parseInt("0664", 16);//解冻资金
	public static final int UNFREEZE_FUNDS_RES=Integer.parseInt("8664", 16);
	//获取广告
	public static final int AD_LIST=Integer.parseInt("065B", 16);
	public static final int AD_LIST_RES=Integer.parseInt("865B", 16);
	//领取礼物
	public static final int GETGIFT=Integer.parseInt("065C", 16);
	public static final int GETGIFT_RES=Integer.parseInt("865C", 16);
	//申请分润
	public static final int REQUEST_PROFIT=Integer.parseInt("065D", 16);
	public static final int REQUEST_PROFIT_RES=Integer.parseInt("865D", 16);
	//签到
	public static final int SIGN=Integer.parseInt("0660", 16);
	/**
	 * 0x0860 = 2144 differs from SIGN (0x0660 = 1632) by 0x0200, not by 0x8000, so code that
	 * derives a reply by adding 0x8000 to SIGN gets 0x8660, not this value.
	 */
	public static final int SIGN_RES=Integer.parseInt("0860", 16);
	//获取系统消息
	public static final int GET_NOTI=Integer.parseInt("065F", 16);
	/**
	 * 0x085F = 2143 is GET_NOTI (0x065F = 1631) plus 0x0200; like SIGN_RES it does not follow the
	 * +0x8000 pairing.
	 */
	public static final int GET_NOTI_RES=Integer.parseInt("085F", 16);
	
	public static final int TRADE_LIST=Integer.parseInt("0663", 16);
	public static final int TRADE_LIST_RES=Integer.parseInt("8663", 16);
	
	/**
	 * 0x0665 = 1637, and the reply declared beside it, 0x8665, is 34405.
	 */
	public static final int AD_CLICK_= Integer.parseInt("0665", 16);
	public static final int AD_CLICK_RES_= Integer.parseInt("8665", 16);
	//城市合伙人/达人
	public static final int MERINTER= Integer.parseInt("067D", 16);
	public static final int MERINTER_RES= Integer.parseInt("867D", 16);
	//订单相关
	public static final int ADDR= Integer.parseInt("067B", 16);//地址获取
	public static final int ADDR_RES= Integer.parseInt("867B", 16);
	public static final int MY_ORDER= Integer.parseInt("0668", 16);//我的订单
	public static final int MY_ORDER_RES= Integer.parseInt("8668", 16);
	public static final int GET_ORDER_MSG= Integer.parseInt("0669", 16);//收益明细
	public static final int GET_ORDER_MSG_RES= Integer.parseInt("8669", 16);
	public static final int ORDERDETAIL= Integer.parseInt("067E", 16);//订单详情
	public static final int ORDERDETAIL_RES= Integer.parseInt("867E", 16);
	public static final int PAY_ORDER= Integer.parseInt("067A", 16);//积分支付
	public static final int PAY_ORDER_RES= Integer.parseInt("867A", 16);
	public static final int LUCKY_TABLE= Integer.parseInt("0666", 16);
	/**
	 * 0x0866 = 2150, which is LUCKY_TABLE (0x0666 = 1638) plus 0x0200, the same offset used by
	 * SIGN_RES and GET_NOTI_RES.
	 */
	public static final int LUCKY_TABLE_RES= Integer.parseInt("0866", 16);
	
	public static final int INCOME_EXPENSE_DETAIL= Integer.parseInt("0683", 16);
	public static final int INCOME_EXPENSE_DETAIL_RES= Integer.parseInt("8683", 16);
	public static final int ACCOUNT_DATA= Integer.parseInt("0684", 16);
	public static final int ACCOUNT_DATA_RES= Integer.parseInt("8684", 16);

	//喇叭信息	
	public static final int ADENTER= Integer.parseInt("0681", 16);
	public static final int ADENTER_RES= Integer.parseInt("8681", 16);
	//优惠券相关
	public static final int USECOUPONS= Integer.parseInt("0667", 16);//使用优惠券
	public static final int USECOUPONS_RES= Integer.parseInt("8667", 16);
	public static final int COUPON= Integer.parseInt("0685", 16);//优惠券获取
	public static final int COUPON_RES= Integer.parseInt("8685", 16);
	
	public static final int ADDR_ADD= Integer.parseInt("067C", 16);//地址增加添加
	/**
	 * From here several request codes, such as PAYCARD (0x0686 = 1670), have no reply constant
	 * declared next to them.
	 */
	public static final int PAYCARD= Integer.parseInt("0686", 16);//充值上半卡

	public static final int GETPAYCARD= Integer.parseInt("0688", 16);//获取订单号
	public static final int PAYORDER= Integer.parseInt("0682", 16);//支付下半卡
	public static final int QRYORDER= Integer.parseInt("0687", 16);//查询订单支付状态
	public static final int CHBINDBANK= Integer.parseInt("069B", 16);//绑定银行卡
	public static final int GETMYCARD= Integer.parseInt("0689", 16);

	public static final int CANCELORDER= Integer.parseInt("069F", 16);
	
	/**
	 * 0x067F = 1663 and ADDR_SAVE 0x0680 = 1664 sit right after ADDR (0x067B) and ADDR_ADD
	 * (0x067C).
	 */
	public static final int ADDR_DEL= Integer.parseInt("067F", 16);
	public static final int ADDR_SAVE= Integer.parseInt("0680", 16);
	
	public static final int GET_SALE_SLIP=1822;
	
	public static final int QUERY_BILL_TODAY=1636;
	
	/**
	 * 1636 and 1637 are consecutive decimal codes. As compile-time constants they can be switch
	 * labels, unlike the parsed hex codes around them.
	 */
	public static final int QUERY_BILL_HISTORY=1637;
	public static final int QUERY_ACCOUNT_BALANCE=1668;
	public static final int  QUERY_BILL_DETAIL=1837;
	//客户修改手机号
	public static final int UPDATE_PHONE=Integer.parseInt("069E", 16);
	public static final int UPDATE_PHONE_RES=Integer.parseInt("869E", 16);
	
	public static final int INVITE_URL = Integer.parseInt("0690", 16);
	/**
	 * 0x0691 = 1681, one above INVITE_URL (0x0690 = 1680).
	 */
	public static final int INVITE_URL_NEW = Integer.parseInt("0691", 16);
	public static final int REGOODS = Integer.parseInt("069D", 16);
	
	public static final int UNBINDCARD = Integer.parseInt("069A", 16);//解绑银行卡
	
	//支付宝
	public static final int ALIPAY = Integer.parseInt("0700", 16);
	/**
	 * 0x0701 = 1793, and WXPAY below is 0x070A = 1802.
	 */
	public static final int ALIPAY_CALLBACK = Integer.parseInt("0701", 16);
	public static final int WXPAY = Integer.parseInt("070A", 16);
	
	
	//秘书		
	public static final int GETSECRET = Integer.parseInt("070C", 16);
	public static final int SECRETSETTING = Integer.parseInt("070B", 16);
	public static final int SIGN_RECORD = Integer.parseInt("0707", 16);
	/**
	 * 0x8707 = 34567, which is SIGN_RECORD (0x0707 = 1799) plus 0x8000.
	 */
	public static final int SIGN_RECORD_RES = Integer.parseInt("8707", 16);
	
	//电信话费充值
	public static final int TEL_QUERY = Integer.parseInt("0703", 16);
	public static final int TEL_CHECK = Integer.parseInt("0704", 16);
	public static final int TEL_ORDER = Integer.parseInt("0705", 16);
	public static final int TEL_LIST = Integer.parseInt("0706", 16);
	//流量
	public static final int FLOW_LIST_QUERY = Integer.parseInt("071B", 16);
	public static final int FLOW_CHARGE = Integer.parseInt("071C", 16);
	//商品
	public static final int GOODS = Integer.parseInt("0708", 16);
	public static final int GOODS_RES = Integer.parseInt("8708", 16);
	public static final int BUY_GOODS = Integer.parseInt("0709", 16);
	public static final int BUY_GOODS_RES = Integer.parseInt("8709", 16);
	
	//个人中心
	public static final int TRADE_FEE = Integer.parseInt("071E", 16);
	public static final int TRADE_FEE_RES = Integer.parseInt("871E", 16);
	public static final int CASH_TIME = Integer.parseInt("071F", 16);
	/**
	 * CASH_FLAG (0x072A = 1834) is declared between CASH_TIME and its reply, which is harmless
	 * because each field is parsed on its own and declaration order does not affect any value.
	 */
	public static final int CASH_FLAG = Integer.parseInt("072A", 16);
	public static final int CASH_TIME_RES = Integer.parseInt("871F", 16);
	
	public static final int GETFRIENDLIST = Integer.parseInt("070E", 16);
	public static final int ADD_FRIEND = Integer.parseInt("070D", 16);
	public static final int LIST_ADD_FRIEND = Integer.parseInt("070F", 16);
	public static final int LIST_ADD_FRIEND_RES = Integer.parseInt("870F", 16);
	public static final int RANK = Integer.parseInt("0710", 16);
	//我的合伙人
	public static final int MIMER_APPLY = Integer.parseInt("0711", 16);
	public static final int MIMER_SCOPE = Integer.parseInt("0712", 16);
	public static final int MIMER_INFO = Integer.parseInt("0713", 16);

	//jpush
	public static final int JPUSH_BIND = Integer.parseInt("0714", 16);
	public static final int JPUSH_GETLIST = Integer.parseInt("071B", 16);
	/**
	 * 0x871B = 34587, the +0x8000 reply to JPUSH_GETLIST's 0x071B.
	 */
	public static final int JPUSH_GETLIST_RES = Integer.parseInt("871B", 16);
	public static final int JPUSH_GETDETAIL = Integer.parseInt("071C", 16);
	public static final int JPUSH_GETDETAIL_RES = Integer.parseInt("871C", 16);
	//pos签约
	public static final int POS_SALE_SLIP=Integer.parseInt("071D", 16);
	public static final int SEND_POS_SLIP=Integer.parseInt("0720", 16);
	public static final int CHECKBANK_AUTH_CHECKBANK=Integer.parseInt("0721", 16);//鉴权
	/**
	 * 0x0746 = 1862.
	 */
	public static final int REDIT_CARD_AUTH=Integer.parseInt("0746", 16);//信用卡有卡鉴权
	
	public static final int QUERY_CASH_BASE_INFO=Integer.parseInt("072C", 16);//提现优惠信息

	

	/**
	 * 0x0731 = 1841.
	 */
	public static final int CASH_STATUS_AND_FEE=Integer.parseInt("0731", 16);//提现状态
	//信用卡
	public static final int ADD_CREDIT_CARD=Integer.parseInt("0715", 16);
	public static final int CREDIT_CARD_LIST=Integer.parseInt("0716", 16);
	public static final int DELETE_CREDIT_CARD=Integer.parseInt("0717", 16);
	public static final int REMIND_CREDIT_CARD=Integer.parseInt("0718", 16);
	public static final int PAYMENT_CREDIT_CARD=Integer.parseInt("0719", 16);
	public static final int GET_BANKCODE=Integer.parseInt("071A", 16);
    //刷卡费用
	public static final int TRADE_SHUA_FEE=Integer.parseInt("0723", 16);
	public static final int TRADECARD_FREEZE_FLAG=Integer.parseInt("0729", 16);
	
	public static final int MPOS_CERTIFICATE=Integer.parseInt("0661", 16);//申请证书
	//充值k100
	public static final int K100=Integer.parseInt("0726", 16);
	public static final int K100_RES=Integer.parseInt("8726", 16);
	public static final int GET_TEK2_TEXT=Integer.parseInt("0727", 16);
	//交易明细流水
	public static final int TRADE_TRADETIAL=Integer.parseInt("072D", 16);
	public static final int GOODS_LIST=Integer.parseInt("072E", 16);
	public static final int GOODS_DETAIL=Integer.parseInt("072F", 16);
	
	public static final int MPOS_TC_UPLOAD=Integer.parseInt("0730", 16);
	//信用卡激活
	public static final int CREDIT_CARD_STATUS=Integer.parseInt("0745", 16);
	
	
	/**
	 * Lower-case "076a" parses to 0x076A = 1898.
	 */
	public static final int  NEW_MERM_REG=Integer.parseInt("076a", 16);
	public static final int NEW_MERM_REG_PIC=Integer.parseInt("076b", 16);
	//核对姓名和身份证
	public static final int NEW_NEW_MER_REG=Integer.parseInt("0767", 16);
	//刷脸
	public static final int FACE_DTTECT=Integer.parseInt("0758", 16);
	//查询商户是否注册
	public static final int NEW_MER_INFO=Integer.parseInt("076f", 16);
	/**
	 * 0x0733 = 1843, while NEW_MER_INFO above is 0x076f = 1903, so the two codes are distinct
	 * values.
	 */
	public static final int NEW_MER_INFO_OLD=Integer.parseInt("0733", 16);
	/**
	 * Unlike every other member, this is a String and is not final. It is built by concatenating
	 * Constants.SERVER_ROOT with a fixed path once, when CommandBean is initialized, and any code
	 * may later reassign it.
	 */
	public static  String CHECK_VERSION_URL=com.elrinex.mpos.tools.Constants.SERVER_ROOT + "/access/basedata/BDA001/";
	
	public static final int SWIPE_AUTH=Integer.parseInt("0747", 16);
	public static final int SCAN_ONE_SCAN=Integer.parseInt("0769", 16);
	//代理点
	public static final int BECOME_AGENT=Integer.parseInt("07d2", 16);
	//后台刷卡确认
	public static final int CARD_CONFIRM=Integer.parseInt("07db", 16);
	//车辆违章
	public static final int VIOLATION_LIST=Integer.parseInt("07d3", 16);
	public static final int ADD_CAR=Integer.parseInt("07e2", 16);
	/**
	 * 0x07d0 = 2000, the lowest of the vehicle codes, which run up to ADD_CAR at 0x07e2.
	 */
	public static final int QUERY_CAR=Integer.parseInt("07d0", 16);
	public static final int DELECT_CAR=Integer.parseInt("07d9", 16);
	public static final int VIOLATION_ORDER=Integer.parseInt("07d8", 16);
	public static final int VIOLATION_ORDER_DETAIL=Integer.parseInt("07d7", 16);
	/**
	 * 0x0bb8 = 3000, a hex-parsed value just below the decimal VIP codes 3100–3111.
	 */
	public static final int INSURANCE_QUERY_INFO=Integer.parseInt("0bb8", 16);
	public static final int LLLEGAL_LIST=Integer.parseInt("07d5", 16);
	public static final int LLLEGAL_ORDER=Integer.parseInt("07d4", 16);
	public static final int LLLEGAL_PAY_BY_ACCOUNT=Integer.parseInt("07da", 16);
	public static final int LLLEGAL_PAY_BY_WEIXIN=Integer.parseInt("07dc", 16);
	public static final int LLLEGAL_PAY_BY_ALIPAY=Integer.parseInt("07dd", 16);
	public static final int LLLEGAL_PAY_BACK_SCUESS=Integer.parseInt("07de", 16);
	
	/**
	 * "fa1" has only three digits, so it parses as 0x0FA1 = 4001; the JLCARD codes run from 4001
	 * to 4009.
	 */
	public static final int JLCARD_OPEN_ACOUNT = Integer.parseInt("fa1", 16); //开户
	public static final int JLCARD_QUERY_BALANCE = Integer.parseInt("fa2", 16); //查余额
	public static final int JLCARD_CASH_OUT = Integer.parseInt("fa3", 16);   //提现
	public static final int JLCARD_TRADE_INCOMMENT = Integer.parseInt("fa4", 16);  //交易流水
	public static final int JLCARD_CHARGE = Integer.parseInt("fa5", 16);
	public static final int JLCARD_MESSAGE_CODE = Integer.parseInt("fa6", 16);  //获取短信验证码
	public static final int JLCARD_TRADE_INCOMMENT_PAGE = Integer.parseInt("fa7", 16);  //查询流水分页
	public static final int JLCARD_BIND_BANKCARD = Integer.parseInt("fa8", 16);  //绑定银行卡
	public static final int JLCARD_INFO_QUERY = Integer.parseInt("fa9", 16);

	//借贷相关指令
	public static final int LOAN_AUTH_FACE = Integer.parseInt("1005", 16); 
	/**
	 * 0x1006 = 4102. The loan codes span 0x1005–0x1015 (4101–4117), just above the JLCARD range.
	 */
	public static final int LOAN_AUTH_FOUR = Integer.parseInt("1006", 16); 
	public static final int LOAN_INFO_POST = Integer.parseInt("1007", 16); 
	public static final int LOAN_CREDIT_QUERY = Integer.parseInt("1008", 16); 
	public static final int LOAN_GIVE_MONEY_APPLY = Integer.parseInt("1009", 16); 
	public static final int LOAN_GIVE_MONEY_QUERY = Integer.parseInt("100a", 16); 
	public static final int LOAN_MONEY_QUERY = Integer.parseInt("100b", 16); 
	public static final int LOAN_REPAY_PLAN_QUERY = Integer.parseInt("100c", 16);
	public static final int LOAN_INFO_QUERY = Integer.parseInt("1013", 16);   
	public static final int LOAN_ALL_BILL_INFO_QUERY = Integer.parseInt("1014", 16);   
	public static final int LOAN_SWAPY_ORDER = Integer.parseInt("100f", 16);
	public static final int LOAN_SWAPY = Integer.parseInt("1010", 16);
	public static final int LOAN_SWAPY_QUERY_ORDER_LIST = Integer.parseInt("1011", 16);
	public static final int LOAN_QUERY_ORDER_STATE = Integer.parseInt("100e", 16); //查询提现订单状态
	public static final int LOAN_ID_CARD_AUTH = Integer.parseInt("1012", 16); 
	public static final int LOAN_AUTH_STATUS = Integer.parseInt("1015", 16); 
	

	//码支付指令
	public static final int CODEPAY_BANK_LIST = Integer.parseInt("089c", 16);
	/**
	 * 0x089d = 2205, one above CODEPAY_BANK_LIST (0x089c = 2204).
	 */
	public static final int CODEPAY_ADD_BANK_CARD = Integer.parseInt("089d", 16);
	/**
	 * "89E" lacks a leading zero but parses the same as "089E", giving 2206, because a leading
	 * zero never changes a hex value.
	 */
	public static final int CODEPAY_DELETE_BANK_CARD = Integer.parseInt("89E", 16);
	public static final int CODEPAY_GET_MESSAGE = Integer.parseInt("89F", 16);
	/**
	 * 0x899 = 2201, and CODEPAY_BUSI_QUERY below is 0x898 = 2200, the lowest code-pay value.
	 */
	public static final int CODEPAY_GET_CODE = Integer.parseInt("899", 16);
	public static final int CODEPAY_BUSI_QUERY = Integer.parseInt("898", 16);
	public static final int CODEPAY_CHECK_PASSWORD = Integer.parseInt("89b", 16);
	/**
	 * Although "8A4" starts with 8, it is 0x08A4 = 2212, a request code far below the 0x8000 reply
	 * range, because only three hex digits are given.
	 */
	public static final int CODEPAY_QUERY_PASSWORD_STATE = Integer.parseInt("8A4", 16);
	public static final int CODEPAY_SET_PASSWORD_STATE = Integer.parseInt("8A2", 16);
	public static final int CODEPAY_ORDER_LIST = Integer.parseInt("8A0", 16);
	/**
	 * 0x8A1 = 2209. Nothing in this class checks that codes are unique, so a new code must be
	 * compared by hand with every value above, in both hex and decimal notation.
	 */
	public static final int CODEPAY_ORDER_DETAIL = Integer.parseInt("8A1", 16);
}
