package com.renvora.information.password.action;

/**
 * 动作
 * 
 */
public enum ActionStep {


	/**
	 * 终端支付密码超时时，输入验证手机号后，输入手机验证码步骤
	 */
	INPUT_PHONE_CODE,

	/**
	 * 终端支付密码超时时，输入完邮箱验证码步骤
	 */
	INPUT_EMAIL_CODE,

	/**
	 * 输入证件号
	 */
	INPUT_ID_NO,

	/**
	 * 验证交易密码
	 */
	CHECK_TRADE_PWD,

	/**
	 * 输入交易密码
	 */
	INPUT_TRADE_PWD,

	/**
	 * 确认交易密码
	 */
	INPUT_ENSURE_TRADE_PWD,

	/**
	 * 更改绑定邮箱
	 */
	UPDATE_BIND_EMAIL,

	/**
	 * Sits between UPDATE_BIND_EMAIL and RESET_LOGIN_PWD; reordering constants changes every
	 * ordinal().
	 */
	UPDATE_BIND_PHONE,

	/**
	 * 重置登录密码
	 */
	RESET_LOGIN_PWD,

	/**
	 * 申请成为代 理
	 */
	BECOME_AGENT,




}
