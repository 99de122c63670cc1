/*
 * MyBatis mapper for enterprise wallet income and expense lines. Rows are identified by trade flow
 * number plus uniId, and both bulk and single checks on that pair let callers skip lines already
 * stored before a batch insert.
 */
package com.alneza.service.dao;

import com.alneza.common.dto.HuifuWalletAccountDetailDto;
import com.alneza.common.model.huifu.HuifuWalletAccountDetail;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * 企业钱包收支明细
 */
public interface HuifuWalletAccountDetailDao extends BaseMapper<HuifuWalletAccountDetail> {

    /** 企业在交易日期段 (yyyyMMdd) 内的明细 */
    List<HuifuWalletAccountDetail> selectByUniIdAndDate(HuifuWalletAccountDetailDto dto);

    /** 日期段内已有明细的 交易流水号 + uniId */
    List<String> selectFlowNoByDate(@Param("startDate") String startDate, @Param("endDate") String endDate, @Param("payChannel") String payChannel);

    /**
     * The parameter is named list so the mapper XML can iterate it; returns the number of inserted
     * rows.
     */
    int insertBatch(@Param("list") List<HuifuWalletAccountDetailDto> list);

    /**
     * Locates the line by uniId and hfSeqId, and writes the balance as text.
     */
    int updateBalance(@Param("uniId") String uniId, @Param("hfSeqId") String hfSeqId, @Param("balance") String balance);

    /** 交易流水号和 uniId 相同的明细数 */
    int checkFlowNo(@Param("tradeFlowNo") String tradeFlowNo, @Param("uniId") String uniId);

    /**
     * Uses the same flow number and uniId pair as checkFlowNo, but returns the row itself.
     */
    HuifuWalletAccountDetail geAccountDetailByTradeFlowNo(@Param("tradeFlowNo") String tradeFlowNo, @Param("uniId") String uniId);
}
