package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxUserBank;
import com.alneza.common.request.BcxUserAddBankCardRequest;
import com.alneza.common.request.BcxUserEditBankCardRequest;
import com.alneza.common.request.BcxUserOperateBankCardRequest;
import com.alneza.common.request.PageParamRequest;

/**
 * 品做佣用户银行卡 服务类
 */
public interface BcxUserBankService extends IService<BcxUserBank> {
    
    /**
     * 分页显示列表
     * 根据当前登录用户id
     *
     * @param pageParamRequest 分页类参数
     * @return PageInfo
     */
    PageInfo<BcxUserBank> getPage(PageParamRequest pageParamRequest);
    
    /**
     * 绑定银行卡
     *
     * @return {@link Boolean }
     */
    Boolean bindBankCard(BcxUserAddBankCardRequest request);

    /**
     * 编辑银行卡
     *
     * @param request 请求
     * @return {@link Boolean }
     */
    Boolean editBankCard(BcxUserEditBankCardRequest request);

    /**
     * 设置默认
     *
     * @param request 请求
     * @return {@link Boolean }
     */
    Boolean setBankCardDefault(BcxUserOperateBankCardRequest request);

    /**
     * 删除银行卡
     *
     * @param request 请求
     * @return {@link Boolean }
     */
    Boolean unbindBankCard(BcxUserOperateBankCardRequest request);
}
