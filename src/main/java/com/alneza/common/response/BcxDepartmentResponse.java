/*
 * Builds a department tree in which each node extends BcxDepartment with its members. childList
 * nests the same type, so the tree can go to any depth.
 */
package com.alneza.common.response;

import com.alneza.common.model.bcx.BcxDepartment;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * 部门树
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxDepartmentResponse extends BcxDepartment {

    private List<BcxDepartmentResponse> childList;

    private List<BcxDepartmentMemberResponse> memberList;
}
