/*
 * MyBatis-Plus mapper that gives BcxOrderFapiao rows BaseMapper's generic CRUD.
 */
package com.alneza.service.dao.bcx;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.bcx.BcxOrderFapiao;

public interface BcxOrderFapiaoDao extends BaseMapper<BcxOrderFapiao> {

}
