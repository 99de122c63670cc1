package com.alneza.service.dao.community;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.model.community.CommunityReply;
import com.alneza.common.response.CommunityReplyPageDateResponse;

import java.util.List;
import java.util.Map;

/**
 * 社区留言
 */
public interface CommunityReplyDao extends BaseMapper<CommunityReply> {

    /**
     * 分页列表查询
     * @param param 请求参数
     * @return List<CommunityReplyPageDateResponse>
     */
    List<CommunityReplyPageDateResponse> findPageList(Map<String, Object> param);
}
