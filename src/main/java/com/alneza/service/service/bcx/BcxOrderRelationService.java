/*
 * Service contract for order relation records on top of MyBatis-Plus IService. It offers lookup by
 * id, lookup by order number returning response objects, paged listing filtered by an example
 * entity, and create, update and delete that report success as Boolean.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxOrderRelation;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.response.bcx.BcxOrderRelationResponse;

import java.util.List;

/**
 * (BcxOrderRelation)表服务接口
 */
public interface BcxOrderRelationService extends IService<BcxOrderRelation> {

    /**
     * Returns the entity itself rather than a response type.
     */
    public BcxOrderRelation queryById(Integer id);
    /**
     * 通过orderNo查询多列排序，默认查出第一条，brief参数控制查全部
     * @param orderNo 订单号
     * @param brief 是否只查第一条
     */
    public List<BcxOrderRelationResponse> queryByOrderNo(String orderNo, Boolean brief);

    public PageInfo<BcxOrderRelation> queryPagedList(BcxOrderRelation bcxOrderRelation, PageParamRequest pageParamRequest);
    
    public Boolean create(BcxOrderRelation bcxOrderRelation);

    public Boolean update(BcxOrderRelation bcxOrderRelation);

    public Boolean delete(Integer ID);
}
