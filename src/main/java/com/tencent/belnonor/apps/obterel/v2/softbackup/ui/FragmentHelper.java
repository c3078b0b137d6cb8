/*
 * Static helper that checks both arguments for null, then adds a fragment to a container in a
 * single committed FragmentManager transaction.
 */
package com.tencent.belnonor.apps.obterel.v2.softbackup.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

/**
 * 包含Transaction的工具方法: 添加Fragment .
 *
 */
public class FragmentHelper {

    /**
     * 添加一个Fragment到指定FragmentManager的指定Container中去.
     *
     * @param fragmentManager 指定的FragmentManager
     * @param fragment        需要被添加的Fragment
     * @param containerId     需要添加到的容器ID
     */
    public static void addFragment(@NonNull FragmentManager fragmentManager,
                                   @NonNull Fragment fragment, int containerId) {
        // 预检查
        Objects.requireNonNull(fragmentManager);
        Objects.requireNonNull(fragment);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, fragment);

        // commit() only schedules the transaction, so the fragment is not attached yet when this
        // returns. It throws if the manager's state has already been saved.
        transaction.commit();
    }

}
