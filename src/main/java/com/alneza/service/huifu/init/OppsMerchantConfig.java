package com.alneza.service.huifu.init;

import com.huifu.bspay.sdk.opps.core.BasePay;
import com.huifu.bspay.sdk.opps.core.config.MerConfig;

/**
 * 独立商户初始化配置
 */
public class OppsMerchantConfig {

	/**
	 * Builds a new MerConfig per call; its public key equals HFProfileConstants.RSA_PUBLIC_KEY.
	 */
	public static MerConfig getMerchantConfig() {
		// These static BasePay settings are shared with the enterprise config, so changing them
		// here changes them there.
		BasePay.debug = true; // 调试开关
		BasePay.prodMode = "prod"; // prod-生产、dev-测试
		// 初始商户配置
		MerConfig merConfig = new MerConfig();
		//产品号
		merConfig.setProcutId("YOUR_PRODUCT_ID");
		//商户号
		merConfig.setSysId("YOUR_SYS_ID");
		//商户私钥
		merConfig.setRsaPrivateKey("YOUR_RSA_PRIVATE_KEY");
		//商户公钥
		merConfig.setRsaPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsfgsLgysfEWahRJsczK4pox8qno3VIg9kBq7OBJcU/LBaGB+zaP3IU48tUH0ByE/7hO8VVtDy7EUJi0sMQgV57i0aU0FE6hXNnYw8mkkch08KkFhBD/UNxgTlr9fFScGkoB4uree3UbraZHPeeGc5ZB5nqlrcT64RT6Q19zP3zGAsTfR4YSRSV3zwg5eiJXfnwvRxKfjVUwg8TdhAZg5D+q1LrrAyKr7OcDHQ5z6uICBudp8E/mTvZEeUwB31qcY5viWQjtLnJ10qCPrhpf4N9MCYdVBpKh9Y1NklBHvb5Cui9bGzdnayOpDgGJ0SyIQvQGdNeJMlsQO3BNId4JzTwIDAQAB");
		return merConfig;
	}

}
