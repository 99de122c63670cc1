package com.alneza.service.dao;

import com.alneza.common.model.huifu.HuifuWalletTrade;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Map;

/**
 * 企业钱包账户交易记录
 */
public interface HuifuWalletTradeDao extends BaseMapper<HuifuWalletTrade> {

    HuifuWalletTrade getHuifuWalletTradeByHfSeqId(String hfSeqId);

    HuifuWalletTrade getHuifuWalletTradeById(Integer id);

    /** 按业务编码, 及业务流水号 (有值时) */
    List<HuifuWalletTrade> getHuifuWalletTradeBySeqAndCode(HuifuWalletTrade huifuWalletTrade);

    int insertHuifuWalletTrade(HuifuWalletTrade huifuWalletTrade);

    /** 按 id 更新完成时间、状态和错误信息 */
    int updateHuifuWalletTrade(HuifuWalletTrade huifuWalletTrade);

    /** 该业务流水号和交易类型的交易数 */
    int getHuifuWalletTradeByReq(@Param("businessPartnerSeq") String businessPartnerSeq, @Param("tradeType") String tradeType);

    /**
     * 以 businessPartnerSeq 冻结 (04) 的金额, 减去其后已解冻 (05, 流水号为 businessPartnerSeq + Y/T + 订单号) 的金额,
     * 不小于 amount 时返回 1, 否则 0; excludeSuffix 非空时, 以 businessPartnerSeq + excludeSuffix 开头的流水不计
     */
    int calculateTheThawingAmounByReq(@Param("businessPartnerSeq") String businessPartnerSeq, @Param("amount") String amount,
                                      @Param("excludeSuffix") String excludeSuffix);

    /** 当日有汇付流水号的余额支付交易: uniId, accountNo (付款钱包), hfSeqId, tradeDate (yyyyMMdd) */
    List<Map<String, String>> findHuifuWalletTradeByDay(@Param("payChannel") String payChannel);
}
