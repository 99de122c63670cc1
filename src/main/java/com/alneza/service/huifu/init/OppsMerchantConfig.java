package com.alneza.service.huifu.init;

import com.huifu.bspay.sdk.opps.core.BasePay;
import com.huifu.bspay.sdk.opps.core.config.MerConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 独立商户初始化配置
 * The merchant settings come from the application's huifu.* settings, copied here at start.
 */
@Component
public class OppsMerchantConfig {

	private static String procutId;

	private static String sysId;

	private static String rsaPrivateKey;

	private static String rsaPublicKey;

	@Value("${huifu.product-id}")
	public void setProcutId(String value) {
		procutId = value;
	}

	@Value("${huifu.sys-id}")
	public void setSysId(String value) {
		sysId = value;
	}

	@Value("${huifu.rsa-private-key}")
	public void setRsaPrivateKey(String value) {
		rsaPrivateKey = value;
	}

	@Value("${huifu.rsa-public-key}")
	public void setRsaPublicKey(String value) {
		rsaPublicKey = value;
	}

	/**
	 * 汇付公钥：验证汇付应答及异步通知的签名
	 */
	public static String getRsaPublicKey() {
		return rsaPublicKey;
	}

	/**
	 * Builds a new MerConfig per call from the settings.
	 */
	public static MerConfig getMerchantConfig() {
		// These static BasePay settings are shared with the enterprise config, so changing them
		// here changes them there.
		BasePay.debug = true; // 调试开关
		BasePay.prodMode = "prod"; // prod-生产、dev-测试
		// 初始商户配置
		MerConfig merConfig = new MerConfig();
		//产品号
		merConfig.setProcutId(procutId);
		//商户号
		merConfig.setSysId(sysId);
		//商户私钥
		merConfig.setRsaPrivateKey(rsaPrivateKey);
		//商户公钥
		merConfig.setRsaPublicKey(rsaPublicKey);
		return merConfig;
	}

}
