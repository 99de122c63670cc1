/*
 * Wraps a RedisTemplate for get, set with expiry, existence checks, deletes and a guard against
 * duplicate submissions. It also has a static helper that delays releasing a Redisson lock until
 * the current Spring transaction has finished.
 */
package com.alneza.common.utils;

import org.redisson.api.RLock;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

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

    /**
     * Supplied by the redisUtil bean in ServiceApplication, so values use that template's JSON
     * serializer.
     */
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
        // hasKey can return null, for example inside a pipeline; comparing with Boolean.TRUE turns
        // null into false.
        return Boolean.TRUE.equals(redisTemplate.hasKey(key));
    }

    public void delete(String... keys) {
        // The varargs are sent as one list, so a single delete call removes all the keys.
        redisTemplate.delete(Arrays.asList(keys));
    }

    /**
     * 防重复提交: 首次提交返回 true, 判定时间内再次提交返回 false
     */
    public boolean getRedisRepetition(String key) {
        // SET NX with a 600-second expiry in one atomic step: the first caller gets true and every
        // call with the same key within 600 seconds gets false. A null reply also counts as false.
        // Nothing here deletes the key, so the block lasts the full period unless delete is
        // called.
        return Boolean.TRUE.equals(redisTemplate.opsForValue().setIfAbsent(key, 1, REPETITION_SECONDS, TimeUnit.SECONDS));
    }

    /**
     * 释放当前线程持有的锁: 在事务中时等事务提交或回滚后才释放, 下一个取到锁的才能读到已提交的数据
     */
    public static void unlockAfterTransaction(RLock lock) {
        // With no transaction synchronization active there is nothing to wait for, so the lock is
        // released at once.
        if (!TransactionSynchronizationManager.isSynchronizationActive()) {
            unlockIfHeld(lock);
            return;
        }
        // afterCompletion runs after commit and after rollback alike, so the lock is released in
        // both cases.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCompletion(int status) {
                unlockIfHeld(lock);
            }
        });
    }

    private static void unlockIfHeld(RLock lock) {
        // Redisson throws IllegalMonitorStateException when a thread unlocks a lock it does not
        // hold, for example after the lease has expired; this check prevents that.
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
