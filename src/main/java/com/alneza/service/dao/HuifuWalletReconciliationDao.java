/*
 * MyBatis mapper for wallet reconciliation. A load runs in order: insertTempReconciliationList
 * fills the temp table, insertHuifuWalletReconciliation merges rows that are new under a trade
 * date, and deleteTempWalletReconciliation empties the temp table.
 */
package com.alneza.service.dao;

import com.alneza.common.dto.HuifuWalletTradeDto;
import com.alneza.common.model.huifu.HuifuWalletReconciliation;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;
import java.util.Map;

/**
 * 企业钱包对账记录; 对账文件先写入临时表, 再按对账日期并入对账表
 */
public interface HuifuWalletReconciliationDao extends BaseMapper<HuifuWalletReconciliation> {

    /**
     * Each row comes back as a map from column to value, not as an entity.
     */
    List<Map<String, Object>> getWalletReconciliationList(HuifuWalletTradeDto dto);

    /** 笔数和金额合计: 全部、成功、失败、处理中 */
    Map<String, Object> getWalletReconciliationSum(HuifuWalletTradeDto dto);

    /**
     * Batch insert into the temp table only; the parameter name list is used by the XML.
     */
    int insertTempReconciliationList(@Param("list") List<HuifuWalletReconciliation> list);

    /** 临时表中对账表还没有的流水, 以对账日期并入对账表 */
    int insertHuifuWalletReconciliation(@Param("tradeDate") String tradeDate);

    /**
     * Clear the temp table after merging, so the next load does not merge stale rows again.
     */
    int deleteTempWalletReconciliation();
}
