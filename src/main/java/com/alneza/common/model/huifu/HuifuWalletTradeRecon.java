/*
 * Turns one split line of a reconciliation file into a row that is stored for manual checking.
 * create reads fixed column positions, and column checks each index against the array length
 * first.
 */
package com.alneza.common.model.huifu;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Date;

/**
 * 网商对账: 未匹配到本地交易的对账行, 待核对
 */
@Data
@Accessors(chain = true)
public class HuifuWalletTradeRecon {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String tradeSerialNo;

    private String requestSerialNo;

    private String tradeType;

    private String tradeAmount;

    private String serviceCharge;

    private String tradeStatus;

    private String tradeStartTime;

    private String tradeEndTime;

    private Date createTime;

    /**
     * 按对账文件的列建行: [2] 交易流水号, [3] 请求流水号, [4] 交易类型, [6] 金额, [7] 手续费, [9] 状态, [10] 开始时间, [11] 结束时间
     */
    public static HuifuWalletTradeRecon create(String[] columns) {
        // Every value, the amount and fee included, is copied as raw text, and createTime is set
        // to the current time. Indexes 0, 1, 5 and 8 are never read.
        return new HuifuWalletTradeRecon().setTradeSerialNo(column(columns, 2)).setRequestSerialNo(column(columns, 3))
                .setTradeType(column(columns, 4)).setTradeAmount(column(columns, 6)).setServiceCharge(column(columns, 7))
                .setTradeStatus(column(columns, 9)).setTradeStartTime(column(columns, 10)).setTradeEndTime(column(columns, 11))
                .setCreateTime(new Date());
    }

    private static String column(String[] columns, int index) {
        // A short line yields nulls instead of an exception: a line split into 8 columns still
        // fills the amount at index 6 and the fee at index 7, but status and both times come back
        // null.
        return index < columns.length ? columns[index] : null;
    }
}
