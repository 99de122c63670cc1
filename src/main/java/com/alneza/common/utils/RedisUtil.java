package com.alneza.common.utils;

import org.springframework.data.redis.core.RedisTemplate;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Redis 工具类
 */
public class RedisUtil {

    /**
     * 重复提交的判定时间, 秒
     */
    private static final long REPETITION_SECONDS = 600;

    private final RedisTemplate<String, Object> redisTemplate;

    public RedisUtil(RedisTemplate<String, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }

    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    public void set(String key, Object value, Long time, TimeUnit timeUnit) {
        redisTemplate.opsForValue().set(key, value, time, timeUnit);
    }

    public boolean exists(String key) {
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    public void delete(String... keys) {
        redisTemplate.delete(Arrays.asList(keys));
    }

    /**
     * 防重复提交: 首次提交返回 true, 判定时间内再次提交返回 false
     */
    public boolean getRedisRepetition(String key) {
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, 1, REPETITION_SECONDS, TimeUnit.SECONDS));
    }
}
