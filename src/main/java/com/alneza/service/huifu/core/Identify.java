/*
 * Marks a type, readable by reflection at runtime, as paired with a request class.
 */
package com.alneza.service.huifu.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//汇付交易请求标识信息
//用于标记当前类与某个请求类是对应关系
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Identify {
	/**
	 * Required; has no default.
	 */
	Class requestClass();
}
