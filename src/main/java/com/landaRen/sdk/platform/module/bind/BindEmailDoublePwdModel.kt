package com.landaRen.sdk.platform.module.bind

/** The model of the email bind page with two password fields; the page sends no request of its own. */
class BindEmailDoublePwdModel
