/*
 * Stores platform fee settings for merchants, products and SKUs, and turns a chosen setting into a
 * fee amount for an order line. Each lookup picks the newest row with a fixed level value: 1 with
 * merId, 3 with productId and 4 with skuId. queryByAnyId chains these lookups from the most
 * specific to the least. calcPlatformFee routes by order business type to the sell, lease or
 * instalment calculator. Each calculator treats fee type 0 as a rate on the paid price and fee
 * type 1 as a fixed amount per unit, and calcPlatformFeePriority picks the matching priority field
 * the same way.
 */
package com.alneza.service.service.bcx;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxPlatformFeeConfig;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxPlatformFeeConfigRequest;
import com.alneza.service.dao.bcx.BcxPlatformFeeConfigDao;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class BcxPlatformFeeConfigServiceImpl extends ServiceImpl<BcxPlatformFeeConfigDao, BcxPlatformFeeConfig> implements BcxPlatformFeeConfigService {

	@Resource
	private BcxPlatformFeeConfigDao dao;

	@Override
	public BcxPlatformFeeConfig queryById(Integer id) {
		return dao.selectById(id);
	}

	@Override
	public BcxPlatformFeeConfig queryByProductId(Integer productId) {
		// Filtering on level 3 as well as product id keeps out rows at other levels that carry the
		// same product id. The newest updateTime wins, and limit 1 stops selectOne from failing on
		// duplicates; if nothing matches, the result is null.
		LambdaQueryWrapper<BcxPlatformFeeConfig> lqw = new LambdaQueryWrapper<>();
		lqw.eq(BcxPlatformFeeConfig::getProductId, productId);
		lqw.eq(BcxPlatformFeeConfig::getLevel, 3);
		lqw.orderByDesc(BcxPlatformFeeConfig::getUpdateTime);
		lqw.last("limit 1");
		return dao.selectOne(lqw);
	}

	@Override
	public BcxPlatformFeeConfig queryBySkuId(Integer skuId) {
		// Same pattern as the product lookup, restricted to level 4 rows for the SKU.
		LambdaQueryWrapper<BcxPlatformFeeConfig> lqw = new LambdaQueryWrapper<>();
		lqw.eq(BcxPlatformFeeConfig::getSkuId, skuId);
		lqw.eq(BcxPlatformFeeConfig::getLevel, 4);
		lqw.orderByDesc(BcxPlatformFeeConfig::getUpdateTime);
		lqw.last("limit 1");
		return dao.selectOne(lqw);
	}

	@Override
	public BcxPlatformFeeConfig queryByMerId(Integer merId) {
		// Same pattern again, restricted to level 1 rows for the merchant.
		LambdaQueryWrapper<BcxPlatformFeeConfig> lqw = new LambdaQueryWrapper<>();
		lqw.eq(BcxPlatformFeeConfig::getMerId, merId);
		lqw.eq(BcxPlatformFeeConfig::getLevel, 1);
		lqw.orderByDesc(BcxPlatformFeeConfig::getUpdateTime);
		lqw.last("limit 1");
		return dao.selectOne(lqw);
	}

	@Override
	public BcxPlatformFeeConfig queryByAnyId(Integer merId, Integer productId, Integer skuId) {
		// Checks SKU, then product, then merchant, and returns the first hit; an id of zero or
		// less skips that level. All three arguments must be non-null because they are unboxed for
		// the comparison. Example: skuId 0, productId 7 with a config and merId 2 returns product
		// 7's config without querying the merchant level.
		if (skuId > 0) {
			BcxPlatformFeeConfig config = this.queryBySkuId(skuId);
			if (config != null) {
				return config;
			}
		}
		if (productId > 0) {
			BcxPlatformFeeConfig config = this.queryByProductId(productId);
			if (config != null) {
				return config;
			}
		}
		if (merId > 0) {
			return this.queryByMerId(merId);
		}
		return null;
	}

	@Override
	public PageInfo<BcxPlatformFeeConfig> queryPagedList(BcxPlatformFeeConfig request, PageParamRequest pageParamRequest) {
		LambdaQueryWrapper<BcxPlatformFeeConfig> lqw = new LambdaQueryWrapper<>();
		lqw.eq(ObjectUtil.isNotNull(request.getId()), BcxPlatformFeeConfig::getId, request.getId());
		// startPage must come right before selectList, because PageHelper applies the page and
		// limit only to the next query on the current thread.
		Page<BcxPlatformFeeConfig> page = PageHelper.startPage(pageParamRequest.getPage(), pageParamRequest.getLimit());
		List<BcxPlatformFeeConfig> sources = dao.selectList(lqw);
		// An empty result still goes through copyPageInfo, so the page metadata is kept.
		if (CollUtil.isEmpty(sources)) {
			return CommonPage.copyPageInfo(page, CollUtil.newArrayList());
		}
		List<BcxPlatformFeeConfig> result = this.transform2target(sources);
		return CommonPage.copyPageInfo(page, result);
	}

	/**
	 * Copies each row into a new entity by matching property names, keeping the input order.
	 */
	private List<BcxPlatformFeeConfig> transform2target(List<BcxPlatformFeeConfig> sources) {
		final List<BcxPlatformFeeConfig> result = new ArrayList<>();
		for (BcxPlatformFeeConfig source : sources) {
			BcxPlatformFeeConfig target = new BcxPlatformFeeConfig();
			BeanUtils.copyProperties(source, target);
			result.add(target);
		}
		return result;
	}

	@Override
	public Boolean create(BcxPlatformFeeConfigRequest request) {
		if (ObjectUtil.isNull(request.getProductId())) {
			throw new CrmebException("商品id不能为空");
		}
		// 检查是否存在
		BcxPlatformFeeConfig exists = this.queryByProductId(request.getProductId());
		BcxPlatformFeeConfig config = new BcxPlatformFeeConfig();
		BeanUtils.copyProperties(request, config);
		// Reusing the existing row's id makes saveOrUpdate update that product's config instead of
		// inserting a second one; a null id inserts.
		config.setId(exists != null ? exists.getId() : null);
		// The level is forced to 3, whatever the request held, so queryByProductId and
		// queryByAnyId can find the saved row.
		config.setLevel(3);
		return this.saveOrUpdate(config);
	}

	@Override
	public Boolean update(BcxPlatformFeeConfigRequest request) {
		if (ObjectUtil.isNull(request.getId())) {
			throw new CrmebException("id不能为空");
		}
		BcxPlatformFeeConfig config = this.queryById(request.getId());
		if (ObjectUtil.isNull(config)) {
			throw new CrmebException("未找到该配置" + request.getId());
		}
		// Spring's copyProperties copies every matching property, including nulls, so fields left
		// null in the request overwrite the stored values.
		BeanUtils.copyProperties(request, config);
		return this.updateById(config);
	}

	@Override
	public Boolean delete(Integer id) {
		return this.removeById(id);
	}

	/**
	 * 计算销售平台服务费
	 */
	@Override
	public BigDecimal calcSellPlatformFee(BcxPlatformFeeConfig config, BigDecimal payPrice, Integer payNum) {
		// Type 0 multiplies the paid price by the fee as a rate, e.g. 100 × 0.05 = 5. Type 1
		// charges the fee per unit, e.g. 2 × 3 units = 6. No rounding is applied.
		if (config.getSellFeeType() == 0) {
			return payPrice.multiply(config.getSellFee());
		} else if (config.getSellFeeType() == 1) {
			return config.getSellFee().multiply(BigDecimal.valueOf(payNum));
		} else {
			log.error("未知的销售平台服务费类型：" + config.getSellFeeType());
			throw new CrmebException("未知的销售平台服务费类型");
		}
	}

	/**
	 * 计算租赁平台服务费
	 */
	@Override
	public BigDecimal calcLeasePlatformFee(BcxPlatformFeeConfig config, BigDecimal payPrice, Integer payNum) {
		if (config.getLeaseFeeType() == 0) {
			return payPrice.multiply(config.getLeaseFee());
		} else if (config.getLeaseFeeType() == 1) {
			return config.getLeaseFee().multiply(BigDecimal.valueOf(payNum));
		} else {
			log.error("未知的租赁平台服务费类型：" + config.getLeaseFeeType());
			throw new CrmebException("未知的租赁平台服务费类型");
		}
	}

	/**
	 * 计算分期平台服务费
	 */
	@Override
	public BigDecimal calcInstalmentPlatformFee(BcxPlatformFeeConfig config, BigDecimal payPrice, Integer payNum, Integer period) {
		BigDecimal fee;
		// The period selects the fee field before the fee type is checked, so a period other than
		// 3, 6, 9 or 12 throws even when the fee type is valid.
		switch (period) {
			case 3:
				fee = config.getPeriod3Fee();
				break;
			case 6:
				fee = config.getPeriod6Fee();
				break;
			case 9:
				fee = config.getPeriod9Fee();
				break;
			case 12:
				fee = config.getPeriod12Fee();
				break;
			default:
				log.error("未知的分期数类型：" + period);
				throw new CrmebException("未知的分期服务费类型");
		}
		// Applies the same rate-or-per-unit rule as the sell fee, using the period's fee; e.g. a
		// 0.08 rate on a price of 500 gives 40.
		if (config.getInstalmentFeeType() == 0) {
			return payPrice.multiply(fee);
		} else if (config.getInstalmentFeeType() == 1) {
			return fee.multiply(BigDecimal.valueOf(payNum));
		} else {
			log.error("未知的分期服务费类型：" + config.getInstalmentFeeType());
			throw new CrmebException("未知的分期服务费类型");
		}
	}

	@Override
	public BigDecimal calcPlatformFee(BcxPlatformFeeConfig platFeeConfig, Integer specType, BigDecimal payPrice, Integer payNum, Integer instalmentPeriod) {
		BigDecimal platformFee;
		// specType 2 routes to the lease fee, 3 to the instalment fee and 0 to the sell fee; any
		// other value throws. Only the instalment branch uses instalmentPeriod.
		if (specType.equals(2)) {
			platformFee = this.calcLeasePlatformFee(platFeeConfig, payPrice, payNum);

		} else if (specType.equals(3)) {
			platformFee = this.calcInstalmentPlatformFee(platFeeConfig, payPrice, payNum, instalmentPeriod);
		} else if (specType.equals(0)) {
			platformFee = this.calcSellPlatformFee(platFeeConfig, payPrice, payNum);
		} else {
			throw new CrmebException("未知的订单业务类型：" + specType);
		}
		return platformFee;
	}

	@Override
	public Integer calcPlatformFeePriority(BcxPlatformFeeConfig platFeeConfig, Integer specType) {
		// Uses the same specType mapping as calcPlatformFee and returns the priority field for
		// that fee kind.
		if (specType.equals(2)) {
			return platFeeConfig.getLeaseFeePriority();

		} else if (specType.equals(3)) {
			return platFeeConfig.getInstalmentFeePriority();
		} else if (specType.equals(0)) {
			return platFeeConfig.getSellFeePriority();
		} else {
			throw new CrmebException("未知的订单业务类型" + specType);
		}
	}
}
