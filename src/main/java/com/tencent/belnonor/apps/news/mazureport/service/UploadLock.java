/*
 * Guards a static flag with a fair ReentrantLock: acquire() waits until the flag is clear, then
 * sets it. acquire() returns while still holding the ReentrantLock, and release() unlocks it.
 * Because of that, both calls must run on the same thread, or unlock throws and the exception is
 * caught and printed.
 */
package com.tencent.belnonor.apps.news.mazureport.service;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 同步锁服务
 */

public final class UploadLock {
  private static final String logTag = "b";

  /**
   * Fair mode gives the lock to waiting threads in the order they arrived.
   */
  private static final ReentrantLock lock = new ReentrantLock(true);
  private static final Condition condition = lock.newCondition();
  private static boolean locked = false;


  /**
   * 获取上传锁
   *
   * @return true 锁成功； false 锁失败
   */
  public static boolean acquire() {
    try {
      lock.lock();
      while (locked) {
        condition.await();
      }
      locked = true;
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      release();
      return false;
    }
  }

  /**
   * 释放上传锁
   */
  public static void release() {
    try {
      locked = false;
      condition.signal();
      lock.unlock();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
