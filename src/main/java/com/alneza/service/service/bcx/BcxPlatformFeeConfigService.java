/*
 * Service contract for platform fee configuration. Configs are looked up by id, product, SKU or
 * merchant, or through queryByAnyId taking all three ids, and are then passed with price data to
 * the fee calculators. There are separate calculators for sale, lease and instalment, plus
 * calcPlatformFee, which takes a type argument, and calcPlatformFeePriority, which rates a config
 * for a type.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxPlatformFeeConfig;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxPlatformFeeConfigRequest;

import java.math.BigDecimal;

/**
 * (BcxPlatformFeeConfig)表服务接口
 */
public interface BcxPlatformFeeConfigService extends IService<BcxPlatformFeeConfig> {

    public BcxPlatformFeeConfig queryById(Integer id);

    public BcxPlatformFeeConfig queryByProductId(Integer id);

    public BcxPlatformFeeConfig queryBySkuId(Integer id);

    public BcxPlatformFeeConfig queryByMerId(Integer id);

    public BcxPlatformFeeConfig queryByAnyId(Integer merId, Integer productId, Integer skuId);

    public PageInfo<BcxPlatformFeeConfig> queryPagedList(BcxPlatformFeeConfig bcxPlatformFeeConfig, PageParamRequest pageParamRequest);

    public Boolean create(BcxPlatformFeeConfigRequest bcxPlatformFeeConfig);

    public Boolean update(BcxPlatformFeeConfigRequest bcxPlatformFeeConfig);

    public Boolean delete(Integer ID);



    /**
     * Each calculator takes the config and a price: the sale calculator counts total units, the
     * lease calculator the paid quantity, and the instalment calculator the quantity and number of
     * periods.
     */
    BigDecimal calcSellPlatformFee(BcxPlatformFeeConfig feeConfig, BigDecimal price, Integer totalUnit);
    BigDecimal calcLeasePlatformFee(BcxPlatformFeeConfig feeConfig, BigDecimal price, Integer payNum);
    BigDecimal calcInstalmentPlatformFee(BcxPlatformFeeConfig feeConfig,BigDecimal priceActual, Integer payNum, Integer periods);

    BigDecimal calcPlatformFee(BcxPlatformFeeConfig config, Integer type, BigDecimal priceActual, Integer payNum, Integer periods);


    Integer calcPlatformFeePriority(BcxPlatformFeeConfig config, Integer type);
}
