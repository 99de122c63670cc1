/*
 * Manages the current user's bank cards: paging, binding, editing, choosing the default and
 * unbinding. Every operation resolves the user through UserService, and those acting on an
 * existing card load it first and reject it when it belongs to another user. Bind and edit look
 * the card number up across all users and refuse one held by a different card. checkDefault runs
 * before the card itself is saved, clearing the flag on the user's stored cards when this card is
 * default, or forcing it on when no other stored card is. Unbinding a default card promotes
 * another one.
 */
package com.alneza.service.service.impl;

import cn.hutool.core.collection.CollectionUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.pagehelper.Page;
import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.bcx.BcxUserBank;
import com.alneza.common.page.CommonPage;
import com.alneza.common.request.BcxUserAddBankCardRequest;
import com.alneza.common.request.BcxUserEditBankCardRequest;
import com.alneza.common.request.BcxUserOperateBankCardRequest;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.result.CommonResultCode;
import com.alneza.common.utils.IdGeneratorSnowflake;
import com.alneza.service.dao.BcxUserBankDao;
import com.alneza.service.service.BcxUserBankService;
import com.alneza.service.service.UserService;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 用户银行卡 服务实现类
 * </p>
 *
 */
@Service
public class BcxUserBankServiceImpl extends ServiceImpl<BcxUserBankDao, BcxUserBank> implements BcxUserBankService {

    @Resource
    private BcxUserBankDao dao;
    @Autowired
    private UserService userService;
    @Autowired
    private IdGeneratorSnowflake snowflake;

    /**
     * 分页查询显示用户的银行卡信息
     * @param pageParamRequest 分页参数
     * @return PageInfo
     */
    @Override
    public PageInfo<BcxUserBank> getPage(PageParamRequest pageParamRequest) {
        Integer userId = userService.getUserId();
        LambdaQueryWrapper<BcxUserBank> lqw = Wrappers.lambdaQuery();
        //只查询当前用户的银行卡
        lqw.eq(BcxUserBank::getUid, userId);
        //创建时间正序排
        lqw.orderByAsc(BcxUserBank::getCreateTime);
        // startPage comes after the wrapper is built but right before selectList, the query it
        // limits and counts; nothing may run a query between them.
        Page<BcxUserBank> page = PageHelper.startPage(pageParamRequest.getPage(), pageParamRequest.getLimit());
        List<BcxUserBank> bankList = dao.selectList(lqw);
        return CommonPage.copyPageInfo(page, bankList);
    }

    /**
     * 绑定用户银行卡
     * @param request 请求参数
     * @return 是否绑定成功
     */
    @Override
    @Transactional
    public Boolean bindBankCard(BcxUserAddBankCardRequest request) {
        Integer userId = userService.getUserId();
        // The number is checked against every user's cards, not only this user's; selectOne also
        // assumes at most one stored row per number.
        BcxUserBank exist = getByBankCardNo(request.getBankCardNo());
        if (exist != null) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("该银行卡号已经被绑定，请重新输入"));
        }
        BcxUserBank userBank = new BcxUserBank();
        // Copies the request's matching properties; id, uid, status and both times are then set
        // here, so they take these values whatever the request held.
        BeanUtils.copyProperties(request, userBank);
        //主健id用雪花算法
        userBank.setId(snowflake.snowflakeId());
        userBank.setUid(userId);
        //启用状态
        userBank.setStatus(1);
        userBank.setCreateTime(new Date());
        userBank.setUpdateTime(new Date());
        // Runs before save, so the new card is not yet in the stored list that checkDefault reads
        // and its flag is decided against the user's existing cards only.
        checkDefault(userId, userBank);
        save(userBank);
        return true;
    }

    /**
     * 修改用户银行卡
     * @param request 请求参数
     * @return 是否修改成功
     */
    @Override
    @Transactional
    public Boolean editBankCard(BcxUserEditBankCardRequest request) {
        Integer userId = userService.getUserId();
        BcxUserBank exist = getByBankCardNo(request.getBankCardNo());
        // A matching number is allowed only when it belongs to the card being edited, so
        // resubmitting a card's own number passes.
        if (exist != null && exist.getId().longValue() != request.getId().longValue()) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("该银行卡号已经被绑定，请重新输入"));
        }
        BcxUserBank userBank = getById(request.getId());
        if (userBank == null) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("要修改的银行卡不存在"));
        }
        //只能修改自己的银行卡
        if (userBank.getUid().intValue() != userId.intValue()) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("只能修改自己的银行卡"));
        }
        // The request is copied onto the loaded row after the ownership check, so its values
        // overwrite the stored ones for every matching property.
        BeanUtils.copyProperties(request, userBank);
        userBank.setUpdateTime(new Date());
        // Example: cards A (default) and B; editing B with the default flag 1 makes checkDefault
        // clear the stored A and B in one batch, then updateById writes B back with 1, leaving
        // only B default. The batch must run before this update or it would reset B.
        checkDefault(userId, userBank);
        updateById(userBank);
        return true;
    }

    /**
     * 将指定银行卡设置为默认
     * @param request 请求参数
     * @return 是否设置成功
     */
    @Override
    @Transactional
    public Boolean setBankCardDefault(BcxUserOperateBankCardRequest request) {
        Integer userId = userService.getUserId();
        BcxUserBank userBank = getById(request.getId());
        if (userBank == null) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("要设置的银行卡不存在"));
        }
        //只能设置自己的银行卡
        if (userBank.getUid().intValue() != userId.intValue()) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("只能设置自己的银行卡"));
        }
        // Forcing the flag to 1 makes checkDefault clear every other card of the user before this
        // row is written.
        userBank.setIsDefault(1);
        userBank.setUpdateTime(new Date());
        checkDefault(userId, userBank);
        updateById(userBank);
        return true;
    }

    /**
     * 解绑用户银行卡
     * @param request 请求参数
     * @return 是否解绑成功
     */
    @Override
    @Transactional
    public Boolean unbindBankCard(BcxUserOperateBankCardRequest request) {
        Integer userId = userService.getUserId();
        BcxUserBank userBank = getById(request.getId());
        if (userBank == null) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("要删除的银行卡不存在"));
        }
        //只能删除自己的银行卡
        if (userBank.getUid().intValue() != userId.intValue()) {
            throw new CrmebException(CommonResultCode.ERROR.setMessage("只能删除自己的银行卡"));
        }
        //删除的是默认卡时，将其他银行卡中的第一张设置为默认
        if (userBank.getIsDefault().intValue() == 1) {
            // getByUid applies no ordering, so the card promoted is the first the database
            // returns, not necessarily the oldest; the filter skips the card being deleted, which
            // is still stored at this point.
            List<BcxUserBank> bankList = getByUid(userId);
            if (CollectionUtil.isNotEmpty(bankList)) {
                Optional<BcxUserBank> bcxUserBankOptional = bankList.stream().filter(bank -> bank.getId().longValue() != userBank.getId().longValue()).findFirst();
                // Empty when the deleted card was the user's only one, in which case no card is
                // promoted.
                if (bcxUserBankOptional.isPresent()) {
                    BcxUserBank bcxUserBank = bcxUserBankOptional.get();
                    bcxUserBank.setIsDefault(1);
                    bcxUserBank.setUpdateTime(new Date());
                    updateById(bcxUserBank);
                }
            }
        }
        // The delete comes after any promotion, inside the same transaction.
        removeById(userBank.getId());
        return true;
    }

    /**
     * 根据银行卡号查询
     * @param bankCardNo 银行卡号
     * @return BcxUserBank
     */
    private BcxUserBank getByBankCardNo(String bankCardNo) {
        LambdaQueryWrapper<BcxUserBank> lqw = Wrappers.lambdaQuery();
        lqw.eq(BcxUserBank::getBankCardNo, bankCardNo);
        // Returns null when the number is unused; the match spans all users.
        return dao.selectOne(lqw);
    }

    /**
     * 根据uid获取用户银行卡列表
     * @param uid 用户id
     * @return List<BcxUserBank>
     */
    private List<BcxUserBank> getByUid(Integer uid) {
        LambdaQueryWrapper<BcxUserBank> lqw = Wrappers.lambdaQuery();
        lqw.eq(BcxUserBank::getUid, uid);
        // Every card of the user, in no particular order and regardless of status.
        return dao.selectList(lqw);
    }

    /**
     * 判断银行卡的默认设置是否合理，是否需要修改为默认卡
     * @param userBank 当前银行卡信息
     */
    private void checkDefault(Integer userId, BcxUserBank userBank) {
        // Reads stored rows, so during an edit the list holds this card's old version and during a
        // bind it does not; the in-memory userBank object is not saved here, callers save it
        // afterwards.
        List<BcxUserBank> bankList = getByUid(userId);
        //将其他银行卡全部改为是非默认
        if (userBank.getIsDefault().intValue() == 1) {
            if (CollectionUtil.isNotEmpty(bankList)) {
                for (BcxUserBank bcxUserBank : bankList) {
                    bcxUserBank.setIsDefault(0);
                }
            }
            // The cleared rows, possibly including this card's stored copy, are written before the
            // caller saves userBank, whose in-memory flag stays 1.
            updateBatchById(bankList);
        } else if (bankList.stream().noneMatch(bank -> bank.getIsDefault().intValue() == 1 && bank.getId().longValue() != userBank.getId().longValue())) {
            // A non-default card is made default when no other stored card of the user is default,
            // so a first card is always default and the default card cannot be edited to 0.
            userBank.setIsDefault(1);
        }
    }
}
