package com.torvinor.module.pay.platform.view

import android.app.AlertDialog
import android.content.Context

/** The loading dialog shown while an order is being created. */
class ChangeIconProgressDialog(context: Context) : AlertDialog(context)
