package com.alneza.common.response;

import com.alneza.common.model.bcx.BcxDepartmentMember;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 部门成员
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BcxDepartmentMemberResponse extends BcxDepartmentMember {
}
