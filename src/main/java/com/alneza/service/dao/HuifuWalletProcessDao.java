package com.alneza.service.dao;

import com.alneza.common.model.huifu.HuifuWalletProcess;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import org.apache.ibatis.annotations.Param;

/**
 * 企业钱包开户流程
 */
public interface HuifuWalletProcessDao extends BaseMapper<HuifuWalletProcess> {

    /** 当前 (步骤最大的) 流程 */
    HuifuWalletProcess getHuifuWalletCurrentProcess(@Param("uniId") String uniId, @Param("payChannel") String payChannel);

    /** 同一用户、步骤、渠道的流程数 */
    int isProcess(HuifuWalletProcess huifuWalletProcess);
}
