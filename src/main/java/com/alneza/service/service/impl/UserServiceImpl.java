package com.alneza.service.service.impl;

import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.alneza.common.exception.CrmebException;
import com.alneza.common.model.user.User;
import com.alneza.common.utils.RequestUtil;
import com.alneza.service.dao.UserDao;
import com.alneza.service.service.UserService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * 用户 服务实现类
 *
 * Sign-in stand-in: sign-in is not part of this library. The caller's login layer puts the signed-in
 * user's id into the request attribute {@link #USER_ID_ATTRIBUTE} of the current web request
 * (RequestContextHolder); this class only reads it.
 */
@Service
public class UserServiceImpl extends ServiceImpl<UserDao, User> implements UserService {

    /** 当前请求中登录用户id的属性名 */
    public static final String USER_ID_ATTRIBUTE = "uid";

    @Override
    public Integer getUserId() {
        if (RequestContextHolder.getRequestAttributes() == null) {
            return null;
        }
        Object uid = RequestUtil.getRequest().getAttribute(USER_ID_ATTRIBUTE);
        return uid == null ? null : Integer.valueOf(uid.toString());
    }

    @Override
    public Integer getUserIdException() {
        Integer userId = getUserId();
        if (userId == null) {
            throw new CrmebException("登录信息已过期，请重新登录！");
        }
        return userId;
    }

    @Override
    public User getInfo() {
        Integer userId = getUserId();
        return userId == null ? null : getById(userId);
    }

    @Override
    public Map<Integer, User> getUidMapList(List<Integer> uidList) {
        Map<Integer, User> map = new HashMap<>();
        if (CollUtil.isEmpty(uidList)) {
            return map;
        }
        listByIds(uidList).forEach(user -> map.put(user.getId(), user));
        return map;
    }
}
