/*
 * Callback contract between host pages and a pluggable implementation, which ServiceRegistry
 * resolves to ActivityCallbackImpl. It covers activity attachment, permission results, dialogs
 * paired with a PageLifecycle, option toggles, TipType-keyed events with optional Bundle data,
 * binding an ActivityListener, saving data, and opening the auto-renew and VIP pages.
 */
package app.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.event.ActivityListener;
import app.event.PageLifecycle;
import app.event.ToggleListener;

import storage.TipType;

public interface ActivityCallback {

    void onReady();


    void onAttach(@NonNull Activity resultTask);

    void onPermissionResult(Activity activity, int code, @NonNull TipType tipType);

    void onDialog(String reason, @NonNull Activity activity, @NonNull PageLifecycle lifecycle);

    void onOption(String requestCode, @NonNull ToggleListener resultTask);

    void onEvent(@NonNull TipType resultTask);

    void onEventData(@NonNull TipType resultTask, Bundle bundle);

    void onBind(ActivityListener activityListener);

    void onSaveData(TipType type,Bundle data);

    void openAutoRenewPage(Activity activity);

    void openVipCenter(@NonNull TipType tipType);
}
