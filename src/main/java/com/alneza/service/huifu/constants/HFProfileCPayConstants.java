/*
 * Holds the fixed identifiers for the merchant profile used in Huifu payment calls: product
 * number, system number, merchant number and an RSA private and public key pair, all as string
 * constants.
 */
package com.alneza.service.huifu.constants;

/**
 * The class has no instance members, so callers read its static fields directly.
 */
public class HFProfileCPayConstants {


    /**
     * 产品号
     */
    public static final String PRODUCT_ID = "YOUR_PRODUCT_ID";
    /**
     * 系统号
     */
    public static final String SYS_ID = "YOUR_SYS_ID";
    /**
     * 汇付商户号
     */
    public static final String HUIFU_ID = "YOUR_HUIFU_ID";
    /**
     * SAAS商户RSA商户私钥
     */
    public static final String RSA_PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";
    /**
     * SAAS商户RSA商户公钥
     */
    public static final String RSA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAj9mFzw0amiMHrM9B/V2l/RUqljsLwEAANZO4CiGVxeaZodOOFYT4Rve9zwHAqj37HCBcI/hs0lJeVZSO/EKjy+hmqKlHgXhv/mnyP7z4JgOHqQiR5Lr5xUdPjIRhuHzJOUsfdyBbGcfuaUNqh0Y64zKqCFylw0PSgRQ34IqebYW4K3fgNRSJ1ijWt9IsN4YaLVGnB7ISuiUx5OcMitcjsUK58JXecKFfQfxSx7btS+W+f8G70jnEPdAvJRP+2CrjJeiveJjy3K6h8SxPY5lcCfNYCzf9iytODoF7MDsGOmMjHVm8D84etI6MyP0zG1p/oSujf+2P9fxnZO30eev9BQIDAQAB";

}
