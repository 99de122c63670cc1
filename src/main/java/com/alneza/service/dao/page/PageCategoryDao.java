package com.alneza.service.dao.page;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.page.PageCategory;

/**
 * 自定义专用页分类
 */
public interface PageCategoryDao extends BaseMapper<PageCategory> {


}
