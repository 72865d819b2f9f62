/*
 * Builds and posts app notifications from state shared across the whole process. show gets the
 * NotificationManager, takes a builder from createBuilder (which makes the single channel on API
 * 26+ the first time), fills it through applyCommonConfig, then adds a tap action from
 * buildPendingIntent via applyContentIntent. It posts the result and records lastNotification,
 * lastId and, when asked, the id that cancelAll later removes. buildNotification follows the same
 * path but returns the notification without posting it. Every public method first asks m__m
 * whether to redirect; if so, invocationDispatch's result replaces the local body.
 */
package app.util4

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.log.Logger
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.net.URISyntaxException
import java.util.Random

object PushNotifier {
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * createBuilder registers the channel under this id, and applyCommonConfig sets it on every
     * builder, so a changed value leads to a separate channel being registered.
     */
    const val CHANNEL_ID = "_channel_mihoyo_push_"
    const val CHANNEL_NAME = "Cloud Game Push Channel"

    /**
     * Holds the ids posted by show with wantClear set; cancelAll cancels and empties it. The same
     * id can appear more than once if mId is reused.
     */
    @JvmField
    var notificationIds: ArrayList<Int> = arrayListOf()

    /**
     * Assigned only by show, so getManager returns null until show has run once.
     */
    @JvmField
    var manager: NotificationManager? = null
    /**
     * Cached so the channel is created once per process. The importance passed on that first
     * creation is the one the channel keeps; later importance arguments do not change it.
     */
    @JvmField
    var channel: NotificationChannel? = null

    @JvmField
    var lastNotification: Notification? = null
    /**
     * Starts at 0 rather than null and is overwritten by each show call.
     */
    @JvmField
    var lastId: Int? = 0

    fun buildNotification(context: Context, smallIcon: Int, title: String, content: CharSequence, vibrate: Boolean): Notification {
        if (m__m?.isRedirect("-4878aa3a",1)==true){
            return m__m?.invocationDispatch("-4878aa3a",1,this, *arrayOf(context,smallIcon,title,content,vibrate)) as Notification
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = createBuilder(context, manager, NotificationManager.IMPORTANCE_HIGH)
        builder.setOnlyAlertOnce(true)
        applyCommonConfig(builder, smallIcon, null, title, content,isVibrateEnable = vibrate)
        val intent = buildPendingIntent(context, "cloudys://enqueue")
        applyContentIntent(builder, intent)
        return builder.build()
    }

    /**
     * Only ids recorded with wantClear are cancelled; notifications shown without that flag stay
     * visible.
     */
    fun cancelAll(context: Context) {
        if (m__m?.isRedirect("-4878aa3a",3)==true){
            m__m?.invocationDispatch("-4878aa3a",3,this, *arrayOf(context))
            return
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        for (id in notificationIds) {
            manager.cancel(id)
        }
        notificationIds.clear()
    }

    fun getLastNotification(): Notification? {
        if (m__m?.isRedirect("-4878aa3a",5)==true){
            return m__m?.invocationDispatch("-4878aa3a",5,this) as Notification?
        }

        return lastNotification
    }

    fun getLastId(): Int? {
        if (m__m?.isRedirect("-4878aa3a",6)==true){
            return m__m?.invocationDispatch("-4878aa3a",6,this) as Int?
        }

        return lastId
    }

    fun getManager(): NotificationManager? {
        if (m__m?.isRedirect("-4878aa3a",4)==true){
            return m__m?.invocationDispatch("-4878aa3a",4,this) as NotificationManager?
        }

        return manager
    }

    /**
     * Returns the id used: mId when it is non-zero, otherwise a random one, so 0 itself can never
     * be requested. Posting under an id that is already shown replaces that notification.
     */
    fun show(
        context: Context,
        smallIcon: Int,
        largeIcon: Bitmap?,
        title: String,
        content: String,
        page: String,
        importance: Int = NotificationManager.IMPORTANCE_HIGH,
        contentView: RemoteViews? = null,
        isVibrateEnable: Boolean = true,
        mId: Int = 0,
        wantClear:Boolean = false
    ): Int {
        if (m__m?.isRedirect("-4878aa3a",2)==true){
            return m__m?.invocationDispatch("-4878aa3a",2,this, *arrayOf(context,smallIcon,largeIcon,title,content,page,importance,contentView,isVibrateEnable,mId,wantClear)) as Int
        }

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        this.manager = manager
        val builder = createBuilder(context, manager, importance)
        val id = if (mId == 0) generateId() else mId
        applyCommonConfig(builder, smallIcon, largeIcon, title, content, contentView, isVibrateEnable)
        val intent = buildPendingIntent(context, page)
        applyContentIntent(builder, intent)
        // lastNotification and lastId are set around notify, so after show returns both describe
        // this call.
        lastNotification = builder.build()
        manager.notify(id, builder.build())
        lastId = id
        if (wantClear) {
            notificationIds.add(id)
        }
        return id
    }

    fun generateId(): Int {
        if (m__m?.isRedirect("-4878aa3a",10)==true){
            return m__m?.invocationDispatch("-4878aa3a",10,this) as Int
        }

        // Gives a value in 0 until 500000 from a fresh Random. It is not checked against earlier
        // ids, so a repeat replaces the older notification.
        return Random().nextInt(500000)
    }

    fun createBuilder(ctx: Context, nm: NotificationManager, importance: Int): NotificationCompat.Builder {
        if (m__m?.isRedirect("-4878aa3a",0)==true){
            return m__m?.invocationDispatch("-4878aa3a",0,this, *arrayOf(ctx,nm,importance)) as NotificationCompat.Builder
        }

        // Channels exist only from API 26 (O); older versions use the builder constructor that
        // takes no channel.
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channel == null) {
                val chan = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance)
                channel = chan
                nm.createNotificationChannel(chan)
            }
            NotificationCompat.Builder(ctx, CHANNEL_ID)
        } else {
            NotificationCompat.Builder(ctx)
        }
        return builder
    }

    /**
     * A null title, content or large icon is passed to the builder as given. On API 26+ the
     * channel, not these builder calls, decides whether lights and vibration apply.
     */
    @Suppress("DEPRECATION")
    fun applyCommonConfig(
        builder: NotificationCompat.Builder,
        smallIcon: Int,
        largeIcon: Bitmap?,
        title: String?,
        content: CharSequence?,
        contentView: RemoteViews? = null,
        isVibrateEnable: Boolean = true
    ) {
        if (m__m?.isRedirect("-4878aa3a",8)==true){
            m__m?.invocationDispatch("-4878aa3a",8,this, *arrayOf(builder,smallIcon,largeIcon,title,content,contentView,isVibrateEnable))
            return
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID)
        }
        builder.setSmallIcon(smallIcon)
            .setLargeIcon(largeIcon)
            .setContentTitle(title)
            .setContentText(content)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setLights(Color.GREEN, 100, 100)
        if (isVibrateEnable) {
            // The first value is the delay before starting, then off and on periods alternate:
            // wait 500 ms, buzz 500, pause 500, buzz 500, pause 500.
            builder.setVibrate(longArrayOf(500, 500, 500, 500, 500))
        }
        if (contentView != null) {
            builder.setCustomContentView(contentView)
        }
    }

    /**
     * A null bitmap, or null or empty info, leaves the matching builder field as it was.
     */
    fun applyLargeIconAndInfo(builder: NotificationCompat.Builder, largeIconBitmap: Bitmap?, info: String?) {
        if (m__m?.isRedirect("-4878aa3a",7)==true){
            m__m?.invocationDispatch("-4878aa3a",7,this, *arrayOf(builder,largeIconBitmap,info))
            return
        }

        if (largeIconBitmap != null) {
            builder.setLargeIcon(largeIconBitmap)
        }
        if (!TextUtils.isEmpty(info)) {
            builder.setContentInfo(info)
        }
    }

    fun applyContentIntent(builder: NotificationCompat.Builder, intent: PendingIntent?) {
        if (m__m?.isRedirect("-4878aa3a",9)==true){
            m__m?.invocationDispatch("-4878aa3a",9,this, *arrayOf(builder,intent))
            return
        }

        // A null intent leaves the notification with no tap action.
        if (intent != null) {
            builder.setContentIntent(intent)
        }
    }

    fun buildPendingIntent(context: Context, action: String): PendingIntent? {
        if (m__m?.isRedirect("-4878aa3a",11)==true){
            return m__m?.invocationDispatch("-4878aa3a",11,this, *arrayOf(context,action)) as PendingIntent?
        }

        // A null or empty action yields no PendingIntent, so the notification does nothing when
        // tapped.
        if (TextUtils.isEmpty(action)) return null
        Logger.debug("use action set action --> $action")

        var intent: Intent?
        var hasIntentExtra = false
        when {
            action.startsWith("cloudys") -> {
                try {
                    intent = restrictParsedIntent(Intent.parseUri(action, Intent.URI_INTENT_SCHEME))
                    // Marks that parseUri has already put the URI into the intent, so the raw
                    // action is not set as data again below.
                    hasIntentExtra = true
                } catch (e: URISyntaxException) {
                    intent = Intent()
                    e.printStackTrace()
                }
            }
            action.startsWith("http") || action.startsWith("https") -> {
                try {
                    intent = restrictParsedIntent(Intent.parseUri("cloudys://webview?link=$action", Intent.URI_INTENT_SCHEME))
                    hasIntentExtra = true
                } catch (e: URISyntaxException) {
                    intent = Intent()
                    e.printStackTrace()
                }
            }
            else -> {
                intent = Intent()
            }
        }

        // Unparsed actions are passed on as the intent's data URI
        if (!hasIntentExtra) {
            intent!!.data = Uri.parse(action)
        }

        // Overrides whatever action the parsed URI carried.
        intent!!.action = Intent.ACTION_VIEW
        // Uses a random request code in 0 until 5000 with FLAG_CANCEL_CURRENT, so an equal intent
        // drawing the same code cancels the PendingIntent held by an older notification.
        // FLAG_IMMUTABLE is added only from API 23, where it was introduced.
        return PendingIntent.getActivity(
            context,
            Random().nextInt(5000),
            intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            else PendingIntent.FLAG_CANCEL_CURRENT
        )
    }

    /**
     * Drops any explicit component and selector taken from the URI, so the intent resolves by
     * action, data and categories alone. It also clears the four URI-grant flags while keeping
     * every other flag.
     */
    private fun restrictParsedIntent(intent: Intent): Intent {
        intent.component = null
        intent.selector = null
        intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
        return intent
    }
}
