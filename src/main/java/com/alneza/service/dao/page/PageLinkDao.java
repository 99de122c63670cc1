package com.alneza.service.dao.page;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.page.PageLink;

/**
 * 自定义页面链接
 */
public interface PageLinkDao extends BaseMapper<PageLink> {
}
