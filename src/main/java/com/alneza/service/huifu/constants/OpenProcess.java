/*
 * Lists the two steps of opening an enterprise wallet, each with a sort value (1, then 2) and a
 * description.
 */
package com.alneza.service.huifu.constants;

/**
 * 企业钱包开户流程
 */
public enum OpenProcess {

    QYKH(1, "企业开户"),

    YWRZ(2, "业务入驻");

    private final int sort;

    private final String desc;

    OpenProcess(int sort, String desc) {
        this.sort = sort;
        this.desc = desc;
    }

    public int getSort() {
        return sort;
    }

    public String getDesc() {
        return desc;
    }
}
