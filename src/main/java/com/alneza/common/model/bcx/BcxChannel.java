/*
 * Maps a channel known internally by its numeric id and externally by the string bcxId, with a
 * name and cooperation start and end times.
 */
package com.alneza.common.model.bcx;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Date;

/**
 * 渠道
 */
@Data
@Accessors(chain = true)
public class BcxChannel {

    @TableId(type = IdType.AUTO)
    private Integer id;

    private String bcxId;

    private String name;

    private Date cooperationStartTime;

    private Date cooperationEndTime;
}
