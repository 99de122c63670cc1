/*
 * Declares the service for user-organisation authorisation records. On top of the generic
 * persistence operations, it adds id lookup, paging, creation from a request object, update and
 * delete by id. It also declares queryUserOrg, a lookup that takes no arguments.
 */
package com.alneza.service.service.bcx;

import com.baomidou.mybatisplus.extension.service.IService;
import com.github.pagehelper.PageInfo;
import com.alneza.common.model.bcx.BcxUserOrgAuth;
import com.alneza.common.request.PageParamRequest;
import com.alneza.common.request.bcx.BcxUserOrgAuthRequest;

public interface BcxUserOrgAuthService extends IService<BcxUserOrgAuth> {

	BcxUserOrgAuth queryById(Integer id);

	PageInfo<BcxUserOrgAuth> queryPagedList(BcxUserOrgAuth request, PageParamRequest pageParamRequest);

	Boolean create(BcxUserOrgAuthRequest bcxUserOrgAuthRequest);

	Boolean update(BcxUserOrgAuth request);

	Boolean delete(Integer id);

	BcxUserOrgAuth queryUserOrg();

}
