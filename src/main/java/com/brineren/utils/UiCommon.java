/*
 * Keeps app-wide UI state in one enum instance. That state is a fixed table from integer screen
 * indexes to activity class names, a parallel list holding the live activity for each screen, the
 * index of the screen last shown, and the shared session user. Activities enter the list through
 * setCurrActivity and leave through doOnActivityDestroy. showActivity, the exit and logout paths,
 * the dialogs and both bar binders all act on whichever activity is current, so setCurrActivity
 * must have run for the screen in front. Navigation is by index: showActivity resolves the class
 * name, redirects a user without a token to login unless the target is open to everyone, and
 * starts the intent from the current activity. The other helpers cover an external-storage image
 * cache named by the MD5 of the URL, copying a bundled database out of assets, version comparison,
 * time formatting, and masking or hex-encoding strings.
 */
package com.brineren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brineren.BBposScenActivity;
import com.brineren.CrashApplication;
import com.brineren.DonglianActivity;
import com.brineren.activity.Home2Activity;
import com.brineren.R;
import com.brineren.RapidlyActivity;
import com.brineren.activity.AboutActivity;
import com.brineren.activity.AccountActivity;
import com.brineren.activity.AccountFind2Activity;
import com.brineren.activity.AccountFindActivity;
import com.brineren.activity.AccountPayActivity;
import com.brineren.activity.AccountRecharge2Activity;
import com.brineren.activity.AccountRechargeActivity;
import com.brineren.activity.AccountSecurityActivity;
import com.brineren.activity.AccountTransfePayActivity;
import com.brineren.activity.AccountTransferActivity;
import com.brineren.activity.ActivationActivity;
import com.brineren.activity.ActivationCodeActivity;
import com.brineren.activity.ActivationOKActivity;
import com.brineren.activity.ActivationPhoneActivity;
import com.brineren.activity.AgreesdmActivity;
import com.brineren.activity.BranchGetActivity;
import com.brineren.activity.CSwiperActivity;
import com.brineren.activity.CaifczActivity;
import com.brineren.activity.CaifczSureActivity;
import com.brineren.activity.ChangeLoginPwd;
import com.brineren.activity.ChangeZFPWDActivity;
import com.brineren.activity.ConstructionActivity;
import com.brineren.activity.CreditcardAuthentication2Activity;
import com.brineren.activity.CreditcardAuthentication3Activity;
import com.brineren.activity.CreditcardAuthenticationActivity;
import com.brineren.activity.DevChoiceActivity;
import com.brineren.activity.DianFeiActivity;
import com.brineren.activity.DoingPutActivity;
import com.brineren.activity.EbppActivity;
import com.brineren.activity.ExActivity;
import com.brineren.activity.FastWithdrawDetialActivity;
import com.brineren.activity.FastWithdrawalActivity;
import com.brineren.activity.FavActivity;
import com.brineren.activity.ForgetPW2Activity;
import com.brineren.activity.ForgetPWActivity;
import com.brineren.activity.GalleryPicActivity;
import com.brineren.activity.HistoryWithdrawalActivity;
import com.brineren.activity.IAccountActivity;
import com.brineren.activity.JiaoYiChaXunActivity;
import com.brineren.activity.JiaoYiMingXiActivity;
import com.brineren.activity.LivingPaymentActivity;
import com.brineren.activity.LoginUserActivity;
import com.brineren.activity.PalmMallActivity;
import com.brineren.activity.ReadActivity;
import com.brineren.activity.RegisterCodeActivity;
import com.brineren.activity.RegisteredUserActivity;
import com.brineren.activity.RootActivity;
import com.brineren.activity.SearchUserPasswordActivity;
import com.brineren.activity.SelectBankActivity;
import com.brineren.activity.SelectCityActivity;
import com.brineren.activity.SelectDateActivity;
import com.brineren.activity.SelectFastdrawalA_B_Activity;
import com.brineren.activity.SelectrateActivity;
import com.brineren.activity.ServiceTipActivity;
import com.brineren.activity.ShiMingRenZhengActivity;
import com.brineren.activity.ShiMingTipActivity;
import com.brineren.activity.ShoukuangActivity;
import com.brineren.activity.ShuaKaPayActivity;
import com.brineren.activity.ShuiDianMeiDetailActivity;
import com.brineren.activity.SignatureActivity;
import com.brineren.activity.SignrequisitionsActivity;
import com.brineren.activity.SuccessPayActivity;
import com.brineren.activity.T_0_v2Activity;
import com.brineren.activity.WebActivity;
import com.brineren.activity.WithdrawActivity;
import com.brineren.activity.WithdrawSureActivity;
import com.brineren.activity.airtickorder.AddAirticketPersonActivity;
import com.brineren.activity.airtickorder.AirTicketDetailActivity;
import com.brineren.activity.airtickorder.AirticketOrderActivity;
import com.brineren.activity.airtickorder.AirticketOrderDetailActivity;
import com.brineren.activity.airtickorder.AirticketOrderListActivity;
import com.brineren.activity.airtickorder.AirticketOrder_First_Activity;
import com.brineren.activity.airtickorder.LinkPersonMsgActivity;
import com.brineren.activity.airtickorder.SelectAirticketPersonActivity;
import com.brineren.activity.airtickorder.XinZengPersonActivity;
import com.brineren.activity.AgreeRepayActivity;
import com.brineren.activity.bankrepayment.RepaymentOfCardActivity;
import com.brineren.activity.bankrepayment.RepaymentOfCardListActivity;
import com.brineren.activity.bankrepayment.RepaymentOfCard_2Activity;
import com.brineren.activity.blance.BankCardBlanceActivity;
import com.brineren.activity.blance.BlanceResultActivity;
import com.brineren.activity.cardmanage.CardManage2Activity;
import com.brineren.activity.cardmanage.CardManageActivity;
import com.brineren.activity.cardmanage.CardOfBoundActivity;
import com.brineren.activity.cardmanage.SubmitBankCardActivity;
import com.brineren.activity.AgreeTelActivity;
import com.brineren.activity.phone.ChargeCallActivity;
import com.brineren.activity.phone.ChargeCallOrderActivity;
import com.brineren.activity.trainticketorder.ShuaiXuanActivity;
import com.brineren.activity.trainticketorder.TrainOrderFirstActivity;
import com.brineren.activity.trainticketorder.TrainOrderListActivity;
import com.brineren.activity.trainticketorder.TrainOrderSecondActivity;
import com.brineren.activity.trainticketorder.TrainOrderThirdActivity;
import com.brineren.activity.yufuka.AgreeYFKActivity;
import com.brineren.activity.yufuka.YufukaActivity;
import com.brineren.activity.yufuka.Yufuka_1_Activity;
import com.brineren.activity.zhuanzhanghuikuan.AgreezzhkActivity;
import com.brineren.activity.zhuanzhanghuikuan.SelectZZHKBankActivity;
import com.brineren.activity.zhuanzhanghuikuan.ZzHkActivity;
import com.brineren.activity.zhuanzhanghuikuan.ZzHkDetailActivity;
import com.brineren.activity.zhuanzhanghuikuan.ZzHkListActivity;
import com.brineren.api.GenApiHashUrl;
import com.brineren.api.Get2Api;
import com.brineren.api.Get2ApiImpl;
import com.brineren.api.WSError;
import com.brineren.beans.City;
import com.brineren.beans.General;
import com.brineren.beans.User;
import com.brineren.db.DatabaseImpl;
import com.brineren.db.LyjDB;
import com.brineren.widget.BottomBarView;
import com.brineren.widget.LoadingDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

/**
 * An enum with a single constant, so exactly one instance exists; it is created when the class is
 * first initialised, and every helper reaches the shared state through INSTANCE.
 */
public enum UiCommon {
	// 单例对象
	INSTANCE;
	/**
	 * Each screen index is the position in iActiNameList, filled in the constructor, of the
	 * activity class it opens. A new screen needs both a constant here and an add at the same
	 * position there. The trailing notes describe the screen the index is used for.
	 */
	public static final int ACTIVITY_IDX_ROOT                   = 0;        //启动引导页
	public static final int ACTIVITY_IDX_CHARGECALL             = 1;        //预付卡充话费
	public static final int ACTIVITY_IDX_CHARGECALL_ORDER       = 2;        //充话费订单
	public static final int ACTIVITY_IDX_REGISTEREDUSER         = 3;        //注册
	public static final int ACTIVITY_IDX_SEARCHUSERPASSWORD     = 4;        //找回密码
	public static final int ACTIVITY_IDX_LOGINUSER              = 5;        //登录Activity
	public static final int ACTIVITY_IDX_HOME                   = 6;        //主界面
	public static final int ACTIVITY_IDX_SELECTCITY             = 7;        //选择城市
	public static final int ACTIVITY_IDX_SELECTDATE             = 8;        //选择日期
	public static final int ACTIVITY_IDX_AIRTICKETORDER         = 9;        //查询结果
	public static final int ACTIVITY_IDX_AIRTICKETORDER_1 		= 10;	    //机票的选择颖舱
	public static final int ACTIVITY_IDX_JIAOYICHAXUN           = 11;       //交易查询
	public static final int ACTIVITY_IDX_JIAOYIMINGXI           = 12;       //交易明细
	public static final int ACTIVITY_IDX_SHIMINGRENZHENG        = 13;       //实名认证
	public static final int ACTIVITY_IDX_SELECTAIRTICKETPERSON  = 14;       //选择机票联系人
	public static final int ACTIVITY_IDX_ADDAIRTICKETPERSON     = 15;       //增加机票联系人
	public static final int ACTIVITY_IDX_AIRTICKETORDERLIST     = 16;       //机票订单的列表
    public static final int ACTIVITY_IDX_REGISTERCODE           = 17;       //注册的
    public static final int ACTIVITY_IDX_FORGET_PW              = 18;       //忘记密码的
    public static final int ACTIVITY_IDX_FORGET_PW2             = 19;       //忘记密码的2
    public static final int ACTIVITY_IDX_AIRTICKETDETAIL        = 20;       //机票的订单的详情
    public static final int ACTIVITY_IDX_LINKPERSONMSG          = 21;       //联系人的信息
    public static final int ACTIVITY_IDX_AIRTICKETDETAILSUBMET  = 22;       //机票的订单的详情
	public static final int ACTIVITY_IDX_ACCOUNTPAY             = 23;       //账户支付
	public static final int ACTIVITY_IDX_CSWIPER                = 24;       //刷卡器界面
	public static final int ACTIVITY_IDX_EDITORNEWDENGJIREN     = 25;       //编辑或新增登机人信息
	public static final int ACTIVITY_IDX_SHUAKAPAY              = 26;       //刷卡支付界面
	public static final int ACTIVITY_IDX_ACTIVATION             = 27;       //激活支付界面
	public static final int ACTIVITY_IDX_ACTIVATIONPHONE        = 28;       //激活手机支付界面
	public static final int ACTIVITY_IDX_ACTIVATIONCODE         = 29;       //激活验证码支付界面
	public static final int ACTIVITY_IDX_ACTIVATIONOK           = 30;       //激活成功支付界面
	public static final int ACTIVITY_IDX_REPAYMENTOFCARD_1      = 31;       //信用卡还款
	public static final int ACTIVITY_IDX_REPAYMENTOFCARD_2      = 32;       //信用卡还款2
	public static final int ACTIVITY_IDX_ACCOUNT                = 33;       //账户管理1
	public static final int ACTIVITY_IDX_ACCOUNT_PW             = 34;       //账户管理2
	public static final int ACTIVITY_IDX_ACCOUNT_FIND           = 35;       //账户找回密码1
	public static final int ACTIVITY_IDX_ZZHK_1                 = 36;       //我要转账还款1
	public static final int ACTIVITY_IDX_ZZHK_2                 = 37;       //我要转账还款2
	public static final int ACTIVITY_IDX_BANKCADBLANCE          = 38;       //信用卡查询余额
	public static final int ACTIVITY_IDX_BLANCERESULT           = 39;       //查询结果界面
	public static final int ACTIVITY_IDX_ACCOUNT_FIND2          = 40;
	public static final int ACTIVITY_IDX_ACCOUNT_WITHDRAW       = 41;       //提现
	public static final int ACTIVITY_IDX_ACCOUNT_WITHDRAWSURE   = 42;       //提现确认
	public static final int ACTIVITY_IDX_ZZHKLIST               = 43;       //转账还款列表
	public static final int ACTIVITY_IDX_ACCOUNT_ACCOUNTRECHARGE= 44;       //账户充值
	public static final int ACTIVITY_IDX_ACCOUNT_SUCCESSPAY     = 45;       //账户充值成功
	public static final int ACTIVITY_IDX_CARDMANAGER            = 46;       //信用卡管理
	public static final int ACTIVITY_IDX_ACCOUNT_SELECTBANK     = 47;       //选择银行
	public static final int ACTIVITY_IDX_SUBMITBANKCARD         = 48;       //提交银行卡信息界面
	public static final int ACTIVITY_IDX_TRIANORDERFIRST        = 49;       //增加火车票订单
	public static final int ACTIVITY_IDX_SMRZ_TIP				= 50;		//实名认证提示
	public static final int ACTIVITY_IDX_TRIANORDERLIST         = 51;       //火车票订单列表
	public static final int ACTIVITY_IDX_DIANFEI         		= 52;       //水电煤缴费的
	public static final int ACTIVITY_IDX_TRIANORDERSECOND       = 53;       //火车票订单二
	public static final int ACTIVITY_IDX_TRIANORDERTHIRD        = 54;       //火车票订单三
	public static final int ACTIVITY_IDX_SHUIDIANMEI            = 55;       //水电煤的缴费
	public static final int ACTIVITY_IDX_EBPP                   = 56;       //水电煤的确认页
	public static final int ACTIVITY_IDX_SHUAIXUAN              = 57;       //水电煤的甩选
	public static final int ACTIVITY_IDX_CARDOFBOUND            = 58;       //银行卡绑卡
	public static final int ACTIVITY_IDX_REPAYOFCARDLIST        = 59;       //提交还信用卡
	public static final int ACTIVITY_IDX_AGREETEL  			    = 60;       //电话充值的协议
	public static final int ACTIVITY_IDX_AGREEREPAY  			= 61;       //当天还的协议
	public static final int ACTIVITY_IDX_AGREESDM  			    = 62;       //水电煤协议
	public static final int ACTIVITY_IDX_AGREEZZHK  			= 63;       //提现的协议
	public static final int ACTIVITY_IDX_CHANGEZFPW  			= 64;       //切换支付密码
	public static final int ACTIVITY_IDX_ABOUT  			    = 65;       //关于
	public static final int ACTIVITY_IDX_CARDMANAGE2  			= 66;       //绑定银行卡
	public static final int ACTIVITY_IDX_BRANCHGET              = 67;       //查询支行
	public static final int ACTIVITY_IDX_YUFUKA     			= 68;       //预付费
	public static final int ACTIVITY_IDX_YUFUKA_1    			= 69;       //预付费
	public static final int ACTIVITY_IDX_AGREEYUFUKA     		= 70;       //预付费协议
    public static final int ACTIVITY_IDX_ZZHKXBANK     			= 71;       //选择大额转账银行
	public static final int ACTIVITY_IDX_SELECTRATE     		= 72;       //选择费率
	public static final int ACTIVITY_IDX_SIGNATURE 				= 73;		//电子签名
	public static final int ACTIVITY_IDX_SIGNREQUSITIONS 		= 74;		//电子签名
	public static final int ACTIVITY_IDX_ACCOUNTTRANSFER 		= 75;		//帐户转账
	public static final int ACTIVITY_IDX_ACCOUNTTRANSFERPAY 	= 76;		//帐户转账支付页面
	public static final int ACTIVITY_IDX_ACCOUNT_ACCOUNTRECHARGE2 = 77;       //快速充值1
	public static final int ACTIVITY_IDX_LIVINGPAYMENT 			= 78;		//生活缴费
	public static final int ACTIVITY_IDX_FAV 					= 79;
	public static final int ACTIVITY_IDX_ACCOUNTSECURITY 		= 80;       //账户安全
	public static final int ACTIVITY_IDX_PALMMALLACTIVITY 		= 81;       //掌上商城
	public static final int ACTIVITY_IDX_IACCOUNT 				= 82;		//账户
	public static final int ACTIVITY_IDX_CONSTR 				= 83;		//更多更快站
	public static final int ACTIVITY_IDX_FASTWITHDRAWAL 		= 84;		//快速提现
	public static final int ACTIVITY_IDX_HISTORYFASTWITHDRAWAL 	= 85;		//提现明细
	public static final int ACTIVITY_IDX_FASTWITHDRAWALDETAIL 	= 86;		//提现详情
	public static final int ACTIVITY_IDX_SELECTFASTWITH_A_B 	= 87;
	public static final int ACTIVITY_IDX_DOINGPUT				= 88;		//交易中
	public static final int ACTIVITY_IDX_PICG					= 89;
	public static final int ACTIVITY_IDX_CREDIT1				= 90;       //信用卡认证
	public static final int ACTIVITY_IDX_CREDIT2				= 91;       //信用卡认证2
	public static final int ACTIVITY_IDX_CREDIT3				= 92;
	public static final int ACTIVITY_IDX_CREDIT4				= 93;       //信用卡认证3
	public static final int ACTIVITY_IDX_CAIFCZ					= 94;       //彩富充值
	public static final int ACTIVITY_IDX_CAIFCZ_SURE			= 95;       //彩富充值页2
	public static final int ACTIVITY_IDX_DEVCHOICE				= 96;       //设备管理
	public static final int ACTIVITY_IDX_READ				= 97;
	public static final int ACTIVITY_IDX_SERVICESHOW				= 98;
	public static final int ACTIVITY_IDX_SHOUKUANG				= 99;
	public static final int ACTIVITY_IDX_DONGLIANSCEN				= 100;
	public static final int ACTIVITY_IDX_WEBACTIVITY				= 101;
	public static final int ACTIVITY_IDX_BBPOSSCENACTIVITY				= 102;
	public static final int ACTIVITY_IDX_RAPIDLYACTIVITY			= 103;

	/**
	 * The shared session user, read by showActivity's token check, both bar binders and the logout
	 * task. Only setiUser assigns it, so setiUser must run before any of those, or they throw
	 * NullPointerException.
	 */
	private User iUser; // 用户基本信息
	/**
	 * Full class names as returned by Class.getName(), indexed by the ACTIVITY_IDX_ constants;
	 * getActiIdxFromClsName searches this list.
	 */
	private List<String> iActiNameList = new ArrayList<String>(); //所有Activity名称列表列表
	/**
	 * One slot per entry of iActiNameList, holding the live instance of that screen or null. It is
	 * sized and null-filled in the constructor so that get and set work for every screen index
	 * before that screen has ever started.
	 */
	public  List<Activity>  iAllActi;    //所有已启动的Activity列表
	/**
	 * Index of the screen most recently passed to setCurrActivity. It starts at 0, the root slot,
	 * so getCurrActivity reads the root slot until the first registration.
	 */
	private int             iCurrActiIdx;//当前所在Activity的索引值
	
	//http相关定义
	public  static final String NET_HOST = "m.app.example";        //WebService主机
	public  static final int    NET_PORT = 80;          //WebService端口
	public  static final String APK_CONTENT_TYPE = "application/vnd.android.package-archive"; //APK文件类型
	
	public  static int      MY_PID  = 0;     //程序ID
	/**
	 * Overwritten by getCurrVersionName each time that method derives a name from the package
	 * version code.
	 */
	public  static String   VERSION_NAME = "1.0.0";  //程序版本号
	public  static String	DUID = "";      //唯一标识码
	public	static String	cityName="";	//定位的地址名字
	public  static int		widthPixels=320;//手机分辨率宽度
	public  static int		heightPixels=480;//手机分辨率高度
	/**
	 * Read by bindSideBar: any non-zero value shows the extra ivB6_2 marker in the side bar, and 0
	 * hides it.
	 */
	public  static int      versionState=0;//0:当前为正常版本。其他：维护版本
	
	public	static String	app_key = "";
	public	static String	app_secret = "";
	
	public	static boolean	isNotice = false;
	/**
	 * Relative root for the cached data. The instance path fields below append their own folder to
	 * it, and the constructor then prefixes the external storage directory.
	 */
	private static final String DEFAULT_DATA_BASEPATH = "/com.brineren"; //SD卡上的数据根路径
	
	/**
	 * Field initialisers run before the constructor body, so this holds only the relative part
	 * until the constructor turns it into an absolute path such as <external
	 * storage>/com.brineren/IMAGE.
	 */
	public	String DEFAULT_DATA_IMAGEPATH = DEFAULT_DATA_BASEPATH + "/IMAGE"; //普通图片在SD路径
	public	String	DEFAULT_DATA_BIG_IMAGEPATH = DEFAULT_DATA_BASEPATH + "/BIGIMAGE"; //大图片在SD路径
	public	String DEFAULT_INFO_PATH = DEFAULT_DATA_BASEPATH + "/INFO"; //信息图片在SD路径
	public String DEFAULT_UPLOAD_IMG_PATH = DEFAULT_DATA_BASEPATH + "/UPLOAD"; //上传图片在SD路径
	
	/**
	 * Path of the database file used by createOrOpen; setDEFAULT_DATA_DB must supply it before
	 * createOrOpen is called.
	 */
	public String 	DEFAULT_DATA_DB = "";
	
	
	/**
	 * List searched by code_to_city. While it is null, every lookup returns an empty name.
	 */
	public	ArrayList<City> allCitys;//全国各地的热门城市数组
	

	/**
	 * 构造函数
	 */
	UiCommon() {
		//动态添加APP里所有Activity
		//Activity名称全路径
		iActiNameList.add(0,  RootActivity.class.getName());
		// Each add passes an explicit index equal to the list's current size, so the order of
		// these calls is the table itself. Inserting a line in the middle would shift every later
		// class away from its constant.
		iActiNameList.add(1,  ChargeCallActivity.class.getName());
		iActiNameList.add(2,  ChargeCallOrderActivity.class.getName());
		iActiNameList.add(3,  RegisteredUserActivity.class.getName());
		iActiNameList.add(4,  SearchUserPasswordActivity.class.getName());
		iActiNameList.add(5,  LoginUserActivity.class.getName());
		iActiNameList.add(6,  Home2Activity.class.getName());
		iActiNameList.add(7,  SelectCityActivity.class.getName());
		iActiNameList.add(8,  SelectDateActivity.class.getName());
		iActiNameList.add(9,  AirticketOrder_First_Activity.class.getName());
		iActiNameList.add(10, AirticketOrderActivity.class.getName());
		iActiNameList.add(11, JiaoYiChaXunActivity.class.getName());
		iActiNameList.add(12, JiaoYiMingXiActivity.class.getName());
        iActiNameList.add(13, ShiMingRenZhengActivity.class.getName());
        iActiNameList.add(14, SelectAirticketPersonActivity.class.getName());
        iActiNameList.add(15, AddAirticketPersonActivity.class.getName());
        iActiNameList.add(16, AirticketOrderListActivity.class.getName());
        iActiNameList.add(17, RegisterCodeActivity.class.getName());
        iActiNameList.add(18, ForgetPWActivity.class.getName());
        iActiNameList.add(19, ForgetPW2Activity.class.getName());
        iActiNameList.add(20, AirticketOrderDetailActivity.class.getName());
        iActiNameList.add(21, LinkPersonMsgActivity.class.getName());
        iActiNameList.add(22, AirTicketDetailActivity.class.getName());
        iActiNameList.add(23, AccountPayActivity.class.getName());
        iActiNameList.add(24, CSwiperActivity.class.getName());
        iActiNameList.add(25, XinZengPersonActivity.class.getName());
        iActiNameList.add(26, ShuaKaPayActivity.class.getName());
        iActiNameList.add(27, ActivationActivity.class.getName());
        iActiNameList.add(28, ActivationPhoneActivity.class.getName());
        iActiNameList.add(29, ActivationCodeActivity.class.getName());
        iActiNameList.add(30, ActivationOKActivity.class.getName());
        iActiNameList.add(31, RepaymentOfCardActivity.class.getName());
        iActiNameList.add(32, RepaymentOfCard_2Activity.class.getName());
        iActiNameList.add(33, AccountActivity.class.getName());
        iActiNameList.add(34, ChangeLoginPwd.class.getName());
        iActiNameList.add(35, AccountFindActivity.class.getName());
        iActiNameList.add(36, ZzHkActivity.class.getName());
        iActiNameList.add(37, ZzHkDetailActivity.class.getName());
        iActiNameList.add(38, BankCardBlanceActivity.class.getName());
        iActiNameList.add(39, BlanceResultActivity.class.getName());
        iActiNameList.add(40, AccountFind2Activity.class.getName());
        iActiNameList.add(41, WithdrawActivity.class.getName());
        iActiNameList.add(42, WithdrawSureActivity.class.getName());
        iActiNameList.add(43, ZzHkListActivity.class.getName());
        iActiNameList.add(44, AccountRechargeActivity.class.getName());
        iActiNameList.add(45, SuccessPayActivity.class.getName());
        iActiNameList.add(46, CardManageActivity.class.getName());
        iActiNameList.add(47, SelectBankActivity.class.getName());
        iActiNameList.add(48, SubmitBankCardActivity.class.getName());
        iActiNameList.add(49, TrainOrderFirstActivity.class.getName());
        iActiNameList.add(50, ShiMingTipActivity.class.getName());
        iActiNameList.add(51, TrainOrderListActivity.class.getName());
        iActiNameList.add(52, DianFeiActivity.class.getName());
        iActiNameList.add(53, TrainOrderSecondActivity.class.getName());
        iActiNameList.add(54, TrainOrderThirdActivity.class.getName());
        iActiNameList.add(55, ShuiDianMeiDetailActivity.class.getName());
        iActiNameList.add(56, EbppActivity.class.getName());
        iActiNameList.add(57, ShuaiXuanActivity.class.getName());
        iActiNameList.add(58, CardOfBoundActivity.class.getName());
        iActiNameList.add(59, RepaymentOfCardListActivity.class.getName());
        iActiNameList.add(60, AgreeTelActivity.class.getName());
        iActiNameList.add(61, AgreeRepayActivity.class.getName());
        iActiNameList.add(62, AgreesdmActivity.class.getName());
        iActiNameList.add(63, AgreezzhkActivity.class.getName());
        iActiNameList.add(64, ChangeZFPWDActivity.class.getName());
        iActiNameList.add(65, AboutActivity.class.getName());
        iActiNameList.add(66, CardManage2Activity.class.getName());
        iActiNameList.add(67, BranchGetActivity.class.getName());
        iActiNameList.add(68, YufukaActivity.class.getName());
        iActiNameList.add(69, Yufuka_1_Activity.class.getName());
        iActiNameList.add(70, AgreeYFKActivity.class.getName());
        
        iActiNameList.add(71, SelectZZHKBankActivity.class.getName());
        
        iActiNameList.add(72, SelectrateActivity.class.getName());
        iActiNameList.add(73, SignatureActivity.class.getName());
        iActiNameList.add(74, SignrequisitionsActivity.class.getName());
        iActiNameList.add(75, AccountTransferActivity.class.getName());
        iActiNameList.add(76, AccountTransfePayActivity.class.getName());
        iActiNameList.add(77, AccountRecharge2Activity.class.getName());
        iActiNameList.add(78, LivingPaymentActivity.class.getName());
        iActiNameList.add(79, FavActivity.class.getName());
        iActiNameList.add(80, AccountSecurityActivity.class.getName());
        iActiNameList.add(81, PalmMallActivity.class.getName());
        iActiNameList.add(82, IAccountActivity.class.getName());
        iActiNameList.add(83, ConstructionActivity.class.getName());
        iActiNameList.add(84, FastWithdrawalActivity.class.getName());
        iActiNameList.add(85, HistoryWithdrawalActivity.class.getName());
        iActiNameList.add(86, FastWithdrawDetialActivity.class.getName());
        iActiNameList.add(87, SelectFastdrawalA_B_Activity.class.getName());
        iActiNameList.add(88, DoingPutActivity.class.getName());
        iActiNameList.add(89, GalleryPicActivity.class.getName());
        iActiNameList.add(90, CreditcardAuthenticationActivity.class.getName());
        iActiNameList.add(91, CreditcardAuthentication2Activity.class.getName());
        iActiNameList.add(92, T_0_v2Activity.class.getName());
        iActiNameList.add(93, CreditcardAuthentication3Activity.class.getName());
        iActiNameList.add(94, CaifczActivity.class.getName());
        iActiNameList.add(95, CaifczSureActivity.class.getName());
        iActiNameList.add(96, DevChoiceActivity.class.getName());
        iActiNameList.add(97, ReadActivity.class.getName());
        iActiNameList.add(98, ServiceTipActivity.class.getName());
        iActiNameList.add(99, ShoukuangActivity.class.getName());
        iActiNameList.add(100, DonglianActivity.class.getName());
        iActiNameList.add(101, WebActivity.class.getName());
        iActiNameList.add(102, BBposScenActivity.class.getName());
        iActiNameList.add(103, RapidlyActivity.class.getName());
        
		// Pre-fills one null slot per registered class so that iAllActi.set can address any screen
		// index, including ones whose activity has not started yet.
		iAllActi = new ArrayList<Activity>(iActiNameList.size());//申请空间
		int len = iActiNameList.size();
		for(int i = 0; i < len; i++ ) {
			iAllActi.add(i, null);
		}
        // The storage root is read once, when INSTANCE is created, so the cache paths keep the
        // directory seen at that moment.
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        DEFAULT_DATA_IMAGEPATH = rootPath + DEFAULT_DATA_IMAGEPATH;
        DEFAULT_DATA_BIG_IMAGEPATH = rootPath + DEFAULT_DATA_BIG_IMAGEPATH;
        DEFAULT_INFO_PATH = rootPath + DEFAULT_INFO_PATH;
        DEFAULT_UPLOAD_IMG_PATH = rootPath + DEFAULT_UPLOAD_IMG_PATH;
	}

	public String getDEFAULT_DATA_DB() {
		return DEFAULT_DATA_DB;
	}

	public void setDEFAULT_DATA_DB(String dEFAULT_DATA_DB) {
		DEFAULT_DATA_DB = dEFAULT_DATA_DB;
	}
	
	public ArrayList<City> getAllCitys() {
		return allCitys;
	}

	public void setAllCitys(ArrayList<City> allCitys) {
		this.allCitys = allCitys;
	}
	
	public User getiUser() {
		return iUser;
	}
	
	public void setiUser(User iUser) {
		this.iUser = iUser;
	}

	/**
	 * 当前进程是否被回收呢？
	 */
	public void isProcessKilled() {
	}

	/**
	 * 设置当前在前端显示的Activity
	 * @param aActivity
	 */
	public int setCurrActivity(Activity aActivity) {
		// Finds the slot by the exact runtime class name. The class must be registered in the
		// constructor; otherwise the lookup returns the list size, and the get below throws
		// IndexOutOfBoundsException.
		iCurrActiIdx= getActiIdxFromClsName(aActivity.getClass().getName());
		// There is only one slot per class, so a second instance of the same screen replaces the
		// first here. The older instance keeps running but can no longer be reached through
		// iAllActi.
		if(iAllActi.get(iCurrActiIdx) != aActivity) { //Activity实例与列表中存储的不一致，需要更新
			iAllActi.set(iCurrActiIdx, aActivity);	
		}
		return iCurrActiIdx;
	}

	/**
	 * Activity的finish()触发前调用
	 * @param aActivity
	 */
	public void doOnActivityDestroy(Activity aActivity) {
		//首先将Activity列表里的已删除的Activity的索引值置空
		int actiIdx = getActiIdxFromClsName( aActivity.getClass().getName() );
		// The identity check leaves the slot alone when a newer instance of the same class has
		// already replaced this one, so destroying an old copy does not erase the live one.
		if( iAllActi.get(actiIdx) == aActivity ) {
			iAllActi.set(actiIdx, null);
		}
	}
	
	/**
	 * 根据Activity类名返回对应索引值
	 * @param aClsName
	 * @return
	 */
	public int getActiIdxFromClsName(String aClsName) {
		int i, len;
		// A linear scan with an empty loop body. It stops at the first equal name or at len, so a
		// miss returns len rather than -1; with the current table that value is 104.
		for( i = 0, len = iActiNameList.size(); (i < len) && (!iActiNameList.get(i).equals(aClsName)); ++i);
		return i;
	}
	
	/**
	 * 取得当前Activiy实例对象
	 * @return
	 */
	public Activity getCurrActivity() {
		// Can return null when the current slot was cleared by doOnActivityDestroy or
		// logoutAppNow. Callers here that cast or dereference the result assume a live activity is
		// in front.
		return iAllActi.get(iCurrActiIdx);
	}

	/**
	 * 处理后退键
	 * @return
	 */
	public boolean processBackKey() {
		// Returns true only when the back key was consumed by showing the exit dialog on the root
		// or home screen. For any other screen it returns false, so the caller keeps its default
		// back handling.
		boolean ret = true;
		switch (iCurrActiIdx) {
			case ACTIVITY_IDX_ROOT:
                case ACTIVITY_IDX_HOME:
                
                finishApp(); //Exit the app.
                break;
            default:
                ret = false;       //Not handled back key event
        }
        return ret;
    }
	
	/**
	 * 退出系统
	 */
	public void finishApp() {
		// The dialog is built on the current activity, so a live activity must be in front.
		// Choosing exit calls finishAppNow; the cancel button has no listener and only dismisses
		// the dialog.
		final Context context = getCurrActivity();
		new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.prompt))
			.setMessage(context.getString(R.string.exit_prompt))
			.setPositiveButton(context.getString(R.string.exit), 
			        new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface arg0, int arg1) {
			                finishAppNow();
			            }
            })
            .setNegativeButton(context.getString(R.string.cancel), null)
            .show();
	}
	
	/**
	 * 立即退出系统
	 */
	public void finishAppNow(){
	    //finish all activities
		for (Activity act:iAllActi) {
			// Finishes every non-null slot but leaves the slots filled, since the process is
			// killed right after the loop.
			if (null != act) {
				act.finish();
			}
		}
		//kill current process
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Finishes every tracked activity except the instances held in the root, charge-call,
	 * charge-call order, login, home and select-city slots. The comparison is by instance
	 * identity, and the slots themselves are left for doOnActivityDestroy to clear.
	 */
	public void finishAct(){
	    //finish all activities except the reserved ones
		for (Activity act:iAllActi) {
			if (null != act && iAllActi.get(ACTIVITY_IDX_ROOT) != act 
					&& iAllActi.get(ACTIVITY_IDX_CHARGECALL) != act && iAllActi.get(ACTIVITY_IDX_CHARGECALL_ORDER) != act
					&& iAllActi.get(ACTIVITY_IDX_LOGINUSER) != act && iAllActi.get(ACTIVITY_IDX_HOME) != act
					&& iAllActi.get(ACTIVITY_IDX_SELECTCITY) != act) {
				act.finish();
			}
		}
	}
	
	/**
	 * The same sweep as finishAct, but only the root and home instances are kept.
	 */
	public void finishOtherAct(){
	    //finish all activities except root and home
		for (Activity act:iAllActi) {
			if (null != act && iAllActi.get(ACTIVITY_IDX_ROOT) != act 
					 && iAllActi.get(ACTIVITY_IDX_HOME) != act) {
				act.finish();
			}
		}
	}
	
	
	/**
	 * 注销系统
	 */
	public void logoutApp() {
		// Same dialog shape as finishApp, but with the logout message. The confirming button still
		// uses the exit label and calls logoutAppNow.
		final Context context = getCurrActivity();
		new AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.prompt))
			.setMessage(context.getString(R.string.logout_prompt))
			.setPositiveButton(context.getString(R.string.exit), 
			        new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			    logoutAppNow();
			}
		})
		.setNegativeButton(context.getString(R.string.cancel), null)
		.show();
	}

	/**
	 * 立即注销
	 */
	public void logoutAppNow() {
		// The loop starts at 1, so the root activity stays alive. Every other tracked screen is
		// nulled first and then finished. Afterwards getCurrActivity returns null unless the
		// current index was the root or another activity registers. No session data is cleared
		// here.
		int len = iAllActi.size();
		for (int i = 1; i < len; ++i) {
			Activity act = iAllActi.get(i);
			if (null!=act) {
				iAllActi.set(i,null);
				act.finish();
			}
		}
	}
	
	/**
	 * 显示指定Activity
	 * @param aTargetActiIdx
	 * @param aBundle
	 */
	public void showActivity(int aTargetActiIdx, Bundle aBundle) {
		// Login gate. When the user's token is null or empty, a target outside the open set (home,
		// about, both forgot-password steps, register, register code, read, web) is replaced by
		// the login screen, and fromAct=0 is added to the extras. For example, asking for
		// ACTIVITY_IDX_ACCOUNT without a token opens LoginUserActivity. getiUser() must be
		// non-null here.
		if (aTargetActiIdx != UiCommon.ACTIVITY_IDX_HOME 
				&& aTargetActiIdx != UiCommon.ACTIVITY_IDX_ABOUT
				&& aTargetActiIdx != UiCommon.ACTIVITY_IDX_FORGET_PW
				&& aTargetActiIdx != UiCommon.ACTIVITY_IDX_FORGET_PW2
				&& aTargetActiIdx != UiCommon.ACTIVITY_IDX_REGISTEREDUSER
				&& aTargetActiIdx != UiCommon.ACTIVITY_IDX_REGISTERCODE 
				&& aTargetActiIdx != UiCommon.ACTIVITY_IDX_READ 
                && aTargetActiIdx != UiCommon.ACTIVITY_IDX_WEBACTIVITY
                && (INSTANCE.getiUser().getToken() == null || INSTANCE.getiUser().getToken().length() == 0)
                
                ) {
			// A new Bundle is created only so the fromAct flag has somewhere to go. When the
			// caller passes a bundle, that same object receives the flag.
			if ( null==aBundle ) {
				aBundle = new Bundle();
			}
			aBundle.putInt("fromAct", 0); //Go from home page.
	        aTargetActiIdx = UiCommon.ACTIVITY_IDX_LOGINUSER;
		}
		
        Activity currActivity = getCurrActivity();
        Intent intent = new Intent();
        // The component is set explicitly from the package and the table's class name. An index
        // outside 0 to size-1 throws here.
        intent.setClassName(currActivity.getPackageName(), iActiNameList.get(aTargetActiIdx));
        if (aBundle!=null) {
            intent.putExtras(aBundle);
        }

        // Going to the root first finishes every non-reserved screen through finishAct.
        // REORDER_TO_FRONT then brings a root instance already in the task forward instead of
        // stacking a new copy.
        if ( aTargetActiIdx == ACTIVITY_IDX_ROOT ) {
        	finishAct();
        	intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        currActivity.startActivity(intent);
    }
	/**
	 * 显示指定Activity,返回结果码
	 * 
	 */
	public void showActivityForResult(int aTargetActiIdx, Bundle aBundle, int requestCode) {
		// Unlike showActivity, this method has no login gate and no root handling.
		Activity currActivity = getCurrActivity();
		Intent intent = new Intent();
		intent.setClassName(currActivity.getPackageName(), iActiNameList.get(aTargetActiIdx));
		if (aBundle!=null) {
			intent.putExtras(aBundle);
		}
		// CLEAR_TOP is always set, so if the target already runs in the task, the activities above
		// it are finished. The result returns to the current activity under requestCode.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		currActivity.startActivityForResult(intent, requestCode);
	}
	
	public boolean isExternalStorageExist() {
		// True only in the MEDIA_MOUNTED state; media mounted read-only counts as absent.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public boolean isFileExists(String filePath) {
		return new File(filePath).exists();
	}
	
	/**
     * 判断指定图片文件是否存在
     * @param name
     * @return
     */
    public boolean isImageFileExists(String name, String path) {
        // The path is joined as path + '/' + name, and any exception leaves the result false.
        boolean ret = false;
        try {
            //优先判断本地是否有图片文件缓存
            final File file = new File(path + '/' + name);
            if (file.exists()) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }
    
	/**
     * 写文件到SD卡
     * @param path
     * @param fileName
     * @param is
     */
    public void writeFileToSDFromInput(String path, String fileName, InputStream is){
        // Creates missing directories, then creates or reuses the target file and overwrites it
        // from the start, copying in 1 KB chunks until read returns -1.
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            if(!file.exists()) {
                file.mkdirs();
            }
            File writeFile = new File(path+File.separator+fileName);
            writeFile.createNewFile();
            fos = new FileOutputStream(writeFile);
            byte[] buf = new byte[1024];
            int i=0;
            while((i=is.read(buf))!=-1){
                fos.write(buf,0,i);
            }
            fos.flush();
        } catch (Exception e) {
            // Failures are only printed, so the caller gets no signal and can be left with a
            // partly written file.
            e.printStackTrace();
        } finally {
            try {
                // Also closes the caller's stream, so the caller must not reuse it; is must be
                // non-null, or the finally block throws.
                is.close();
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
	/**
     * 根据URL下载图片并缓存
     * 
     * @param urlStr,图片URL
     * @param isSave,是否下载并保存图片；否则只读取本地缓存
     * @return Bitmap
     */
    public Bitmap downloadPic(String urlStr, boolean isSave) {
        Bitmap bitmap = null;
        // A null URL, or one shorter than 8 characters, returns null without touching the disk or
        // the network.
        if(urlStr == null || urlStr.length() < 8){
            return bitmap;
        }
        // The cache file name is the 32-character lower-case hex MD5 of the URL's bytes in the
        // platform charset. The same URL therefore always maps to the same file, and no extension
        // is added.
        String fileName = INSTANCE.toMd5( urlStr.getBytes() );
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bais = null;
        try {
            // With isSave false, only the local cache is read. Nothing is downloaded, so a cache
            // miss or unmounted storage returns null.
            if(!isSave) {
                if(UiCommon.INSTANCE.isExternalStorageExist() 
                		&& UiCommon.INSTANCE.isFileExists(DEFAULT_DATA_IMAGEPATH + File.separator + fileName)) {
                    //优先判断本地是否有图片文件缓存
                    File file = new File(DEFAULT_DATA_IMAGEPATH + File.separator + fileName);
                    fis = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fis);
                }
            } else {
            	// With isSave true, the image is always fetched, even when a cached copy exists,
            	// and that copy is overwritten.
            	Bitmap bitmapTemp = GenApiHashUrl.getInstance().downloadPic(urlStr);
                bitmap = bitmapTemp;
                if(isExternalStorageExist()) {
                    baos=new ByteArrayOutputStream();
                    // The cached copy is re-encoded as JPEG at quality 100 whatever the source
                    // format was, while the returned bitmap is the downloaded one. A null download
                    // makes compress throw; the catch below absorbs it, and null is returned.
                    bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    bais = new ByteArrayInputStream(baos.toByteArray());   
                    //必须保存图片，重新加载使用
                    writeFileToSDFromInput(DEFAULT_DATA_IMAGEPATH,fileName,bais);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if(fis!=null){
                    fis.close();
                }
                if(baos!=null){
                    baos.close();
                }
                if(bais!=null){
                    bais.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    
    /**
     * 根据URL下载图片并缓存
     * 
     * @param urlStr,图片URL
     * @param pathType,1:普通图片路径，其他:大图片路径
     * @return Bitmap
     */
    public Bitmap downloadPic2(String urlStr, int pathType) {
        Bitmap bitmap = null;
        if(urlStr == null || urlStr.length() < 8){
            return bitmap;
        }
        String fileName = INSTANCE.toMd5( urlStr.getBytes() );
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bais = null;
        // pathType 1 selects the normal image directory; any other value, such as 0 or 2, selects
        // the big-image directory.
        String pathStr = pathType == 1? DEFAULT_DATA_IMAGEPATH: DEFAULT_DATA_BIG_IMAGEPATH;
        try {
            // Cache first: a hit decodes the stored file and skips the network. Only a miss, or
            // unmounted storage, triggers a download, and the result is written back only when
            // storage is mounted.
            if(isExternalStorageExist() 
            		&& UiCommon.INSTANCE.isFileExists(pathStr + File.separator + fileName)) {
                //优先判断本地是否有图片文件缓存
                File file = new File(pathStr + File.separator + fileName);
                fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
            } else {
            	Bitmap bitmapTemp = GenApiHashUrl.getInstance().downloadPic(urlStr);
                bitmap = bitmapTemp;
                if(isExternalStorageExist()) {
                    baos=new ByteArrayOutputStream();
                    bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    bais = new ByteArrayInputStream(baos.toByteArray());   
                    //必须保存图片，重新加载使用
                    writeFileToSDFromInput(pathStr,fileName,bais);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if(fis!=null){
                    fis.close();
                }
                if(baos!=null){
                    baos.close();
                }
                if(bais!=null){
                    bais.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
    
    public String toMd5(byte[] bytes) {
        try {
            // MD5 is an algorithm every Java platform must provide, so the RuntimeException
            // wrapper is not expected to be reached.
            final MessageDigest algorithm = MessageDigest.getInstance("MD5");
            algorithm.reset();
            algorithm.update( bytes );
            return toHexString(algorithm.digest(),"");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * 将字节数组转化为基于16进制的字符串
     * @param bytes
     * @param aOpa
     * @return
     */
    public String toHexString(byte[] bytes,String aOpa) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps negative bytes to 0 to 255, and single digits are
            // zero-padded: byte -1 gives "ff" and byte 10 gives "0a". aOpa follows every byte,
            // including the last, so bytes {1,2} with ":" give "01:02:".
            String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexString.append(hex).append(aOpa);
        }
        return hexString.toString();
    }
    /**  
     * 方法描述：dip转为PX 
     * @param i 
     * @return 
     */
    public float convertDip2Pixel(int i) {  
        // The density comes from the application's resources, so this works even when no activity
        // is current.
        Resources resources = com.brineren.application.MyApplication.getInstance().getApplicationContext().getResources();  
        float scale = resources.getDisplayMetrics().density; 
        
        // Adding 0.5 and truncating rounds to the nearest whole pixel: 10 dip at density 1.5 gives
        // 15.5, which truncates to 15 and is returned as 15.0f.
        float dpValue = (int)(i*scale+0.5f); 
        return dpValue;  
    }  
    
	/**
	 * 取得当前版本号
	 */
	private int getCurrVersionCode() {
		// -1 means unknown; it is returned when no activity is current or the package lookup
		// fails. The cast requires the current activity to extend ExActivity.
		int currVerCode = -1;
		ExActivity acti = (ExActivity)getCurrActivity();
		if ( null!=acti ) {
			try {
				currVerCode = acti.getPackageManager().getPackageInfo(acti.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("UiCommon", "getCurrVersionCode() NameNotFoundException");
			}
		}
		return currVerCode;
	}
	/**
	 * 获取app版本号(string)
	 */
	public String getCurrVersionName(){
		String currVerName = "";
		int currVerCode = getCurrVersionCode();
		if (currVerCode > 0) {
			// Splits the integer version code into decimal digits: 123 becomes 1.2.3, and 1023
			// becomes 10.2.3, because everything above the tens digit goes to the major part. The
			// middle and minor parts can only be 0 to 9.
			int currVerMinor = currVerCode % 10;
			int currVerMiddle = (currVerCode / 10) % 10;
			int currVerMajor = currVerCode / 100;
			// Also updates the static VERSION_NAME as a side effect; a code of 0 or -1 leaves it
			// untouched.
			VERSION_NAME = String.format("%1$d.%2$d.%3$d", currVerMajor, currVerMiddle, currVerMinor);
			currVerName = VERSION_NAME;
		}
		return currVerName;
	}
	
	/**
       * 判断是否是新版本
       * @param newVersionNumber
       * @return
       */
      public boolean checkVersionNumber(String newVersionNumber){
      	try {
      		String currentVersionNumber = getCurrVersionName();
      		// Both strings are split on literal dots, and each is read into a three-slot array
      		// with missing parts left at 0. So "1.2" compares as 1.2.0, and any parts past the
      		// third are ignored.
      		String [] currentDigitalVersion = currentVersionNumber.split("\\.");
      		String [] newDigitalVersion = newVersionNumber.split("\\.");
      		int [] new_Versions=new int[3];
      		if(newDigitalVersion.length >= new_Versions.length)
      		{
      			
      			for(int i=0;i<new_Versions.length;i++)
      			{
      				new_Versions[i]=Integer.valueOf(newDigitalVersion[i]);
      			}
      		}
      		else
      		{
      			for(int i=0;i<newDigitalVersion.length;i++)
      			{
      				new_Versions[i]=Integer.valueOf(newDigitalVersion[i]);
      			}
      		}
      		int [] curr_Versions=new int[3];
      		if(currentDigitalVersion.length >= curr_Versions.length)
      		{
      			
      			for(int i=0;i<curr_Versions.length;i++)
      			{
      				curr_Versions[i]=Integer.valueOf(currentDigitalVersion[i]);
      			}
      		}
      		else
      		{
      			for(int i=0;i<currentDigitalVersion.length;i++)
      			{
      				curr_Versions[i]=Integer.valueOf(currentDigitalVersion[i]);
      			}
      		}
      		// Compares major, then middle, then minor, returning at the first difference. New
      		// 1.3.0 against current 1.2.9 returns true at the middle part. Equal versions fall
      		// through to false.
      		for (int i = 0; i < 3; i++) {
      			if (new_Versions[i] > curr_Versions[i]) {
      			return true;     		
              } else if (new_Versions[i] < curr_Versions[i]) {
              	return false;
              }
              }
      	} catch (Exception e) {
      		e.printStackTrace();
      	}
      	return false;
      }
	/**
    * 取得当前程序版本号
    * @return 当前程序版本号
    */
	public String getCurr_VersionName() {
		// Unlike getCurrVersionName, this reads versionName from the package info directly;
		// "1.0.0" is kept only when the package lookup fails. It needs a live ExActivity in front,
		// or acti.getPackageManager() throws.
		ExActivity acti = (ExActivity)getCurrActivity();
		PackageManager pm = acti.getPackageManager();
		String version = "1.0.0";
		try {
			PackageInfo pi = pm.getPackageInfo(acti.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
		return version;
	}

	public String getResStr(int aResourceId, Object ... aMsgArgs) {
		Activity activity = getCurrActivity();
		// Returns null when no activity is current. Otherwise the resource text is used as a
		// format pattern, so a literal % in that resource must be escaped.
		return activity == null ? null : String.format(getCurrActivity().getBaseContext().getString(aResourceId),  aMsgArgs);		
	}
	
	/**
	 * 格式化返回浮点数保留小数点后两位
	 * @param f
	 * @return float
	 */
	public float floatFormat(float f) {
		// Rounds by going through text: 3.14159f formats as "3.14" and parses back to the float
		// nearest 3.14. The result is therefore close to, not exactly, two decimals in binary.
		DecimalFormat decf = new DecimalFormat("0.00");
		return Float.parseFloat( decf.format(f) );
	}
	
	/**
	 * 显示提示信息到画面上
	 * @param aFormatMsg
	 */
	public void showTip(String aFormatMsg, Object ... aMsgArgs) {
		// aFormatMsg is always treated as a format pattern, even when no arguments are passed, so
		// a literal % in a plain message must be written as %%.
		String outString = String.format(aFormatMsg, aMsgArgs);
		// 1 and 0 are the values of Toast.LENGTH_LONG and Toast.LENGTH_SHORT. A 12-character
		// message stays on screen longer; a 10-character one shows briefly.
		int i = (outString.length()>10) ? 1 : 0;
	
		//toast提示信息：超过10个字符时长时间显示
		Toast toast = Toast.makeText(com.brineren.application.MyApplication.getInstance().getApplicationContext(), outString, i);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
	}
	public void showUpdateTip(boolean isForce, final String memo){
		 ExActivity 	context = (ExActivity)getCurrActivity();
		// Forced update: the dialog cannot be cancelled. The update button posts message 4661 to
		// the current ExActivity's iHandler, and the other button ends the app through
		// finishAppNow.
		if(isForce){
			 new AlertDialog.Builder(getCurrActivity())  
			 	.setCancelable(false)
	            .setTitle("更新")  
	            .setMessage(memo) 
	            .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int which) {  
	                	Message msg = new Message();
	        			msg.what = 4661;
	            		((ExActivity)getCurrActivity()).iHandler.sendMessage(msg);
	                	
	                }
	            }).setNegativeButton(context.getResources().getString(R.string.exit), 
			        new DialogInterface.OnClickListener() {
			            @Override
			            public void onClick(DialogInterface arg0, int arg1) {
			                finishAppNow();
			            }
            })
            .show();
		}else{
			 // Optional update: the update button posts the same message, and the later button
			 // posts 4663 before dismissing. getCurrActivity is read again inside each click, so
			 // the message goes to whichever ExActivity is current when the button is pressed.
			 new AlertDialog.Builder(getCurrActivity())  
			    .setTitle("更新")  
			    .setMessage(memo) 
			    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {  
			        public void onClick(DialogInterface dialog, int which) {  
			        	Message msg = new Message();
	        			msg.what = 4661;
	            		((ExActivity)getCurrActivity()).iHandler.sendMessage(msg);
			        	
			        }
			    }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			    	
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	Message msg = new Message();
	        			msg.what = 4663;
	            		((ExActivity)getCurrActivity()).iHandler.sendMessage(msg);
                    	dialog.dismiss();
                    }
                }).show();
		}
		
    }
	/**
	 * 删除头像文件
	 * @param uri
	 * @param b 文件不存在时是否提示
	 */
	public void delHeadFile(String uri, boolean b) {
		// Deletes the file if it exists; when it is absent and b is true, a tip asks the user to
		// choose an image file. A failed delete is not reported.
		File f = new File(uri);
		if (f.exists()) {
			f.delete();
		} else if (b) {
			showTip("请选择图片文件！" );
		}

	}
	
	/**
	 * 清理SD卡路上所有缓存图片
	 */
	public void deletAllImgFiles() {
		 File file;
		try {
			// Hard-coded to the same root as DEFAULT_DATA_BASEPATH. It deletes the entries one
			// level inside each child directory and then the child itself, without descending
			// further. Any exception ends the sweep without notice.
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/com.brineren");
			if (file.exists() && file.isDirectory()) {
				File[] arrayFiles = file.listFiles();
				for (File f : arrayFiles) {
					File[] arrayImgFile = f.listFiles();
					for (File Imgfile : arrayImgFile) {
						Imgfile.delete();
					}
					f.delete();
				}
			}
		} catch (Exception e) {
		}
		
	}
	/**
	 * @param attachTime为附带的时间  outtime:存储的过期时间
	 * */
	public long TimeOfTwoDate(String attachTime,int outtime) {
		  // Returns the seconds of validity left: outtime minus the seconds elapsed since
		  // attachTime. With attachTime ten minutes ago and outtime 3600, the result is 3600 - 600
		  // = 3000, and a negative value means expired. An unparseable attachTime reads as 0 ms,
		  // which gives a large negative result.
		  long newTime = Time2Long(getNowTime());
		  return outtime-(newTime- Time2Long(attachTime))/1000;
	 }

	public String getNowTime() {
		 // Current local time in yyyy-MM-dd HH:mm:ss, the same pattern Time2Long parses, so the
		 // two can be combined as TimeOfTwoDate does.
		 SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
		  Date curDate    =   new Date(System.currentTimeMillis());
		  String str = sDateFormat.format(curDate);   
		  return str;
	}
	
	public String getNowTime(String df) {
		 // df must be a valid SimpleDateFormat pattern, or the constructor throws
		 // IllegalArgumentException.
		 SimpleDateFormat sDateFormat    =   new SimpleDateFormat(df);     
		  Date curDate    =   new Date(System.currentTimeMillis());
		  String str = sDateFormat.format(curDate);   
		  return str;
	}
	
	public String getWeekday(){
		 // Returns only the last character of the default locale's short weekday name; in English,
		 // "Mon" gives "n".
		 SimpleDateFormat sDateFormat    =   new SimpleDateFormat("E");     
		 Date curDate    =   new Date(System.currentTimeMillis());
		 String str = sDateFormat.format(curDate);
		 return str.substring(str.length()-1, str.length());
		
	}

	/**
    * 是否是订票时间（9:00到20:30之间）
    * @return
    */
    public boolean isBook() {
		 // Both bounds are seconds since midnight: 73800 for 20:30 and 32400 for 09:00. The
		 // comparison is strict, so exactly 09:00:00 and 20:30:00 fall outside.
		 long timeSmore = 20*60*60+30*60; //20:30
		 long timeSome  = 9*60*60; //9
		 SimpleDateFormat sDateFormat    =   new SimpleDateFormat("HH:mm:ss");     
		  Date curDate    =   new Date(System.currentTimeMillis());
		  String str = sDateFormat.format(curDate);   
		  String[] strs = str.split(":");
		  // The HH:mm:ss pattern guarantees three numeric parts, so the split always yields hours,
		  // minutes and seconds. For example, 09:00:01 gives 32401.
		  long currentTime = Integer.valueOf(strs[0])*60*60+Integer.valueOf(strs[1])*60+Integer.valueOf(strs[2]);
		  return currentTime>timeSome && currentTime<timeSmore;
   }
	/**
     * 是否是提示时间（22:00到24:00之间）
     * @return
     */
     public boolean isTip() {
    	 // Here the lower bound is 22:00 (79200 s) and the upper bound is 86400 s, which no clock
    	 // time reaches. The method is therefore true for any time after 22:00:00 up to 23:59:59.
    	 long timeSmore = 22*60*60; //22
   		 long timeSome  = 24*60*60; //24
   		 SimpleDateFormat sDateFormat    =   new SimpleDateFormat("HH:mm:ss");     
   		  Date curDate    =   new Date(System.currentTimeMillis());
   		  String str = sDateFormat.format(curDate);   
   		  String[] strs = str.split(":");
   		  long currentTime = Integer.valueOf(strs[0])*60*60+Integer.valueOf(strs[1])*60+Integer.valueOf(strs[2]);
   		  return currentTime>timeSmore && currentTime<timeSome;
		}
     public String getSuijiStr() {
    	 Random r = new Random();
    	 // Starts from the current millisecond count and appends random decimal digits until the
    	 // string is at least 20 characters long, so a 13-digit timestamp gets 7 digits. At least
    	 // one digit is always appended, because the length test comes after the append.
    	 String str20 = String.valueOf(System.currentTimeMillis());
    	 for (int i = 0; i < 20; i++) {
    		 str20 = str20 +	r.nextInt(10);
    		 if (str20.length()>=20) {
				break;
			}
		}
    	 return str20;
     }
	
	/**
	 * 将字符串转为时间戳
	 * 
	 * @param attachTime
	 * @return
	 */
	public long Time2Long(String attachTime) {  
	        // Returns 0 when attachTime does not match yyyy-MM-dd HH:mm:ss, and callers cannot
	        // tell that apart from the epoch. Only ParseException is caught, so a null argument
	        // still throws.
	        long  l=0;
		try {
			SimpleDateFormat sdr = new SimpleDateFormat(  
					"yyyy-MM-dd HH:mm:ss");  
			Date d;  
				d = sdr.parse(attachTime);
	        l = d.getTime();  
	        
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	} 
	
	public String formatGet(String time) {
		SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String str = "";
		try {
			// Parsing and then formatting normalises the input to the full pattern: single-digit
			// fields gain a leading zero. parse reads only a matching prefix, so trailing text is
			// dropped. On a parse failure, the input is returned unchanged.
			str = sDateFormat.format(sDateFormat.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}   
		return str;
	}
	
	public String formatGet2(String time) {
		SimpleDateFormat sDateFormat    =   new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String str = "";
		try {
			// The same round trip at minute precision. A full yyyy-MM-dd HH:mm:ss input parses as
			// far as the minutes, and the seconds are discarded.
			str = sDateFormat.format(sDateFormat.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}   
		return str;
	}
	
	public int Time2Beyang(String bTime,String endTime) {
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date1;
		// Result codes: 0 when both dates fall in the same month and year and endTime is not
		// before bTime; 2 for the same month with endTime earlier; 1 when the month or year
		// differs. A parse failure also returns 0.
		int flag = 0;
		try {
			date1 = myFormatter.parse(bTime);
	        Date date2 = myFormatter.parse(endTime);
	        // getMonth and getYear use the default time zone, as parse does, so the same-month
	        // test follows local time.
	        if (date1.getMonth() == date2.getMonth() && date1.getYear() == date2.getYear()) {
	        	if (date2.getTime() < date1.getTime()) {
					flag = 2;
				}else {
					flag = 0;
				}
			}else{
				flag = 1;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
        return flag;
	}
	
	public void bindClickBottom() {
		// Requires the current activity to be an ExActivity whose layout has a BottomBarView with
		// these tab ids. If a view is missing, attaching its listener throws NullPointerException.
		final ExActivity 	currActivity = (ExActivity)getCurrActivity();
		BottomBarView bottomBarView = (BottomBarView)currActivity.findViewById(R.id.bottomBarView);
        ImageView view  = (ImageView) bottomBarView.findViewById(R.id.btnTab1);
        ImageView view1 = (ImageView) bottomBarView.findViewById(R.id.btnTab2);
        ImageView view2 = (ImageView) bottomBarView.findViewById(R.id.btnTab3);
        ImageView view3 = (ImageView) bottomBarView.findViewById(R.id.btnTab4);
        ImageView view4 = (ImageView) bottomBarView.findViewById(R.id.btnTab5);
        final TextView tvTab1 = (TextView) bottomBarView.findViewById(R.id.tvTab1);
        final TextView tvTab2 = (TextView) bottomBarView.findViewById(R.id.tvTab2);
        final TextView tvTab3 = (TextView) bottomBarView.findViewById(R.id.tvTab3);
        final TextView tvTab4 = (TextView) bottomBarView.findViewById(R.id.tvTab4);
        final TextView tvTab5 = (TextView) bottomBarView.findViewById(R.id.tvTab5);
        LinearLayout rel_btnTab1 = (LinearLayout) bottomBarView.findViewById(R.id.rel_btnTab1);
        LinearLayout rel_btnTab2 = (LinearLayout) bottomBarView.findViewById(R.id.rel_btnTab2);
        LinearLayout rel_btnTab3 = (LinearLayout) bottomBarView.findViewById(R.id.rel_btnTab3);
        LinearLayout rel_btnTab4 = (LinearLayout) bottomBarView.findViewById(R.id.rel_btnTab4);
        LinearLayout rel_btnTab5 = (LinearLayout) bottomBarView.findViewById(R.id.rel_btnTab5);
        
        // The touch listeners only restyle the tab label: highlighted on press, normal on release
        // or cancel. Returning false leaves the event to the view, so the click listeners below
        // still fire.
        rel_btnTab1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					tvTab1.setTextAppearance(currActivity, R.style.TextAppear_Theme_Size10_h);
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
                   tvTab1.setTextAppearance(currActivity, R.style.TextAppear_Theme_Size10_68d8b0);
                 }
				return false;
			}
		});
      rel_btnTab2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					tvTab2.setTextAppearance(currActivity, R.style.TextAppear_Theme_Size10_h);
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
                   tvTab2.setTextAppearance(currActivity, R.style.TextAppear_Theme_Size10_68d8b0);
                 }
				return false;
			}
		});

    rel_btnTab3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					tvTab3.setTextAppearance(currActivity, R.style.TextAppear_Theme_Size10_h);
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
                 tvTab3.setTextAppearance(currActivity, R.style.TextAppear_Theme_Size10_68d8b0);
                 }
				return false;
			}
		});
    
    rel_btnTab4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					tvTab4.setTextAppearance(currActivity, R.style.TextAppear_Theme_Size10_h);
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    tvTab4.setTextAppearance(currActivity, R.style.TextAppear_Theme_Size10_68d8b0);
                 }
				return false;
			}
		});
    
    rel_btnTab5.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					tvTab5.setTextAppearance(currActivity, R.style.TextAppear_Theme_Size10_h);
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
                 tvTab5.setTextAppearance(currActivity, R.style.TextAppear_Theme_Size10_68d8b0);
                 }
				return false;
			}
		});
    
    // Each tab first checks that the shared user has both a terminal id and a terminal mac;
    // without them it opens the device-choice screen. Every target goes through showActivity, so
    // the login gate there still applies.
    rel_btnTab1.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
	        if (INSTANCE.getiUser().getTerm_id() == null || INSTANCE.getiUser().getTerm_id().length() == 0 
	        		|| INSTANCE.getiUser().getTerm_mac() == null || INSTANCE.getiUser().getTerm_mac().length() == 0) {
	        	showActivity(UiCommon.ACTIVITY_IDX_DEVCHOICE,null);
			}else {
				showActivity(UiCommon.ACTIVITY_IDX_ACCOUNT,null);
			}
		}
	});
    rel_btnTab2.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
	        if (INSTANCE.getiUser().getTerm_id() == null || INSTANCE.getiUser().getTerm_id().length() == 0 
	        		|| INSTANCE.getiUser().getTerm_mac() == null || INSTANCE.getiUser().getTerm_mac().length() == 0) {
	        	showActivity(UiCommon.ACTIVITY_IDX_DEVCHOICE,null);
			}else {
			    // The account-find screen receives goAct 11, the value of
			    // ACTIVITY_IDX_JIAOYICHAXUN, and a fixed title in its extras.
			    Bundle b = new Bundle();
				b.putInt("goAct", 11);
				b.putString("title", "交易查询");
				showActivity(UiCommon.ACTIVITY_IDX_ACCOUNT_FIND,b);
			}
		}
	});
    rel_btnTab3.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
			// Logs the user state before branching on it; this line dereferences iUser directly
			// rather than through INSTANCE.
			Log.e("iUser.getState()", iUser.getState()+"");
			if (INSTANCE.getiUser().getTerm_id() == null || INSTANCE.getiUser().getTerm_id().length() == 0 
            		|| INSTANCE.getiUser().getTerm_mac() == null || INSTANCE.getiUser().getTerm_mac().length() == 0) {
				showActivity(UiCommon.ACTIVITY_IDX_DEVCHOICE,null);
				
			} else {
				// A state of 1 or 2 leads to the real-name screen; any other state opens the
				// service screen.
				if ((iUser.getState()==1 || iUser.getState() == 2)) {
					showActivity(UiCommon.ACTIVITY_IDX_SHIMINGRENZHENG,null);
				} else {
					showActivity(UiCommon.ACTIVITY_IDX_SERVICESHOW,null);
				}
			}
		}
	});
    rel_btnTab4.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
	        if (INSTANCE.getiUser().getTerm_id() == null || INSTANCE.getiUser().getTerm_id().length() == 0 
	        		|| INSTANCE.getiUser().getTerm_mac() == null || INSTANCE.getiUser().getTerm_mac().length() == 0) {
	        	showActivity(UiCommon.ACTIVITY_IDX_DEVCHOICE,null);
			}else {
				// The user counts as logged in when a name exists and memberId is non-zero. In
				// that case a non-empty card number selects the bound-card screen, and otherwise
				// the bind-card screen; a user who fails the check is sent to login.
				if (INSTANCE.getiUser() != null && INSTANCE.getiUser().getName() != null && INSTANCE.getiUser().getMemberId() != 0L) {
					if (iUser.getCard() != null && iUser.getCard().getCardNumber() != null && iUser.getCard().getCardNumber().length() > 0) {
						showActivity(UiCommon.ACTIVITY_IDX_CARDOFBOUND,null);
					} else {
						showActivity(UiCommon.ACTIVITY_IDX_CARDMANAGE2,null);
					}
				} else {
					showActivity(UiCommon.ACTIVITY_IDX_LOGINUSER,null);
				}
			}
		}
	});
    rel_btnTab5.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg = new Message();
	        if (INSTANCE.getiUser().getTerm_id() == null || INSTANCE.getiUser().getTerm_id().length() == 0 
	        		|| INSTANCE.getiUser().getTerm_mac() == null || INSTANCE.getiUser().getTerm_mac().length() == 0) {
	        	showActivity(UiCommon.ACTIVITY_IDX_DEVCHOICE,null);
			}else {
				// The fifth tab has no state branch; once the device check passes, it always opens
				// the collection screen.
				showActivity(UiCommon.ACTIVITY_IDX_SHOUKUANG,null);
			}
		}
	});
    
	}
	/**
	 * Decodes the file at the given path and returns null when the file is missing or
	 * BitmapFactory cannot decode it.
	 */
	public Bitmap pic(String url){
	    Bitmap bitmap = null;
	    File file = new File(url);
	    FileInputStream fis = null;
	    try {
	        fis = new FileInputStream(file);
	        bitmap = BitmapFactory.decodeStream(fis);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } finally {
	        if (fis != null) {
	            try {
	                fis.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return bitmap;
	}
	/**
	 * Rounds the raw factor up. Up to 8 it goes to the next power of two (3 becomes 4, 5 becomes
	 * 8); above 8 it goes to the next multiple of 8 (10 becomes 16).
	 */
	public int computeSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }
	private int computeInitialSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        // Reads outWidth and outHeight, so options must already hold the image bounds; -1 disables
        // either limit.
        double w = options.outWidth;
        double h = options.outHeight;

        // lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels:
        // 1000x800 with a cap of 200000 gives ceil(sqrt(4)) = 2. upperBound is the largest factor
        // that keeps the shorter scaled side at least minSideLength: a side limit of 300 gives
        // min(3, 2) = 2.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
                .sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
                .floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the two limits conflict, the pixel cap wins. Otherwise the side limit decides when
        // it is given, and the pixel cap decides when it is the only limit.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
	
	public void bindSideBar(final int typeAct) {
		// Requires the current activity to be an ExActivity whose layout contains the side-bar
		// ids. The header views are stored on the activity's sLogo, sName and sTel fields so the
		// activity can fill them.
		final ExActivity 	currActivity = (ExActivity)getCurrActivity();
		currActivity.sLogo = (ImageView)currActivity.findViewById(R.id.sLogo);
		currActivity.sName = (TextView)currActivity.findViewById(R.id.sName);
		currActivity.sTel = (TextView)currActivity.findViewById(R.id.sTel);
		final LinearLayout sZHGL = (LinearLayout)currActivity.findViewById(R.id.sZHGL);
        final LinearLayout sJYCX = (LinearLayout)currActivity.findViewById(R.id.sJYCX);
        final LinearLayout sSMRZ = (LinearLayout)currActivity.findViewById(R.id.sSMRZ);
        final LinearLayout sSBGL = (LinearLayout)currActivity.findViewById(R.id.sSBGL);
        final LinearLayout btnGoOut = (LinearLayout)currActivity.findViewById(R.id.btnGoOut);
        final LinearLayout lin_tel = (LinearLayout)currActivity.findViewById(R.id.lin_tel);
        final LinearLayout lin_tel2 = (LinearLayout)currActivity.findViewById(R.id.lin_tel2);
        final LinearLayout btnAbout = (LinearLayout)currActivity.findViewById(R.id.btnAbout);
        
        final ImageView ivB1 = (ImageView) currActivity.findViewById(R.id.ivB1);
        final ImageView ivB2 = (ImageView) currActivity.findViewById(R.id.ivB2);
        final ImageView ivB3 = (ImageView) currActivity.findViewById(R.id.ivB3);
        final ImageView ivB4 = (ImageView) currActivity.findViewById(R.id.ivB4);
        final ImageView ivB5 = (ImageView) currActivity.findViewById(R.id.ivB5);
        final ImageView ivB6 = (ImageView) currActivity.findViewById(R.id.ivB6);
        final ImageView ivB6_2 = (ImageView) currActivity.findViewById(R.id.ivB6_2);
        final TextView tvB1 = (TextView) currActivity.findViewById(R.id.tvB1);
        final TextView tvB2 = (TextView) currActivity.findViewById(R.id.tvB2);
        final TextView tvB3 = (TextView) currActivity.findViewById(R.id.tvB3);
        final TextView tvB4 = (TextView) currActivity.findViewById(R.id.tvB4);
        final TextView tvB5 = (TextView) currActivity.findViewById(R.id.tvB5);
        final TextView tvB6 = (TextView) currActivity.findViewById(R.id.tvB6);
        
        final TextView tv_phone = (TextView) currActivity.findViewById(R.id.tv_phone);
        final TextView tv_phone2 = (TextView) currActivity.findViewById(R.id.tv_phone2);
        
        String tel = currActivity.getResources().getString(R.string.demand_tel);
        // A comma in demand_tel means two numbers: the second row is made visible, and each row
        // shows one part. The click handler on lin_tel2 splits on the same comma.
        if (tel.contains(",")){
        	lin_tel2.setVisibility(View.VISIBLE);
        	tv_phone.setText(tel.split(",")[0]);
        	tv_phone2.setText(tel.split(",")[1]);
        }
        if (versionState != 0) {
        	ivB6_2.setVisibility(View.VISIBLE);
        } else {
        	ivB6_2.setVisibility(View.GONE);
        }
        // The touch listeners swap the icon and text colour between pressed and normal, and return
        // false so the click listeners below still run.
        lin_tel.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					 tv_phone.setTextColor(currActivity.getResources().getColor(R.color.c_i));
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
					 tv_phone.setTextColor(currActivity.getResources().getColor(R.color.se_088dee));
                 }
				return false;
			}
		});
        lin_tel2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					 tv_phone2.setTextColor(currActivity.getResources().getColor(R.color.c_i));
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
					 tv_phone2.setTextColor(currActivity.getResources().getColor(R.color.se_088dee));
                 }
				return false;
			}
		});
        
        sZHGL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					ivB1.setImageResource(R.drawable.home_icon_11);
					tvB1.setTextColor(currActivity.getResources().getColor(R.color.c_ffffff));
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
					 ivB1.setImageResource(R.drawable.home_icon_12);
					 tvB1.setTextColor(currActivity.getResources().getColor(R.color.se_088dee));
                 }
				return false;
			}
		});
        sJYCX.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					ivB2.setImageResource(R.drawable.home_icon_21);
					tvB2.setTextColor(currActivity.getResources().getColor(R.color.c_ffffff));
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
					 ivB2.setImageResource(R.drawable.home_icon_22);
					 tvB2.setTextColor(currActivity.getResources().getColor(R.color.se_088dee));
                 }
				return false;
			}
		});
        sSMRZ.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					ivB3.setImageResource(R.drawable.home_icon_31);
					tvB3.setTextColor(currActivity.getResources().getColor(R.color.c_ffffff));
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
					 ivB3.setImageResource(R.drawable.home_icon_32);
					 tvB3.setTextColor(currActivity.getResources().getColor(R.color.se_088dee));
                 }
				return false;
			}
		});
        sSBGL.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					ivB4.setImageResource(R.drawable.home_icon_41);
					tvB4.setTextColor(currActivity.getResources().getColor(R.color.c_ffffff));
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
					 ivB4.setImageResource(R.drawable.home_icon_42);
					 tvB4.setTextColor(currActivity.getResources().getColor(R.color.se_088dee));
                 }
				return false;
			}
		});
        btnGoOut.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					ivB5.setImageResource(R.drawable.home_icon_51);
					tvB5.setTextColor(currActivity.getResources().getColor(R.color.c_ffffff));
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
					 ivB5.setImageResource(R.drawable.home_icon_52);
					 tvB5.setTextColor(currActivity.getResources().getColor(R.color.se_088dee));
                 }
				return false;
			}
		});
        btnAbout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 if (event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_UP) {
					ivB6.setImageResource(R.drawable.home_icon_61);
					tvB6.setTextColor(currActivity.getResources().getColor(R.color.c_ffffff));
				 } else if (event.getAction()==MotionEvent.ACTION_DOWN) {
					 ivB6.setImageResource(R.drawable.home_icon_62);
					 tvB6.setTextColor(currActivity.getResources().getColor(R.color.se_088dee));
                 }
				return false;
			}
		});
        
        // Side-bar items do not start screens themselves. Each posts message 4658 to the current
        // ExActivity's iHandler with the target index in arg1. The same terminal id and mac check
        // sends users without a device to device choice.
        sZHGL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = new Message();
				if (INSTANCE.getiUser().getTerm_id() == null || INSTANCE.getiUser().getTerm_id().length() == 0 
                		|| INSTANCE.getiUser().getTerm_mac() == null || INSTANCE.getiUser().getTerm_mac().length() == 0) {
					m.arg1 = UiCommon.ACTIVITY_IDX_DEVCHOICE;
				} else {
	            	m.arg1 = UiCommon.ACTIVITY_IDX_ACCOUNT;
				}
                m.what = 4658;
        		((ExActivity)getCurrActivity()).iHandler.sendMessage(m);
			}
		});
        sJYCX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = new Message();
				if (INSTANCE.getiUser().getTerm_id() == null || INSTANCE.getiUser().getTerm_id().length() == 0 
                		|| INSTANCE.getiUser().getTerm_mac() == null || INSTANCE.getiUser().getTerm_mac().length() == 0) {
					m.arg1 = UiCommon.ACTIVITY_IDX_DEVCHOICE;
				} else {
					// 35 is the value of ACTIVITY_IDX_ACCOUNT_FIND.
					m.arg1 = 35;
				}
                m.what = 4658;
        		((ExActivity)getCurrActivity()).iHandler.sendMessage(m);
			}
		});
        sSMRZ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = new Message();
				if (INSTANCE.getiUser().getTerm_id() == null || INSTANCE.getiUser().getTerm_id().length() == 0 
						|| INSTANCE.getiUser().getTerm_mac() == null || INSTANCE.getiUser().getTerm_mac().length() == 0
						) {
					m.arg1 = UiCommon.ACTIVITY_IDX_DEVCHOICE;
				} else {
					// The same state rule as the bottom bar's third tab, except that other states
					// go to the real-name tip screen instead of the service screen.
					if ((iUser.getState()==1 || iUser.getState() == 2)) {
						m.arg1 = UiCommon.ACTIVITY_IDX_SHIMINGRENZHENG;
					} else {
						m.arg1 = UiCommon.ACTIVITY_IDX_SMRZ_TIP;
					}
				}
                m.what = 4658;
        		((ExActivity)getCurrActivity()).iHandler.sendMessage(m);
			}
		});
        sSBGL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = new Message();
				if (INSTANCE.getiUser().getTerm_id() == null || INSTANCE.getiUser().getTerm_id().length() == 0 
						|| INSTANCE.getiUser().getTerm_mac() == null || INSTANCE.getiUser().getTerm_mac().length() == 0) {
					m.arg1 = UiCommon.ACTIVITY_IDX_DEVCHOICE;
				} else {
					// A non-empty card number selects the bound-card screen; otherwise the target
					// is the bind-card screen. Unlike the bottom bar's fourth tab, there is no
					// name or memberId check.
					if (iUser.getCard() != null && iUser.getCard().getCardNumber() != null && iUser.getCard().getCardNumber().length() > 0) {
						m.arg1 = UiCommon.ACTIVITY_IDX_CARDOFBOUND;
					} else {
						m.arg1 = UiCommon.ACTIVITY_IDX_CARDMANAGE2;
					}
				}
                m.what = 4658;
        		((ExActivity)getCurrActivity()).iHandler.sendMessage(m);
			}
		});
        btnGoOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout is offered only when the token is non-empty; otherwise a tip says the
				// user is not logged in.
				if (iUser.getToken() != null && iUser.getToken().length() != 0) {
					logoutDialog();
				} else {
					showTip("您还未登录");
				}
			}
		});
        lin_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hyphens are stripped before the tel: URI is built. ACTION_DIAL opens the dialer
				// with the number filled in but does not place the call, and when the resource
				// holds two numbers the first is used.
				String tel = currActivity.getResources().getString(R.string.demand_tel);
				String moblie;
				if (tel.contains(",")){
					moblie = tel.split(",")[0].replaceAll("-", "");
			    } else {
			    	moblie = tel.replaceAll("-", "");
			    }
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+moblie));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        currActivity.startActivity(intent);
		        
			}
		});
        lin_tel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tel = currActivity.getResources().getString(R.string.demand_tel);
				// Takes the second comma part; this row is made visible above only when the
				// resource contains a comma.
				String moblie = tel.split(",")[1].replaceAll("-", "");
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+moblie));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        currActivity.startActivity(intent);
		        
			}
		});
        
        btnAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message m = new Message();
				// The about item has no device check and always targets the about screen.
				m.arg1 = UiCommon.ACTIVITY_IDX_ABOUT;
                m.what = 4658;
        		((ExActivity)getCurrActivity()).iHandler.sendMessage(m);
			}
		});
        
	}
	
	private void logoutDialog(){
		// The positive button carries the cancel label and only dismisses. The negative button
		// confirms: it dismisses and starts the logoutUser task on the current activity.
		new AlertDialog.Builder(getCurrActivity())  
            .setMessage("您确认要注销吗？")
            .setPositiveButton("取消", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}})
            .setNegativeButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					new logoutUser(
							getCurrActivity(),
							R.string.loading,
							R.string.load_fail).execute();
				}})
            .show();
	}
	
	/**
	 * A background logout call wrapped in LoadingDialog; the loading and failure strings are
	 * passed to that base class.
	 */
	private class logoutUser extends LoadingDialog<Void, General> {
        public logoutUser(Activity activity, int loadingMsg, int failMsg) {
            super(activity, loadingMsg, failMsg);
        }
        @Override
        public General doInBackground(Void... arg0) {
            General ret = null;
            Get2Api server = new Get2ApiImpl();
            try {
                // JSONException and WSError are printed and leave ret null, which
                // doStuffWithResult reports as a load failure.
                ret = server.Logont();
            }
            catch (JSONException e) {
                e.printStackTrace();
            } catch (WSError e) {
				e.printStackTrace();
			}
            return ret;
        }
        @Override
        public void doStuffWithResult(General ret) {
            // A null result or code -1 shows load_fail. Code 0 clears the session, 29 opens the
            // login screen, and any other code shows the server's msg.
            if ( null!=ret && (-1!=ret.code) ) {
                if (0==ret.code) {
                	// Only name, uid, sex, token, time, expiry and card are reset. memberId, state
                	// and the terminal fields stay on the shared user object.
                	iUser.setName("");
    		    	iUser.setUid("");
    		    	iUser.setSex(0);
    		    	iUser.setToken("");
    		    	iUser.setTime(0L);
    		    	iUser.setExpires_in(0L);
    		    	iUser.setCard(null);
    		    	// The cleared user is stored through DatabaseImpl.addUser, and message 4657 is
    		    	// then posted to the current ExActivity's handler.
    		    	DatabaseImpl database = new DatabaseImpl(getCurrActivity());
    	    		database.addUser(iUser);
                	Message m = new Message();
                    m.what = 4657;
            		((ExActivity)getCurrActivity()).iHandler.sendMessage(m);
                }
                else if  (29==ret.code) {//重复登陆
			        UiCommon.INSTANCE.showActivity(ACTIVITY_IDX_LOGINUSER, null);
                }
                else {
                    UiCommon.INSTANCE.showTip(ret.msg);
                }
            }
            else {
                UiCommon.INSTANCE.showTip(getCurrActivity().getString(R.string.load_fail));
            }
        }
	}
	
	/**
	 * 经纬度保留6位小数点
	 * @param location
	 * @return Location
	 */
	public Location locationFormat(Location location) {
		// Returns null when location is null or either coordinate is exactly 0. Otherwise the
		// given object is rounded in place to 6 decimals (121.4737012 becomes 121.473701), and the
		// same instance is returned.
		if (location != null 
				&& location.getLatitude()!=0
				&& location.getLongitude()!=0) {
			DecimalFormat decf = new DecimalFormat("0.000000");
			location.setLatitude( Double.parseDouble( decf.format(location.getLatitude()) ) );
			location.setLongitude( Double.parseDouble( decf.format(location.getLongitude()) ) );
		} else {
			location = null;
		}
		return location;
	}
	
	public String code_to_city(String code) {
		String cityname = "";
		// A linear search for the first city whose code equals code. It returns an empty name when
		// nothing matches or the list is unset; code must be non-null.
		if (allCitys != null) {
			for (int i = 0; i < allCitys.size(); i++) {
				if (code.equals(allCitys.get(i).get_code())) {
					cityname = allCitys.get(i).getCity();
					break;
				}
			}
		}
		return cityname;
	}
	public String charToCangweiName(String charName) {
		String cangweiName;
		// Only the first character counts: C, Y, F and B each have a label, and any other letter
		// falls back to the same label as B. An empty string throws
		// StringIndexOutOfBoundsException.
		switch (charName.charAt(0)) {
		case 'C':
			cangweiName = "公务舱";
			break;
		case 'Y':
			cangweiName = "全价舱";
			break;
		case 'F':
			cangweiName = "头等舱";
			break;
		case 'B':
			cangweiName = "经济舱";
			break;

		default:
			cangweiName = "经济舱";
			break;
		}
		return cangweiName;
	}
	public LyjDB createOrOpen(SharedPreferencesUtils shUtils) {
		  //加载数据库
		  File db = new File(DEFAULT_DATA_DB);
		  // A preference value of 3 forces a refresh: any existing database file is deleted and
		  // replaced with the bundled lyjinfo.db asset. Any other value copies the asset only when
		  // the file is missing. A completed copy sets the preference to 4, so a forced refresh
		  // runs once.
		  if(shUtils.getShareP_lyjinfo() == 3){
            if (db.exists()) {
			  db.delete();
            }
		    InputStream is = null;
		    FileOutputStream fos = null;
			try {
				is = getCurrActivity().getAssets().open("lyjinfo.db");
				fos = new FileOutputStream(db);
			    byte[] buffer = new byte[1024];
			    int len = -1;
			   // Copies in 1 KB chunks, flushing after each write. An IOException skips the
			   // preference update, and the finally block still closes both streams.
			   while((len = is.read(buffer)) != -1) {
			         fos.write(buffer,0,len);
			         fos.flush();
			   }
			   fos.close();
			   is.close();
			   shUtils.setShareP_lyjinfo(4);
			  } catch (IOException e) {
				e.printStackTrace();
			  } finally {
				try {
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			  }
		  }else{
			  if(!db.exists()){
				  InputStream is = null;
				  FileOutputStream fos = null;
					try {
						is = getCurrActivity().getAssets().open("lyjinfo.db");
						fos = new FileOutputStream(db);
					    byte[] buffer = new byte[1024];
					    int len = -1;
					   while((len = is.read(buffer)) != -1) {
					         fos.write(buffer,0,len);
					         fos.flush();
					   }
					   fos.close();
					   is.close();
					   shUtils.setShareP_lyjinfo(4);
					  } catch (IOException e) {
						e.printStackTrace();
					  } finally {
						try {
							if (is != null) {
								is.close();
							}
							if (fos != null) {
								fos.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					  }
			  }
		  }
		  
		  // A helper is returned whether or not the copy succeeded; it is bound to the current
		  // activity and the DEFAULT_DATA_DB path.
		  LyjDB mlyjDBHelper = new LyjDB(getCurrActivity(), DEFAULT_DATA_DB);
		  return mlyjDBHelper;
	}
	/**
	 *  检查当前系统号是否为无卡的系统号
	 * @param mContext
	 * @param currCsNo
	 * @return
	 */
	public boolean isCheckCsNo(Context mContext,String currCsNo) {
		 // When the csno resource is empty, every currCsNo is accepted. Otherwise currCsNo must
		 // equal one comma-separated entry, ignoring case: with "A1,B2", "b2" passes and "C3"
		 // fails.
		 String appCsNo = mContext.getResources().getString(R.string.csno);
 	    if (!"".equalsIgnoreCase(appCsNo)) {
 	    	String[] appCsNoList = appCsNo.split(",");
 	    	for (int i=0; i<appCsNoList.length; i++) {
 	    		if(appCsNoList[i].equalsIgnoreCase(currCsNo)){
 	    			return true;
 	    		}
 	    	}
 	    	return false;
 	    }else {
 	    	return true;
 	    }
	}
	
	/**
     * 从SD卡的图片路径读取签名图片，读取后删除该文件
     * 
     * @param urlStr
     * @return image
     */
	public Bitmap GetSignPic(String urlStr) {
        Bitmap bitmap = null;
        // Uses the same MD5-of-URL file name as downloadPic and reads from the normal image
        // directory.
        if(urlStr == null || urlStr.length() < 8){
            return bitmap;
        }
        String fileName = INSTANCE.toMd5( urlStr.getBytes() );
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bais = null;
        try {
            // A missing file and unmounted storage both show the same storage tip and return null.
            if(!isExternalStorageExist() 
            		|| !UiCommon.INSTANCE.isFileExists(DEFAULT_DATA_IMAGEPATH + File.separator + fileName)) {
                INSTANCE.showTip("检查SD卡是否安装");
                return null;
            }
            //优先判断本地是否有图片文件缓存
            File file = new File(DEFAULT_DATA_IMAGEPATH + File.separator + fileName);
            fis = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(fis);//加载图片
            // The file is deleted right after decoding, so each signature image can be read only
            // once; a second call finds no file.
            INSTANCE.delHeadFile(DEFAULT_DATA_IMAGEPATH + File.separator + fileName,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if(fis!=null){
                    fis.close();
                }
                if(baos!=null){
                    baos.close();
                }
                if(bais!=null){
                    bais.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
	
	public String doAnonymous(String str){
		// For null, empty or one-character input the result is "*". "ab" gives "*b", masking the
		// first character, and "abcd" gives "a*cd", masking the second.
		String ret = "*";
		if(str==null || str.length()==0 || str.length()==1){
			// 空串或单个字符时只返回"*"
		}else if(str.length()==2){
			ret += str.substring(1, str.length());
		}else{
			ret = str.substring(0,1) + ret + str.substring(2, str.length());
		}
		return ret;
	}
	
	public String getTLV2Str(String tlv) {
		
		// Expects "tag:value" with a hex value. The result is the tag, then the value's byte
		// length (half its character count) as upper-case hex, then the value: "AB:1234" gives
		// "AB021234". Input without a colon throws ArrayIndexOutOfBoundsException.
		String[] tlvs = tlv.split(":");
		String tlvStr = tlvs[0] + getLen(tlvs[1].length()) + tlvs[1];
		return tlvStr;
	}
	
	private String getLen(int valueLen){
		// Shifting right by one counts two hex characters per byte. A single hex digit is
		// zero-padded to two, while 256 bytes or more produce three or more digits.
		String ret = Integer.toHexString(valueLen>>1).toUpperCase();
		if(ret.length()==1){
			ret = "0"+ret;
		}
		return ret;
	}
	
	public String convertString(String str){
		// Strings longer than 10 characters keep the first 6 and last 4, with one "*" per hidden
		// character: a 16-digit string becomes 6 digits, 6 stars and 4 digits. Strings of 10
		// characters or fewer are returned unchanged.
		if(str.length() > 10){
			String body = "";
			String head = str.substring(0, 6);
			String end = str.substring(str.length()-4, str.length());
			for(int i=0;i<str.length()-10;i++){
				body = body + "*";
			}
			str = head + body + end;
			return str;
		}
		return str;
	}
	
	public String getHex_workkey() {
		
		// Sixteen draws of 0 to 15 from SecureRandom, each appended as one hex digit, give a
		// 16-character upper-case string.
		SecureRandom random = new SecureRandom();
		String workkey = "";
		for (int i = 0; i < 16; i++) {
			workkey = workkey + Integer.toHexString(random.nextInt(16));
		}
		return workkey.toUpperCase();
	}
}
