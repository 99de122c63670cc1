/*
 * MyBatis mapper for wallet withdrawal and payout records. Bulk key queries return the trade date
 * and flow number joined together, so a batch can skip records already saved before it is
 * inserted.
 */
package com.alneza.service.dao;

import com.alneza.common.dto.HuifuWalletTranslogDto;
import com.alneza.common.model.huifu.HuifuWalletTranslog;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * 企业钱包取现/代发记录
 */
public interface HuifuWalletTranslogDao extends BaseMapper<HuifuWalletTranslog> {

    /** 日期段 (yyyyMMdd) 内已保存记录的 交易日期 + 交易流水号 */
    List<String> selectReqNoByDate(@Param("startDate") String startDate, @Param("endDate") String endDate);

    /** 同上, 仅处理中的记录 */
    List<String> selectPReqNoByDate(@Param("startDate") String startDate, @Param("endDate") String endDate);

    /** 按交易日期和流水号更新状态 */
    int updateStatus(HuifuWalletTranslog translog);

    /**
     * The parameter name list is used by the mapper XML; returns the number of inserted rows.
     */
    int insertBatch(@Param("list") List<HuifuWalletTranslog> list);

    /**
     * Filters by the uniId and the date range carried in the DTO.
     */
    List<HuifuWalletTranslog> selectByUniIdAndDate(HuifuWalletTranslogDto dto);

    /**
     * Returns a count, so a result above zero means a record with this transId already exists.
     */
    int findSizeByTransId(String transId);
}
