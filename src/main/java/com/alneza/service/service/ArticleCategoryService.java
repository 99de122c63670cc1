package com.alneza.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.alneza.common.model.article.ArticleCategory;
import com.alneza.common.request.ArticleCategoryRequest;
import com.alneza.common.response.ArticleCategoryResponse;

import java.util.List;

/**
* ArticleCategoryService 接口
*/
public interface ArticleCategoryService extends IService<ArticleCategory> {

    /**
     * 获取后台列表
     * @return List<ArticleCategoryResponse>
     */
    List<ArticleCategoryResponse> getAdminList();

    /**
     * 新增文章分类
     * @param articleCategoryRequest 新增参数
     * @return Boolean
     */
    Boolean create(ArticleCategoryRequest articleCategoryRequest);

    /**
     * 根据id删除文章分类
     * @param id 文章分类id
     * @return Boolean
     */
    Boolean deleteById(Integer id);

    /**
     * 编辑文章分类
     * @param articleCategoryRequest 分类参数
     * @return Boolean
     */
    Boolean edit(ArticleCategoryRequest articleCategoryRequest);

    /**
     * 更改分类显示状态
     * @param id 分类id
     * @return Boolean
     */
    Boolean categorySwitch(Integer id);

    /**
     * 获取文章分类列表
     */
    List<ArticleCategoryResponse> getFrontList();
}
