/*
 * Describes one call to compensate as text: the class and method names, and the parameter count,
 * types and values. paramCount should agree with the entries in paramTypes and paramValues.
 */
package com.alneza.common.model.system;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import java.util.Date;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 任务补偿
 */
@Data
@Accessors(chain = true)
public class TaskResidual {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String methodName;

    private String taskName;

    private String className;

    private Integer paramCount;

    private String paramTypes;

    private String paramValues;

    private Date createTime;
}
