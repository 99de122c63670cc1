package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.user.User;

import java.util.List;
import java.util.Map;

/**
 * 用户 服务类
 */
public interface UserService extends IService<User> {

    /**
     * 当前登录用户id, 未登录时为 null
     */
    Integer getUserId();

    /**
     * 当前登录用户id, 未登录时抛出异常
     */
    Integer getUserIdException();

    /**
     * 当前登录用户, 未登录时为 null
     */
    User getInfo();

    /**
     * 按 uid 批量取用户, 以 uid 为键
     */
    Map<Integer, User> getUidMapList(List<Integer> uidList);
}
