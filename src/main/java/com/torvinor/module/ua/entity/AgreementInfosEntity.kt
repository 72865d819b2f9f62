package com.torvinor.module.ua.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AgreementInfosEntity {
    /**
     * Left null, not empty, when marketing_agreements is missing, so callers must null-check.
     */
    @Expose
    @SerializedName("marketing_agreements")
    var infoEntities:List<AgreementInfoEntity>?=null
}
