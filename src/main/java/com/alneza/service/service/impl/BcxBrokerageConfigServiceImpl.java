/*
 * Maintains brokerage configuration rows and the region codes each one applies to, and edits the
 * brokerage fields on products. Reads go through a region-aware mapper query, and load runs it
 * once per belong type for one product and region. Saving replaces a configuration's region rows
 * inside one transaction, so the configuration and its regions change together.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.StrUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.enums.BcxBrokerageConfigBelongTypeEnum;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxBrokerageConfig;
import com.alneza.common.model.bcx.BcxBrokerageConfigRegion;
import com.alneza.common.model.product.Product;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.BcxBrokerageConfigRequest;
import com.alneza.common.request.BcxBrokerageConfigSearchRequest;
import com.alneza.common.request.BcxBrokerageLoadSearchRequest;
import com.alneza.common.request.BcxSetProductBrokerageRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.ProductSearchRequest;
import com.alneza.common.response.BcxBrokerageConfigResponse;
import com.alneza.common.response.BcxBrokerageLoadResponse;
import com.alneza.common.response.PlatformProductListResponse;
import com.alneza.service.dao.BcxBrokerageConfigDao;
import com.alneza.service.service.BcxBrokerageConfigRegionService;
import com.alneza.service.service.BcxBrokerageConfigService;
import com.alneza.service.service.ProductService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import javax.annotation.Resource;
import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 品做佣配置 服务实现类; 配置适用的区域存在 BcxBrokerageConfigRegion
 */
@Service
public class BcxBrokerageConfigServiceImpl extends ServiceImpl<BcxBrokerageConfigDao, BcxBrokerageConfig> implements BcxBrokerageConfigService {

    @Resource
    private BcxBrokerageConfigDao dao;

    @Autowired
    private BcxBrokerageConfigRegionService bcxBrokerageConfigRegionService;

    @Autowired
    private ProductService productService;

    @Override
    public BcxBrokerageLoadResponse load(BcxBrokerageLoadSearchRequest request) {
        BcxBrokerageLoadResponse response = new BcxBrokerageLoadResponse();
        response.setChannelList(getList(new BcxBrokerageConfigSearchRequest(request.getProductId(), BcxBrokerageConfigBelongTypeEnum.CHANNEL.getValue(), request.getRegionCode())));
        response.setDepartmentList(getList(new BcxBrokerageConfigSearchRequest(request.getProductId(), BcxBrokerageConfigBelongTypeEnum.DEPARTMENT.getValue(), request.getRegionCode())));
        response.setDepartmentMemberList(getList(new BcxBrokerageConfigSearchRequest(request.getProductId(), BcxBrokerageConfigBelongTypeEnum.DEPARTMENT_MEMBER.getValue(), request.getRegionCode())));
        return response;
    }

    @Override
    public List<BcxBrokerageConfigResponse> getList(BcxBrokerageConfigSearchRequest request) {
        return dao.selectListByRegion(request);
    }

    /**
     * 新增或修改一条配置, 并以请求的区域替换它的区域
     */
    @Override
    @Transactional
    public Boolean saveBcxBrokerageConfig(BcxBrokerageConfigRequest request) {
        // The request is rejected before any write if belong type, belong id or type is null, or
        // if the region list is null or empty, so a saved configuration always has at least one
        // region.
        if (request.getBelongType() == null || request.getBelongId() == null || request.getType() == null || CollectionUtil.isEmpty(request.getRegionCodeList())) {
            throw new CrmebException("归属方、佣金类型和区域不能为空");
        }
        BcxBrokerageConfig config = BeanUtil.copyProperties(request, BcxBrokerageConfig.class);
        // A missing calculation ratio defaults to 100.
        if (config.getCalculateRatio() == null) {
            config.setCalculateRatio(new BigDecimal("100"));
        }
        // saveOrUpdate inserts when the id is null or matches no row, and updates otherwise. The
        // region rows below read config's id after this call, so it must be set by then.
        saveOrUpdate(config);
        LambdaQueryWrapper<BcxBrokerageConfigRegion> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BcxBrokerageConfigRegion::getConfigId, config.getId());
        // Old region rows are removed before the new ones are added, so the stored set ends up
        // being exactly the request's list. Because the method is transactional, an exception in
        // saveBatch rolls back both this delete and the save above.
        bcxBrokerageConfigRegionService.remove(lqw);
        // One row is saved per code as given, without de-duplication, and the method returns what
        // saveBatch reports. Example: codes [A, B] for config 7 give rows (7, A) and (7, B).
        return bcxBrokerageConfigRegionService.saveBatch(request.getRegionCodeList().stream()
                .map(regionCode -> new BcxBrokerageConfigRegion().setConfigId(config.getId()).setRegionCode(regionCode))
                .collect(Collectors.toList()));
    }

    @Override
    public boolean setProductBrokerage(BcxSetProductBrokerageRequest request) {
        Product product = productService.getById(request.getProductId());
        if (product == null) {
            throw new CrmebException("商品不存在");
        }
        product.setIsSub(request.getIsSub());
        product.setMaxBrokerage(request.getMaxBrokerage());
        return productService.updateById(product);
    }

    @Override
    public PageInfo<PlatformProductListResponse> getProductList(ProductSearchRequest request, PageParamRequest pageRequest) {
        Page<Product> page = PageHelper.startPage(pageRequest.getPage(), pageRequest.getLimit());
        LambdaQueryWrapper<Product> lqw = new LambdaQueryWrapper<>();
        // A blank keyword drops the name filter; otherwise a like match on the product name is
        // applied.
        lqw.like(StrUtil.isNotBlank(request.getKeywords()), Product::getName, request.getKeywords());
        lqw.orderByDesc(Product::getId);
        return CommonPage.copyPageInfo(page, BeanUtil.copyToList(productService.list(lqw), PlatformProductListResponse.class));
    }
}
