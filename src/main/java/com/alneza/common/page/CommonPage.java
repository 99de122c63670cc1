/*
 * Rewraps a converted list with the paging figures of the query page it came from.
 */
package com.alneza.common.page;

import com.github.pagehelper.Page;
import com.github.pagehelper.PageInfo;

import java.util.List;

/**
 * 分页
 */
public class CommonPage {

    /**
     * 以 PageHelper 的分页信息包装另一个列表
     */
    public static <T> PageInfo<T> copyPageInfo(Page<?> originPage, List<T> list) {
        // A PageInfo built from the list alone would describe only that list, so the figures are
        // copied from originPage. For example, 20 items from page 2 of 95 rows keep total 95 and
        // pages 5.
        PageInfo<T> pageInfo = new PageInfo<>(list);
        pageInfo.setPages(originPage.getPages());
        pageInfo.setPageNum(originPage.getPageNum());
        pageInfo.setPageSize(originPage.getPageSize());
        pageInfo.setTotal(originPage.getTotal());
        return pageInfo;
    }
}
