/*
 * Holds public static string constants, each a relative server path beginning with /mcenter/, that
 * name request actions; the class has no methods or state.
 */
package com.sydara.util;

public class Snippet {
	public static final String GET_SYDARA_MONEY = "/mcenter/money_t-checkmoney.qxa";
	public static final String PAY_SYDARA = "/mcenter/money_t-buyyue.qxa";
	public static final String GET_PAY_TYPE_LIST = "/mcenter/weibo_t-buytype.qxa";
	public static final String GET_JJTW_COUNT = "/mcenter/weibo_t-jjtimes.qxa";
	//获取评论列表
	public static final String GET_FAQ_COMMENTLIST = "/mcenter/weibo_t-lplist.qxa";
	//添加种瓜和摘瓜的评论
	public static final String SEND_FAQ_COMMENT = "/mcenter/weibo_t-addlp.qxa";
	//查看 种瓜或摘瓜的评论
	public static final String GET_COMMENT_DETAIL = "/mcenter/weibo_t-vlpfaq.qx";
	//删除评论
	public static final String DELETE_COMMENT = "/mcenter/weibo_t-drpfaq.qxa";
	//点赞
	public static final String COMMENT_ZAN = "/mcenter/weibo_t-zangfaq.qxa";
	//获取画图例校群成员
	public static final String GET_DRAW_CLASS_MENBER_LIST = "/mcenter/headpic_t-drawtx.qxa";
	//增加校群说一句
	public static final String ADD_DRAW_PIC_COMMENT = "/mcenter/headpic_t-addrp.qxa";
	//获取校群说一句
	public static final String GET_DRAW_PIC_COMMENT = "/mcenter/headpic_t-lrp.qxa";
	
	/**
	 * Like the others this is a bare path with no host or query string, which callers have to add
	 * themselves.
	 */
	public static final String GET_TIANGUO_COUNT = "/mcenter/info_t-tianguo.qxa";
	
	
	
}
