/*
 * MyBatis mapper for wallet opening records, keyed by uniId plus pay channel name.
 */
package com.alneza.service.dao;

import com.alneza.common.model.huifu.HuifuWallet;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import org.apache.ibatis.annotations.Param;

/**
 * 企业钱包
 */
public interface HuifuWalletDao extends BaseMapper<HuifuWallet> {

    /**
     * Both uniId and channel are needed here, because updateHuifuWallet also matches rows on that
     * pair.
     */
    HuifuWallet getHuifuWalletByUniId(@Param("uniId") String uniId, @Param("payChannel") String payChannel);

    int insertHuifuWallet(HuifuWallet huifuWallet);

    /** 按 uniId 和渠道更新开户状态 */
    int updateHuifuWallet(HuifuWallet huifuWallet);
}
