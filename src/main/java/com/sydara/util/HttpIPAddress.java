/*
 * Gathers, as string constants, the three server hosts and the request paths the client uses for
 * registration, login, friends, messages, classes, pictures, sayings and payments. Every relative
 * path begins with a slash and the hosts end without one, so a host followed directly by a path
 * gives exactly one separator. STAR_PIC_ADDRESS, SEND_WX_PIC_ADDRESS and FAMOUS_WORDS_SHARE are
 * already full URLs and must be used as they are. Every field is static final and set from a
 * literal, so Java inlines the values into the classes that read them. A changed value therefore
 * only takes effect once those classes are recompiled as well.
 */
package com.sydara.util;

/**
 * 记录所有的HTTP地址
 */
public final class HttpIPAddress {

    /**
     * 服务器地址
     */
    public static final String IP_HOST = "http://mobile.learnsite.example";

    /**
     * Host of the web site, separate from the mobile API host in IP_HOST. FAMOUS_WORDS_SHARE and
     * SEND_WX_PIC_ADDRESS spell out this same host inside their own literals rather than building
     * on this constant. Changing it here would leave those two pointing at the old host, so edit
     * all three together.
     */
    public static final String WEB_IP_HOST = "http://www.learnsite.example";

    /**
     * Host for static resources. STAR_PIC_ADDRESS repeats this host inside its literal, so moving
     * resources to another host means updating that constant as well. DRAW_PIC_ADDRESS shares the
     * /images/headpicbg/ prefix with STAR_PIC_ADDRESS, but STAR_PIC_ADDRESS ends with a slash and
     * DRAW_PIC_ADDRESS does not.
     */
    public static final String PIC_HOST = "http://res.learnsite.example";

    /**
     * 注册
     */
    public static final String REGISTER_ADDRESS = "/mregister/reg.qxa";
    /**
     * 登陆
     */
    public static final String LOGIN_ADDRESS = "/mcenter/login.qx";

    /**
     * QQ登陆
     */
    public static final String LOGIN_QQ_ADDRESS = "/mcenter/qlg.qx";

    /**
     * QQ登陆验证绑定账号是否存在
     */
    public static final String LOGIN_QQ_REQUEST_ADDRESS = "/mcenter/qqlg.qxa";
    /**
     * QQ登陆绑定QQ
     */
    public static final String LOGIN_QQ_BIND_ACCOUNT_ADDRESS = "/mcenter/lead_t-b.qxa";
    /**
     * QQ登陆创建账号
     */
    public static final String LOGIN_QQ_CREATE_ACCOUNT_ADDRESS = "/mcenter/lead_t-c.qxa";

    /**
     * 获取新版本地址
     */
    public static final String UPDATE_VERSION = "/download/android_update.xml";
    // 头像相关
    public static final String GET_PHOTO_ADDRESS = "/uploadfiles/face";

    /**
     * Avatar upload action, under the /mcenter prefix used by the other actions, whereas
     * GET_PHOTO_ADDRESS just above is a folder under /uploadfiles. Most action paths end in .qxa,
     * while a few, such as LOGIN_ADDRESS, LOGOUT and GET_CANON_INFO, end in .qx, so the suffix has
     * to be kept exactly as written.
     */
    public static final String SET_PHOTO_ADDRESS = "/mcenter/rgs_t-stx.qxa";

    /**
     * Folder for class pictures, parallel to GET_PHOTO_ADDRESS for user avatars. It has no
     * trailing slash, unlike GET_DRAW_PIC_ADDR, so code that appends a file name to this value
     * must supply the separator itself.
     */
    public static final String GET_CLASS_PHOTO = "/uploadfiles/class";

    /**
     * Class logo upload action in the cls_t group, alongside GET_ALL_CLASS and the class info,
     * member and title paths further down. The matching picture folder is GET_CLASS_PHOTO.
     */
    public static final String SET_CLASS_LOGO = "/mcenter/cls_t-sctx.qxa";

    /**
     * 获取所有班级
     */
    public static final String GET_ALL_CLASS = "/mcenter/cls_t-mcl.qxa";
    /**
     * 获取好友列表
     */
    public static final String GET_FRIENDS_LIST = "/mcenter/frd_t-vf.qxa";
    /**
     * 获取新的朋友数量
     */
    public static final String GET_FRIENDS_REQUEST_COUNT = "/mcenter/frd_t-qqs.qxa";
    /**
     * 获取新的朋友信息列表
     */
    public static final String GET_FRIENDS_REQUEST_LIST = "/mcenter/frd_t-nf.qxa";
    /**
     * 通过好友请求
     */
    public static final String ADD_FRIEND_REQUEST = "/mcenter/frd_t-ifm.qxa";
    /**
     * 忽略好友请求
     */
    public static final String IGNORE_FRIEND = "/mcenter/frd_t-imi.qxa";
    /**
     * 拒绝好友请求
     */
    public static final String REFUSE_FRIEND = "/mcenter/frd_t-imr.qxa";
    /**
     * 拒绝永久好友
     */
    public static final String REFUSE_FOREVER_FRIEND = "/mcenter/frd_t-imf.qxa";
    /**
     * 获取好友分组
     */
    public static final String GET_FRIEND_GROUP = "/mcenter/frd_t-fg.qxa";
    /**
     * 设置是否为好友
     */
    public static final String SET_ADDFRIEND_GROUP = "/mcenter/frd_t-ima.qxa";
    /**
     * 删除好友
     */
    public static final String DEL_FRIEND = "/mcenter/frd_t-dhy.qxa";
    /**
     * 设置好友组
     */
    public static final String SET_FRIEND_GROUP = "/mcenter/frd_t-isg.qxa";
    /**
     * 获取用户的概要信息
     */
    public static final String GET_USER_SUMMARY = "/mcenter/info_t-gif.qxa";
    /**
     * 获取留言信息
     */
    public static final String GET_MESSAGE_BY_VISITOR = "/mcenter/info_t-vly.qxa";
    /**
     * 发送留言
     */
    public static final String SEND_MSG_ADDRESS = "/mcenter/info_t-ly.qxa";
    /**
     * 删除留言
     */
    public static final String DEL_MESSAGE = "/mcenter/info_t-dt.qxa";
    /**
     * 获得用户基本信息
     */
    public static final String GET_USER_DETAIL_INFO = "/mcenter/info_t-eif.qxa";
    /**
     * 设置用户信息
     */
    public static final String SET_USER_DETAIL_INFO = "/mcenter/info_t-ugr.qxa";
    /**
     * 获取最新访问人
     */
    public static final String FIND_LATEST_VISITOR = "/mcenter/info_t-fwz.qxa";
    /**
     * 获取生日信息
     */
    public static final String GET_BIRTH_INFO = "/mcenter/info_t-birth.qxa";
    /**
     * 获取我的动态信息
     */
    public static final String GET_MY_DYNAMIC = "/mcenter/info_t-vdt.qxa";
    /**
     * 获取好友动态信息
     */
    public static final String GET_FRIENDS_DYNAMIC = "/mcenter/info_t-hydts.qxa";
    /**
     * 获取班级、学校或私信动态信息
     */
    public static final String GET_CLASS_DYNAMIC = "/mcenter/info_t-hydt.qxa";
    /**
     * 意见反馈
     */
    public static final String SUGGEST = "/mcenter/rgs_t-fback.qxa";
    /**
     * 获取地址：学校
     */
    public static final String GET_SCHOOL_ADDRESS = "/mcenter/rgs_t-qxx.qxa";
    /**
     * 设置地址：学校
     */
    public static final String SET_SCHOOL_ADDRESS = "/mcenter/rgs_t-ads.qxa";
    /**
     * 获取地址：班级
     */
    public static final String GET_CLASS_ADDRESS = "/mcenter/rgs_t-qcl.qxa";
    /**
     * 设置地址：班级
     */
    public static final String SET_CLASS_ADDRESS = "/mcenter/rgs_t-adc.qxa";
    /**
     * 获取地址：好友
     */
    public static final String GET_FRIEND_ADDRESS = "/mcenter/rgs_t-ghy.qxa";
    /**
     * 添加地址：好友
     */
    public static final String ADD_FRIEND_ADDRESS = "/mcenter/rgs_t-shy.qxa";
    /**
     * 设置：身份
     */
    public static final String SET_IDENTITY_ADDRESS = "/mcenter/rgs_t-ssf.qxa";
    /**
     * 设置：首次登陆
     */
    public static final String SEND_ANDROID_NO = "/mcenter/rgs_t-firstmobile.qxa";

    /**
     * 取得群组信息
     */
    public static final String GET_CLASS_INFO = "/mcenter/cls_t-hd.qxa";
    /**
     * 取得群组成员列表
     */
    public static final String GET_CLASS_MENBER_LIST = "/mcenter/cls_t-qu.qxa";
    /**
     * 取得群组头衔
     */
    public static final String GET_CLASS_TITLE = "/mcenter/cls_t-hd1.qxa";

    /**
     * 获取圣经列表
     */
    public static final String GET_CANON_LIST = "/mcenter/bible_t-qlsbd.qxa";
    /**
     * 添加圣经收藏
     */
    public static final String CANON_COLLECTION = "/mcenter/bible_t-addfav.qxa";
    /**
     * 删除圣经收藏
     */
    public static final String CANON_DEL_COLLECTION = "/mcenter/bible_t-delfav.qxa";
    /**
     * 获取我的圣经列表
     */
    public static final String GET_ME_CANON_LIST = "/mcenter/bible_t-qfavbys.qxa";
    /**
     * 获取圣经课程列表
     */
    public static final String GET_CANON_SUBJECT = "/mcenter/bible_t-qfavbd.qxa";
    /**
     * 获取圣经课程数据
     */
    public static final String GET_CANON_TEST = "/mcenter/bible_t-exercise.qxa";
    /**
     * 获取圣经详情
     */
    public static final String GET_CANON_INFO = "/mcenter/bible_t-viewinfo.qx";

    /**
     * 获取文言文目录
     */

    public static final String GET_FAMOUS_WORDS_LIST = "/mcenter/sentencenl_t-todayword.qxa";

    /**
     * 获取文言文详情
     */
    public static final String GET_FAMOUS_WORDS_DETAIL = "/mcenter/sentencenl_t-in.qx";
    /**
     * 获取文言文内容HTML+JS
     */
    public static final String GET_FAMOUS_WORDS_WEB_CONTENT = "/mcenter/sentencenl_t-ind.qxa";
    /**
     * 获取话题列表
     */
    public static final String GET_TOPIC_LIST = "/mcenter/weibo_t-vht.qxa";
    /**
     * 获取石刻评论列表
     */
    public static final String GET_FUNCHAT_COMMENT_LIST = "/mcenter/weibo_t-vplweibo.qxa";
    /**
     * 获取石刻列表
     */
    public static final String GET_FUNCHAT_LIST = "/mcenter/weibo_t-vweibo.qxa";
    /**
     * 删除石刻
     */
    public static final String DEL_FUNCHAT = "/mcenter/weibo_t-dweibo.qxa";
    /**
     * 转发石刻
     */
    public static final String SEND_TRANSMIT = "/mcenter/weibo_t-zweibo.qxa";
    /**
     * 赞评论
     */
    public static final String COMMENT_ZAN = "/mcenter/weibo_t-zangfaq.qxa";
    /**
     * 发送石刻
     */
    public static final String SEND_FUNCHAT = "/mcenter/weibo_t-fweibo.qxa";
    /**
     * 删除评论
     */
    public static final String DELETE_COMMENT = "/mcenter/weibo_t-drpfaq.qxa";
    /**
     * 发送石刻评论
     */
    public static final String SEND_COMMENT = "/mcenter/weibo_t-pweibo.qxa";
    /**
     * 发送石刻图片
     */
    public static final String SEND_PIC = "/mcenter/weibo_t-upimg.qxa";
    /**
     * 石刻图片
     */
    public static final String GET_FUNCHAT_PIC = "/uploadfiles/weibo";
    /**
     * 查询是否账户是否存在
     */
    public static final String CHECK_ACCOUNT_EXIST = "/reg/check_t-vl.qxa";
    /**
     * 根据账户找回密码
     */
    public static final String FIND_PASSWORD_BY_ACCOUNT = "/reg/getp.qxa";
    /**
     * 注销
     */
    public static final String LOGOUT = "/mcenter/lgout.qx";
    /**
     * 添加画图照片
     */
    public static final String SAVE_DRAW_PIC = "/mcenter/headpic_t-uppic.qxa";
    /**
     * 获取我的画图照片
     */
    public static final String GET_MY_DRAW_PICS = "/mcenter/headpic_t-mypic.qxa";
    /**
     * 获取所有的画图照片
     */
    public static final String GET_ALL_DRAW_PICS = "/mcenter/headpic_t-allpic.qxa";
    /**
     * 查看画图照片
     */
    public static final String GET_DRAW_PIC_DETAIL = "/mcenter/headpic_t-viewinfo.qxa";
    /**
     * 删除画图照片评论
     */
    public static final String DEL_DRAW_PIC_COMMENT = "/mcenter/headpic_t-delrp.qxa";
    /**
     * 发布画图照片评论
     */
    public static final String ADD_DRAW_PIC_COMMENT = "/mcenter/headpic_t-addrp.qxa";
    /**
     * 获取画图照片评论
     */
    public static final String GET_DRAW_PIC_COMMENT = "/mcenter/headpic_t-lrp.qxa";
    /**
     * 投票
     */
    public static final String VOTE_PIC_ADDRESS = "/mcenter/headpic_t-vote.qxa";
    /**
     * 获取所有的画图地址
     */
    public static final String DRAW_PIC_ADDRESS = "/images/headpicbg/picparts";
    /**
     * 获取所有的明星的背景
     */
    public static final String STAR_PIC_ADDRESS = "http://res.learnsite.example/images/headpicbg/star/";
    /**
     * 获取所有好友
     */
    public static final String GET_ALL_FRIENDS = "/mcenter/frd_t-vaf.qxa";

    /**
     * 获取所有画图照片的地址
     */
    public static final String GET_DRAW_PIC_ADDR = "/uploadfiles/headpic/";
    /**
     * 获取通知
     */
    public static final String GET_NOTICE = "/mcenter/info_t-vtz.qxa";

    /**
     * 删除通知
     */
    public static final String DEL_NOTICE = "/mcenter/info_t-dtz.qxa";
    /**
     * 分享画图照片
     */
    public static final String SEND_WX_PIC_ADDRESS = "http://www.learnsite.example/eapp/headpic/oper_t-share.qx";
    /**
     * 获取排行榜
     */
    public static final String DRAW_PIC_BOARD = "/mcenter/headpic_t-rank.qxa";
    /**
     * 获取作品间的比较页面
     */
    public static final String DRAW_PIC_COMPARE = "/mcenter/headpic_t-compare.qxa";
    /**
     * 获取作品端的班级或科目
     */
    public static final String GET_DRAW_CLASS_MENBER_LIST = "/mcenter/headpic_t-drawtx.qxa";

    /**
     * 分享名言警句
     */

    public static final String FAMOUS_WORDS_SHARE = "http://www.learnsite.example/eapp/sentence/index_t-share.qx";

    /**
     * First of four favourite paths for famous sayings. This group and the recreate and game paths
     * below use the sentence_t prefix, while the earlier GET_FAMOUS_WORDS_* paths use
     * sentencenl_t. The two prefixes differ by only two letters, so they are easy to mix up when
     * copying a path.
     */
    public static final String FAMOUS_WORDS_COLLECT = "/mcenter/sentence_t-fav.qxa";

    /**
     * Counterpart of FAMOUS_WORDS_COLLECT. The two values differ only in fav versus dfav, so a
     * one-letter slip turns one path into the other.
     */
    public static final String FAMOUS_WORDS_CANCEL_COLLECT = "/mcenter/sentence_t-dfav.qxa";

    /**
     * The name says SEARCH, but the value is the checkfav path of the same favourites group, so
     * search by either when tracing its callers.
     */
    public static final String FAMOUS_SEARCH_COLLECT = "/mcenter/sentence_t-checkfav.qxa";

    /**
     * Last of the four sentence_t favourite paths. FAMOUS_WORDS_SHARE above is a full web URL and,
     * unlike these four, must not be prefixed with a host.
     */
    public static final String FAMOUS_COLLECT_LIST = "/mcenter/sentence_t-favlist.qxa";

    /**
     * 获取名人重述列表
     */
    public static final String FAMOUS_RECREATE_LIST = "/mcenter/sentence_t-fwlist.qxa";

    /**
     * 名人重述文字
     */
    public static final String FAMOUS_RECREATE_WORDS = "/mcenter/sentence_t-fw.qxa";

    /**
     * 名人重述语音
     */
    public static final String FAMOUS_RECREATE_VOICE = "/mcenter/sentence_t-fws.qxa";

    /**
     * 名言警句状态
     */
    public static final String FAMOUS_GAME_STATE = "/mcenter/sentence_t-rsd.qxa";

    /**
     * 名言警句游戏结果
     */
    public static final String FAMOUS_GAME_RESULT = "/mcenter/sentence_t-ccompare.qxa";

    /**
     * 名言警句重置
     */
    public static final String FAMOUS_GAME_RESET = "/mcenter/sentence_t-rsboss.qxa";

    /**
     * 名言警句重置细节
     */
    public static final String FAMOUS_GAME_DETAIL = "/mcenter/sentence_t-rsdetail.qx";
    /**
     * 获取提问的问题主题
     */
    public static final String GET_FAQ_SUBJECT_LIST = "/mcenter/weibo_t-subfaq.qxa";
    /**
     * 获取互动问答列表
     */
    public static final String GET_FAQ_LIST = "/mcenter/weibo_t-vfaq.qxa";
    /**
     * 发布提问
     */
    public static final String SEND_FAQ_QUESTION = "/mcenter/weibo_t-ffaq.qxa";
    /**
     * 删除提问
     */
    public static final String DEL_FAQ_QUESTION = "/mcenter/weibo_t-dfaq.qxa";
    /**
     * 举报提问
     */
    public static final String REPORT_FAQ_QUESTION = "/mcenter/weibo_t-jbfaq.qxa";
    /**
     * 重新发布提问
     */
    public static final String RESEND_FAQ_QUESTION = "/mcenter/weibo_t-ctfaq.qxa";
    /**
     * AT朋友提问
     */
    public static final String AT_FAQ_QUESTION = "/mcenter/weibo_t-gzfaq.qxa";
    /**
     * 获取提问详情
     */
    public static final String GET_FAQ_DETAIL = "/mcenter/weibo_t-detfaq.qx";
    /**
     * 获取提问的回复列表
     */
    public static final String GET_FAQ_COMMENTLIST = "/mcenter/weibo_t-lplist.qxa";
    /**
     * 获取回答详情
     */
    public static final String GET_COMMENT_DETAIL = "/mcenter/weibo_t-vlpfaq.qx";
    /**
     * 发送回答
     */
    public static final String SEND_FAQ_COMMENT = "/mcenter/weibo_t-addlp.qxa";
    
    /**
     * 获取天国数量
     */
    public static final String GET_TIANGUO_COUNT = "/mcenter/info_t-tianguo.qxa";
    /**
     * 获取借借同窗次数
     */
    public static final String GET_JJTW_COUNT = "/mcenter/weibo_t-jjtimes.qxa";
    /**
     * 查询学点
     */
    public static final String GET_SYDARA_MONEY = "/mcenter/money_t-checkmoney.qxa";
    /**
     * 获取支付类型列表
     */
    public static final String GET_PAY_TYPE_LIST = "/mcenter/weibo_t-buytype.qxa";
    /**
     * 购买
     */
    public static final String PAY_SYDARA = "/mcenter/money_t-buyyue.qxa";
    /**
     * 获取支付宝密钥
     */
    public static final String GET_PAY_ZFB_KEY = "/mcenter/money_t-abpkey.qxa";
    
    /**
     * 取的私信回复列表
     */
    public static final String GET_PRIVATE_MSG_LIST = "/mcenter/frd_t-vsms.qxa";
    /**
     * 取得私信回复明细
     */
    public static final String GET_PRIVATE_MSG_DETAIL = "/mcenter/frd_t-vlsms.qxa";
    /**
     * 删除私信
     */
    public static final String DEL_PRIVATE_MSG = "/mcenter/frd_t-dsms.qxa";
    /**
     * 发送私信
     */
    public static final String SEND_PRIVATE_MSG = "/mcenter/frd_t-sms.qxa";
    /**
     * 回复私信
     */
    public static final String REPLY_PRIVATE_MSG = "/mcenter/frd_t-rsms.qxa";

}
