/*
 * Shows a short toast built from a custom layout at the top centre of the screen. The click area
 * forwards to the caller's listener together with the Toast itself, so the listener can cancel it.
 * Before showing, the code reads the Toast's private mTN and mParams fields by reflection to widen
 * the window to the screen width minus 14 dp and to replace its flags. If that fails, it logs the
 * error and shows the toast with its default window settings.
 */
package app.recommend4;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;

import common.display.ScreenUtil;

import app.AppContext;

import java.lang.reflect.Field;

/**
 * 安全软件推荐的Toast
 */
public class SecureRecommendToast {
    public interface ToastClickListener {
        void onClick(Toast toast);
    }

    public static void show(final ToastClickListener l) {
        final Context ctx = AppContext.context;
        LayoutInflater inte = LayoutInflater.from(ctx);
        final View v = inte.inflate(R.layout.layout_toast_for_secure_recommend, null);

        final Toast t = new Toast(ctx);
        t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        t.setDuration(Toast.LENGTH_SHORT);

        // 点击整个区域都需要跳转
        v.findViewById(R.id.click_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (l != null) {
                    l.onClick(t);
                }
            }
        });
        t.setView(v);

        try {
            // If a private field of this name does not exist, getDeclaredField throws. The catch
            // block below absorbs the error and the toast is still shown.
            Object mTN = getPrivateField(t, "mTN");

            if (mTN != null) {
                Object mParams = getPrivateField(mTN, "mParams");

                if (mParams != null && mParams instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams params = (WindowManager.LayoutParams) mParams;
                    params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(14.0F);
                    // These flags are assigned, not combined, so every flag the toast had set
                    // before is replaced by these two.
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE//不聚焦
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;//保持屏幕常亮
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileLog.logInfo(TAG, e.getMessage());
        }
        t.show();
    }

    private static Object getPrivateField(Object paramObject,
                                          String paramString) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField searches only the fields declared by the object's own runtime class,
        // not its superclasses, and throws when the name is not found.
        Field localField = paramObject.getClass().getDeclaredField(paramString);
        if (localField != null) {
            localField.setAccessible(true);
            return localField.get(paramObject);
        }
        return null;
    }

    private static final String TAG = "a";
}
