package com.alneza.common.constants;

/**
 * 常量
 */
public class Constants {

    /**
     * 交易状态: 0 处理中, 1 成功, 2 失败
     * @param transStat 汇付交易状态 S 成功, F 失败, 其他处理中
     */
    public static String tradeStatus(String transStat) {
        if ("S".equals(transStat)) {
            return "1";
        }
        if ("F".equals(transStat)) {
            return "2";
        }
        return "0";
    }
}
