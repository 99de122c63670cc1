package com.alneza.service.dao.community;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.alneza.common.dto.CommunityNotePageDateDto;
import com.alneza.common.model.community.CommunityNotes;

import java.util.List;
import java.util.Map;

/**
 * 社区笔记Dao
 */
public interface CommunityNotesDao extends BaseMapper<CommunityNotes> {


    /**
     * 分页查找
     * @param param 请求参数
     * @return List<CommunityNotePageDateDto>
     */
    List<CommunityNotePageDateDto> findPageList(Map<String, Object> param);
}
