package com.alneza.service.huifu.constants;

/**
 * 汇付配置
 *
 **/
public class HFProfileConstants {

	/**
	 *  产品号
	 */
	public final static String PRODUCT_ID = "YOUR_PRODUCT_ID";

	/**
	 *  平台汇付id
	 */
	public final static String SYS_ID ="YOUR_SYS_ID";

	/**
	 *  代理商汇付id
	 */
	public final static String HUIFU_ID ="YOUR_HUIFU_ID";

	/**
	 *  RSA私钥
	 */
	public final static String RSA_PRIVATE_KEY ="YOUR_RSA_PRIVATE_KEY";

	/**
	 *  RSA公钥
	 */
	public final static String RSA_PUBLIC_KEY ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsfgsLgysfEWahRJsczK4pox8qno3VIg9kBq7OBJcU/LBaGB+zaP3IU48tUH0ByE/7hO8VVtDy7EUJi0sMQgV57i0aU0FE6hXNnYw8mkkch08KkFhBD/UNxgTlr9fFScGkoB4uree3UbraZHPeeGc5ZB5nqlrcT64RT6Q19zP3zGAsTfR4YSRSV3zwg5eiJXfnwvRxKfjVUwg8TdhAZg5D+q1LrrAyKr7OcDHQ5z6uICBudp8E/mTvZEeUwB31qcY5viWQjtLnJ10qCPrhpf4N9MCYdVBpKh9Y1NklBHvb5Cui9bGzdnayOpDgGJ0SyIQvQGdNeJMlsQO3BNId4JzTwIDAQAB";

	/**充值最小手续费*/
	public final static String RECHARGE_HANDLING_FEE_MIN ="8.00";

	/**充值最大手续费*/
	public final static String RECHARGE_HANDLING_FEE_MAX ="5000.00";

	/**提现手续费*/
	public final static String CASH_HANDLING_FEE ="0.02%";

}
