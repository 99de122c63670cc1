/*
 * Maps one visit by a user, with the visit date held as text rather than as a Date.
 */
package com.alneza.common.model.record;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;


/**
 * 用户访问记录
 */
@Data
@Accessors(chain = true)
public class UserVisitRecord {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private Integer uid;

    private String date;
}
