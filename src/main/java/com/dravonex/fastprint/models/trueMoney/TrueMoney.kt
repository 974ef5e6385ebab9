/*
 * Keeps a token in one lazily created shared instance; getInstance creates it on the first call,
 * and clear resets only the token.
 */
package com.dravonex.fastprint.models.trueMoney

import com.dravonex.fastprint.framework.preference.AppPreference

class TrueMoney {
    private var appPreference: AppPreference? = null
    var token : String? = null

    fun clear(){
        token = null
    }

    companion object{
        private var instance: TrueMoney? = null
        fun getInstance(): TrueMoney{
            if(instance==null){
                instance = TrueMoney()
            }
            return instance!!
        }
    }
}
