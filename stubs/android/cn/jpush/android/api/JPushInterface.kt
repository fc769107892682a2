// Stand-in for the push service's Android SDK (not served by the registry here): it only records the
// alias the app binds, so the app's push calls run. No push ever arrives through it.
package cn.jpush.android.api

import android.content.Context
import android.util.Log

object JPushInterface {
    @Volatile
    var alias: String? = null
        private set

    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String) {
        this.alias = alias
        Log.i("JPushInterface", "setAlias seq=$sequence alias=$alias")
    }

    @JvmStatic
    fun deleteAlias(context: Context, sequence: Int) {
        alias = null
        Log.i("JPushInterface", "deleteAlias seq=$sequence")
    }
}
