package com.zalrevel.util.thread;

/**
 * 交给MyExecutorService执行的任务
 */
public abstract class MyThread implements Runnable {
}
