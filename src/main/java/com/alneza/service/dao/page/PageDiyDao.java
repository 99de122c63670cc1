package com.alneza.service.dao.page;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.page.PageDiy;

/**
 * 自定义专用页(页面设计)
 */
public interface PageDiyDao extends BaseMapper<PageDiy> {

}
