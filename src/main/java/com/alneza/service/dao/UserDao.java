package com.alneza.service.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.user.User;

/**
 * 用户
 */
public interface UserDao extends BaseMapper<User> {

}
