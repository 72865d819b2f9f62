/*
 * Activity extensions check whether one permission is granted and ask the system for several at
 * once. Each first asks m__m whether to redirect its index under the shared key, and if so hands
 * back invocationDispatch's result instead of running its own body.
 */
package app.util4

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.landaren.hotfix.runtime.patch.RuntimeDirector

@JvmField
var m__m : RuntimeDirector? = null

/**
 * 检查权限是否授予
 */
fun Activity.checkPermission(permission: String): Boolean {
    // Index 0 of the shared key; the dispatched value is cast straight to Boolean.
    if (m__m?.isRedirect("33fa106b",0)==true){
        return m__m?.invocationDispatch("33fa106b",0,null,this,permission) as Boolean
    }
    // True only when the permission is currently granted, false otherwise.
    return ContextCompat.checkSelfPermission(
        this,
        permission
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * 请求权限
 */
fun Activity.requestPermission(
    permission: Array<String>,
    requestCode: Int = 0
) {
    if (m__m?.isRedirect("33fa106b",1)==true){
        m__m?.invocationDispatch("33fa106b",1,null,this,permission,requestCode)
        return
    }
    // The answer comes back later through the Activity's onRequestPermissionsResult, tagged with
    // this requestCode, which defaults to 0.
    ActivityCompat.requestPermissions(
        this,
        permission,
        requestCode
    )
}
