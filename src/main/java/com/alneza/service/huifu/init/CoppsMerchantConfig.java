/*
 * Builds a new SDK merchant config from fixed product, system and key values on every call, after
 * first setting the SDK's static debug and mode flags.
 */
package com.alneza.service.huifu.init;

import com.huifu.bspay.sdk.opps.core.BasePay;
import com.huifu.bspay.sdk.opps.core.config.MerConfig;

/**
 * 企业商户初始化配置
 */
public class CoppsMerchantConfig {

	public static MerConfig getMerchantConfig() {
		// Static fields shared process-wide; OppsMerchantConfig writes the same values too.
		BasePay.debug = true; // 调试开关
		BasePay.prodMode = "prod"; // prod-生产、dev-测试
		// 初始商户配置
		MerConfig merConfig = new MerConfig();
		//产品号
		merConfig.setProcutId("YOUR_PRODUCT_ID");
		//商户号
		merConfig.setSysId("YOUR_COPPS_SYS_ID");
		//商户私钥
		merConfig.setRsaPrivateKey("YOUR_COPPS_RSA_PRIVATE_KEY");
		//商户公钥
		merConfig.setRsaPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj9mFzw0amiMHrM9B/V2l/RUqljsLwEAANZO4CiGVxeaZodOOFYT4Rve9zwHAqj37HCBcI/hs0lJeVZSO/EKjy+hmqKlHgXhv/mnyP7z4JgOHqQiR5Lr5xUdPjIRhuHzJOUsfdyBbGcfuaUNqh0Y64zKqCFylw0PSgRQ34IqebYW4K3fgNRSJ1ijWt9IsN4YaLVGnB7ISuiUx5OcMitcjsUK58JXecKFfQfxSx7btS+W+f8G70jnEPdAvJRP+2CrjJeiveJjy3K6h8SxPY5lcCfNYCzf9iytODoF7MDsGOmMjHVm8D84etI6MyP0zG1p/oSujf+2P9fxnZO30eev9BQIDAQAB");


		// A fresh instance each call, so one caller's changes never reach another's.
		return merConfig;
	}

}
