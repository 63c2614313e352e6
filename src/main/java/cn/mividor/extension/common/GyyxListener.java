/*
 * Game-side callback: onComplete and onError each carry a Bundle, while onCancel carries nothing.
 */
package cn.mividor.extension.common;

import android.os.Bundle;

/**
 * 游戏传入的回调
 */
public interface GyyxListener {

    void onComplete(Bundle bundle);

    void onError(Bundle bundle);

    void onCancel();
}
