/*
 * Service contract for files attached to offline payments. It returns one record as a response, a
 * paged response list filtered by a request object, and the entities linked to one order number.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxPayOfflineFile;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxPayOfflineFileRequest;
import com.alneza.common.response.bcx.BcxPayOfflineFileResponse;

import java.util.List;

/**
 * (BcxPayOfflineFile)表服务接口
 */
public interface BcxPayOfflineFileService extends IService<BcxPayOfflineFile> {
    public BcxPayOfflineFileResponse queryById(Integer id);

    public PageInfo<BcxPayOfflineFileResponse> queryPagedList(BcxPayOfflineFileRequest bcxPayOfflineFileRequest, PageParamRequest pageParamRequest);

    /**
     * Returns entities, not responses.
     */
    List<BcxPayOfflineFile> queryByOrderNo(String main);
}
