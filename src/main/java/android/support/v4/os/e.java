/*
 * Deferred action that stores a target, an argument and an int code, then on run picks one of six
 * branches by its kind field. The branches deliver a ResultReceiver result, hand a value to a
 * callback found by code in a registry, report an IntentSender failure, apply a typeface and style
 * to a TextView, answer a permission request from current grants, or call J on a
 * BottomSheetBehavior. The constructors differ only in argument order, and the last always sets
 * kind 5.
 */
package android.support.v4.os;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.h;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class e implements Runnable {

    /**
     * Kind selector; any value outside 0 to 4 reaches the default bottom sheet branch.
     */
    public final int a;

    public final Object d;

    public final Object c;

    public final int b;

    public e(Object target, int code, Object argument, int kind) {
        this.a = kind;
        this.d = target;
        this.b = code;
        this.c = argument;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                ((ResultReceiver) this.d).onReceiveResult(this.b, (Bundle) this.c);
                return;
            case 1:
                Object obj = ((androidx.activity.result.contract.a) this.c).a;
                h registry = (h) this.d;
                // Code b is mapped to a key through a_3; an unknown code drops the value without
                // any effect.
                String key = (String) registry.a_3.get(this.b);
                if (key != null) {
                    androidx.activity.result.e entry = (androidx.activity.result.e) registry.e.get(key);
                    if (entry != null) {
                        androidx.activity.result.a callback = entry.a;
                        // With an entry, its callback runs only if the key was still in d_2, so a
                        // delivery after removal is ignored; with no entry the value is stored in
                        // f under the key and the key is removed from g.
                        if (registry.d_2.remove(key)) {
                            callback.a(obj);
                        }
                    } else {
                        registry.g.remove(key);
                        registry.f.put(key, obj);
                    }
                    return;
                }
                return;
            case 2:
                // The exception travels in an Intent passed to a on the registry with result code
                // 0.
                Intent intent = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException) this.c);
                ((h) this.d).a(this.b, 0, intent);
                return;
            case 3:
                ((TextView) this.c).setTypeface((Typeface) this.d, this.b);
                return;
            case 4:
                String[] strArr = (String[]) this.c;
                int[] iArr = new int[strArr.length];
                Context context = (Activity) this.d;
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                int length = strArr.length;
                // Each name is checked against this app's package, giving one grant result per
                // requested permission; an empty array yields an empty result array.
                for (int index = 0; index < length; index++) {
                    iArr[index] = packageManager.checkPermission(strArr[index], packageName);
                }
                ((androidx.core.app.b) context).onRequestPermissionsResult(this.b, strArr, iArr);
                return;
            default:
                ((BottomSheetBehavior) this.d).J((View) this.c, this.b, false);
                return;
        }
    }

    public e(Object argument, Object target, int code, int kind) {
        this.a = kind;
        this.c = argument;
        this.d = target;
        this.b = code;
    }

    public e(BottomSheetBehavior bottomSheetBehavior, View view, int i) {
        this.a = 5;
        this.d = bottomSheetBehavior;
        this.c = view;
        this.b = i;
    }
}
