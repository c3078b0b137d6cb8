package com.tencent.wscl.wsdownloader.module.networkload.loader;

import com.tencent.wscl.wsdownloader.module.networkload.task.NetworkLoadTask;

/**
 * 
 * Default file task loader accepts task class with user-extended {@link NetworkLoadTask}.
 * 
 *
 * @param <T> task class extended from {@link NetworkLoadTask}
 */
public final class DefaultFileTaskLoader<T extends NetworkLoadTask> extends FileTaskLoader<T> {

}
