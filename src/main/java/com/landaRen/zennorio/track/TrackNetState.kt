/*
 * Accumulates repeated measurement samples into a single record. update adds each sample's speed,
 * ping, client, decoding, server and render frame rates, and bitrate, to running sums. It also
 * keeps running maxima and minima, overwrites the other fields with the newest values and counts
 * the calls in mCount. average then divides the summed fields by that count in place, so the
 * object holds totals until average runs and means afterwards. Construction takes most defaults
 * from WalletDataCenter and zeroes several of its fields in init. Every property accessor except
 * mCount's, and both methods, first ask the shared RuntimeDirector in m__m whether to hand the
 * call to it, skipping the local logic when it does.
 */
package com.landaren.zennorio.track

import androidx.annotation.Keep
import app.h5log.WalletDataCenter
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.hotfix.runtime.patch.EmptyArgs

@Keep
class TrackNetState(
    speed: Float = 0F,
    speed_max: Float = 0F,
    ping: Long = 0,
    ping_max: Long = 0,
    client_fps: Int = 0,
    client_min_fps: Int = Int.MAX_VALUE,
    decoding_fps: Int = 0,
    decoding_min_fps: Int = Int.MAX_VALUE,
    server_fps: Int = 0,
    server_min_fps: Int = Int.MAX_VALUE,
    render_fps: Int = 0,
    render_min_fps: Int = Int.MAX_VALUE,
    loss: String = "",
    videoCodec: String = "",
    imageQuality: Int = WalletDataCenter.level,
    picQualityType: Int = WalletDataCenter.startIndex,
    lagRate: Int = 0,
    provider: String = WalletDataCenter.sessionId,
    picQualityStrengthen: Int = WalletDataCenter.maxStep,
    game_stayactive: Int = WalletDataCenter.gameStayActive,
    videoLagCount: Int = 0,
    videoLagTime: Long = 0L,
    audioLagCount: Int = 0,
    audioLagTime: Long = 0L,
    bitrate_min: Long = Long.MAX_VALUE,
    bitrate_max: Long = Long.MIN_VALUE,
    bitrate_avg: Long = 0,
    gs_ip: String = "-",
    gs_port: String = "-",
    machine_room: String = "-",
    fpsType: Int = WalletDataCenter.intervalSeconds,
    netLevel: Int = 0,
    lineType: String = WalletDataCenter.lineType,
    entrance: Int = WalletDataCenter.fetchRound
) : TrackGameNode(WalletDataCenter.userId) {

    /**
     * 网速
     */
    var speed: Float = speed
        get() {
            // The value of m__m is read once into a local, so the null check and both calls below
            // use the same director even if m__m is reassigned meanwhile. Each accessor uses its
            // own index under the shared key: a getter and setter of one property take consecutive
            // numbers (2 and 3 here), and update and average hold 0 and 1. A newly added member
            // therefore needs an unused index.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 2)) {
                // The dispatched result is cast to the property type, so a director that returns
                // another type makes this read throw ClassCastException instead of falling back to
                // the field.
                return director.invocationDispatch("3fff2e2d", 2, this, *EmptyArgs.EMPTY) as Float
            }
            return field
        }
        set(value) {
            // A redirected setter returns before assigning, so the backing field keeps its old
            // value. What a later read returns then depends on whether the matching getter is
            // redirected too.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 3)) {
                director.invocationDispatch("3fff2e2d", 3, this, value)
                return
            }
            field = value
        }

    /**
     * 网速最大值
     */
    var speed_max: Float = speed_max
        get() {
            // Starts at 0F, so after updates this is the largest speed sample, or 0 if every
            // sample was lower. average does not touch it.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 4)) {
                return director.invocationDispatch("3fff2e2d", 4, this, *EmptyArgs.EMPTY) as Float
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 5)) {
                director.invocationDispatch("3fff2e2d", 5, this, value)
                return
            }
            field = value
        }

    /**
     * 网络延迟
     */
    var ping: Long = ping
        get() {
            // Between update and average this holds the sum of all ping samples, not the latest
            // one. For example, samples 30, 50 and 40 leave 120 here until average divides it to
            // 40.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 6)) {
                return director.invocationDispatch("3fff2e2d", 6, this, *EmptyArgs.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 7)) {
                director.invocationDispatch("3fff2e2d", 7, this, value)
                return
            }
            field = value
        }
    /**
     * 网络延迟最大值
     */
    var ping_max: Long = ping_max
        get() {
            // The running maximum of raw ping samples. For the samples 30, 50 and 40 it ends at
            // 50, and average leaves it as it is.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 8)) {
                return director.invocationDispatch("3fff2e2d", 8, this, *EmptyArgs.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 9)) {
                director.invocationDispatch("3fff2e2d", 9, this, value)
                return
            }
            field = value
        }

    /**
     * 客户端帧率
     */
    var client_fps: Int = client_fps
        get() {
            // Holds the sum of client frame-rate samples until average turns it into a truncated
            // integer mean.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 10)) {
                return director.invocationDispatch("3fff2e2d", 10, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 11)) {
                director.invocationDispatch("3fff2e2d", 11, this, value)
                return
            }
            field = value
        }

    /**
     * 客户端帧率最小值
     */
    var client_min_fps: Int = client_min_fps
        get() {
            // Defaults to Int.MAX_VALUE so that the first sample always replaces it through
            // Math.min. If update never runs, the value stays Int.MAX_VALUE, and the same holds
            // for the other three minimum frame-rate fields.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 12)) {
                return director.invocationDispatch("3fff2e2d", 12, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 13)) {
                director.invocationDispatch("3fff2e2d", 13, this, value)
                return
            }
            field = value
        }

    /**
     * 解码帧率
     */
    var decoding_fps: Int = decoding_fps
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 14)) {
                return director.invocationDispatch("3fff2e2d", 14, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 15)) {
                director.invocationDispatch("3fff2e2d", 15, this, value)
                return
            }
            field = value
        }

    /**
     * 解码帧率最小值
     */
    var decoding_min_fps: Int = decoding_min_fps
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 16)) {
                return director.invocationDispatch("3fff2e2d", 16, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 17)) {
                director.invocationDispatch("3fff2e2d", 17, this, value)
                return
            }
            field = value
        }

    /**
     * 服务端端帧率
     */
    var server_fps: Int = server_fps
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 18)) {
                return director.invocationDispatch("3fff2e2d", 18, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 19)) {
                director.invocationDispatch("3fff2e2d", 19, this, value)
                return
            }
            field = value
        }

    /**
     * 服务端帧率最小值
     */
    var server_min_fps: Int = server_min_fps
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 20)) {
                return director.invocationDispatch("3fff2e2d", 20, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 21)) {
                director.invocationDispatch("3fff2e2d", 21, this, value)
                return
            }
            field = value
        }

    /**
     * 渲染帧率
     */
    var render_fps: Int = render_fps
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 22)) {
                return director.invocationDispatch("3fff2e2d", 22, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 23)) {
                director.invocationDispatch("3fff2e2d", 23, this, value)
                return
            }
            field = value
        }

    /**
     * 渲染帧率最小值
     */
    var render_min_fps: Int = render_min_fps
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 24)) {
                return director.invocationDispatch("3fff2e2d", 24, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 25)) {
                director.invocationDispatch("3fff2e2d", 25, this, value)
                return
            }
            field = value
        }

    /**
     * 丢包率
     */
    var loss: String = loss
        get() {
            // Not accumulated: each update replaces it with the newest string. Before the first
            // update it holds whatever the constructor received.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 26)) {
                return director.invocationDispatch("3fff2e2d", 26, this, *EmptyArgs.EMPTY) as String
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 27)) {
                director.invocationDispatch("3fff2e2d", 27, this, value)
                return
            }
            field = value
        }

    /**
     * 视频格式
     */
    var videoCodec: String = videoCodec
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 28)) {
                return director.invocationDispatch("3fff2e2d", 28, this, *EmptyArgs.EMPTY) as String
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 29)) {
                director.invocationDispatch("3fff2e2d", 29, this, value)
                return
            }
            field = value
        }

    /**
     * 视频质量
     */
    var imageQuality: Int = imageQuality
        get() {
            // Defaults to WalletDataCenter.level at construction. Each update overwrites it with
            // the caller's value, with no summing or averaging.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 30)) {
                return director.invocationDispatch("3fff2e2d", 30, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 31)) {
                director.invocationDispatch("3fff2e2d", 31, this, value)
                return
            }
            field = value
        }

    /**
     * 图像质量等级
     */
    var picQualityType: Int = picQualityType
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 32)) {
                return director.invocationDispatch("3fff2e2d", 32, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 33)) {
                director.invocationDispatch("3fff2e2d", 33, this, value)
                return
            }
            field = value
        }

    /**
     * 卡顿率
     */
    var lagRate: Int = lagRate
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 34)) {
                return director.invocationDispatch("3fff2e2d", 34, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 35)) {
                director.invocationDispatch("3fff2e2d", 35, this, value)
                return
            }
            field = value
        }

    /**
     * 运营商
     */
    val provider: String = provider
        get() {
            // Read-only: fixed from the constructor argument (by default
            // WalletDataCenter.sessionId), and update never changes it. Only the getter exists, so
            // only index 36 is used.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 36)) {
                return director.invocationDispatch("3fff2e2d", 36, this, *EmptyArgs.EMPTY) as String
            }
            return field
        }

    /**
     * 图像强化
     */
    var picQualityStrengthen: Int = picQualityStrengthen
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 37)) {
                return director.invocationDispatch("3fff2e2d", 37, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 38)) {
                director.invocationDispatch("3fff2e2d", 38, this, value)
                return
            }
            field = value
        }

    /**
     * 游戏保持活跃
     */
    var game_stayactive: Int = game_stayactive
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 39)) {
                return director.invocationDispatch("3fff2e2d", 39, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 40)) {
                director.invocationDispatch("3fff2e2d", 40, this, value)
                return
            }
            field = value
        }

    /**
     * 视频连续卡顿次数
     */
    var videoLagCount: Int = videoLagCount
        get() {
            // Overwritten by each update rather than summed. After several samples it reflects
            // only the last one, and average leaves it unchanged, as with videoLagTime and the
            // audio lag fields.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 41)) {
                return director.invocationDispatch("3fff2e2d", 41, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 42)) {
                director.invocationDispatch("3fff2e2d", 42, this, value)
                return
            }
            field = value
        }

    /**
     * 视频卡顿时长
     */
    var videoLagTime: Long = videoLagTime
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 43)) {
                return director.invocationDispatch("3fff2e2d", 43, this, *EmptyArgs.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 44)) {
                director.invocationDispatch("3fff2e2d", 44, this, value)
                return
            }
            field = value
        }
    /**
     * 音频连续卡顿次数
     */
    var audioLagCount: Int = audioLagCount
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 45)) {
                return director.invocationDispatch("3fff2e2d", 45, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 46)) {
                director.invocationDispatch("3fff2e2d", 46, this, value)
                return
            }
            field = value
        }

    /**
     * 音频卡顿时长
     */
    var audioLagTime: Long = audioLagTime
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 47)) {
                return director.invocationDispatch("3fff2e2d", 47, this, *EmptyArgs.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 48)) {
                director.invocationDispatch("3fff2e2d", 48, this, value)
                return
            }
            field = value
        }

    /**
     * 码率最小值
     */
    var bitrate_min: Long = bitrate_min
        get() {
            // Starts at Long.MAX_VALUE so the first bitrate sample becomes the minimum. With no
            // updates it stays at that value.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 49)) {
                return director.invocationDispatch("3fff2e2d", 49, this, *EmptyArgs.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 50)) {
                director.invocationDispatch("3fff2e2d", 50, this, value)
                return
            }
            field = value
        }

    /**
     * 码率最大值
     */
    var bitrate_max: Long = bitrate_max
        get() {
            // Starts at Long.MIN_VALUE so the first bitrate sample becomes the maximum. With no
            // updates it stays at that value.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 51)) {
                return director.invocationDispatch("3fff2e2d", 51, this, *EmptyArgs.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 52)) {
                director.invocationDispatch("3fff2e2d", 52, this, value)
                return
            }
            field = value
        }

    /**
     * 平均码率
     */
    var bitrate_avg: Long = bitrate_avg
        get() {
            // Despite its role after average, during updates this is the running sum of bitrate
            // samples. Samples 4000 and 6000 give 10000 here, and average turns that into 5000.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 53)) {
                return director.invocationDispatch("3fff2e2d", 53, this, *EmptyArgs.EMPTY) as Long
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 54)) {
                director.invocationDispatch("3fff2e2d", 54, this, value)
                return
            }
            field = value
        }

    /**
     *  gs服务ip
     */
    var gs_ip: String = gs_ip
        get() {
            // Defaults to "-" until the first update replaces it. gs_port and machine_room follow
            // the same rule.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 55)) {
                return director.invocationDispatch("3fff2e2d", 55, this, *EmptyArgs.EMPTY) as String
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 56)) {
                director.invocationDispatch("3fff2e2d", 56, this, value)
                return
            }
            field = value
        }

    /**
     * gs服务端口
     */
    var gs_port: String = gs_port
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 57)) {
                return director.invocationDispatch("3fff2e2d", 57, this, *EmptyArgs.EMPTY) as String
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 58)) {
                director.invocationDispatch("3fff2e2d", 58, this, value)
                return
            }
            field = value
        }

    /**
     * 机房
     */
    var machine_room: String = machine_room
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 59)) {
                return director.invocationDispatch("3fff2e2d", 59, this, *EmptyArgs.EMPTY) as String
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 60)) {
                director.invocationDispatch("3fff2e2d", 60, this, value)
                return
            }
            field = value
        }

    /**
     * 帧率设置
     */
    var fpsType: Int = fpsType
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 61)) {
                return director.invocationDispatch("3fff2e2d", 61, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 62)) {
                director.invocationDispatch("3fff2e2d", 62, this, value)
                return
            }
            field = value
        }

    /**
     * Overwritten with the caller's value on every update. It starts at the constructor argument,
     * 0 by default.
     */
    var netLevel: Int = netLevel
        get() {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 63)) {
                return director.invocationDispatch("3fff2e2d", 63, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 64)) {
                director.invocationDispatch("3fff2e2d", 64, this, value)
                return
            }
            field = value
        }

    /**
     * 登陆线路
     */
    val lineType: String = lineType
        get() {
            // Read-only: taken from WalletDataCenter.lineType by default when the object is built,
            // and never changed by update.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 65)) {
                return director.invocationDispatch("3fff2e2d", 65, this, *EmptyArgs.EMPTY) as String
            }
            return field
        }

    /**
     * 入口
     */
    val entrance: Int = entrance
        get() {
            // Read-only: taken from WalletDataCenter.fetchRound by default at construction, and
            // never changed by update.
            val director = m__m
            if (director != null && director.isRedirect("3fff2e2d", 66)) {
                return director.invocationDispatch("3fff2e2d", 66, this, *EmptyArgs.EMPTY) as Int
            }
            return field
        }

    @Transient
    var mCount = 0

    /**
     * Runs after the property initializers, each time an instance is built. It resets these
     * WalletDataCenter fields to zero, so defaults read from them by a later instance see zeros
     * unless something sets them again.
     */
    init {
        WalletDataCenter.mode = 0
        WalletDataCenter.maxRetries = 0
        WalletDataCenter.current = 0L
        WalletDataCenter.state = 0
        WalletDataCenter.lastLocalLogin = 0L
    }

    /**
     * Turns the accumulated sums into means by dividing them in place by mCount. Maxima, minima
     * and the overwritten fields are not touched. Each call divides again, so the means are
     * correct only after exactly one call that follows the last update. Any update after that adds
     * raw samples onto values that are already means.
     */
    fun average() {
        val director = m__m
        // When the director takes index 1, the divisions below are skipped entirely, and mCount
        // and all fields stay as they were.
        if (director != null && director.isRedirect("3fff2e2d", 1)) {
            director.invocationDispatch("3fff2e2d", 1, this, *EmptyArgs.EMPTY)
            return
        }

        // Guards against dividing by zero: the Int and Long divisions would throw
        // ArithmeticException, and the Float one would yield NaN. With no samples the fields keep
        // their constructed values.
        if (mCount == 0) return
        // speed is a Float, so this division keeps fractions. For example, sums of 12.5 over 2
        // samples give 6.25.
        speed /= mCount
        ping /= mCount
        // Int division truncates toward zero. Client samples 60, 55 and 58 sum to 173, and 173 / 3
        // gives 57. The same truncation applies to the other frame rates, to ping and to
        // bitrate_avg.
        client_fps /= mCount
        decoding_fps /= mCount
        server_fps /= mCount
        render_fps /= mCount
        // bitrate_avg is a Long, so the mean bitrate is also truncated. A sum of 10001 over 2
        // samples gives 5000.
        bitrate_avg /= mCount
    }

    /**
     * Folds one sample into the record. Speed, ping, the four frame rates and bitrate are added to
     * their sums and checked against their extremes. Every other argument replaces the stored
     * value, and mCount grows by one. picQualityStrengthen is the only parameter with a default,
     * read from WalletDataCenter.maxStep at the call, so callers that omit it store that value
     * rather than keeping the previous one.
     */
    fun update(
        speed: Float,
        ping: Long,
        client_fps: Int,
        decoding_fps: Int,
        server_fps: Int,
        render_fps: Int,
        new_loss: String,
        new_videoCodec: String,
        imageQuality: Int,
        picQualityType: Int,
        picQualityStrengthen: Int = WalletDataCenter.maxStep,
        game_stayactive: Int,
        lagRate: Int,
        videoLagCount: Int,
        videoLagTime: Long,
        audioLagCount: Int,
        audioLagTime: Long,
        bitrate: Long,
        new_gs_ip: String,
        new_gs_port: String,
        new_machine_room: String,
        netLevel: Int
    ) {

        // When index 0 is redirected, all 22 sample arguments go to the director in declaration
        // order, after the key, index and this.
        val director = m__m
        if (director != null && director.isRedirect("3fff2e2d", 0)) {
            director.invocationDispatch(
                "3fff2e2d",
                0,
                this,
                speed,
                ping,
                client_fps,
                decoding_fps,
                server_fps,
                render_fps,
                new_loss,
                new_videoCodec,
                imageQuality,
                picQualityType,
                picQualityStrengthen,
                game_stayactive,
                lagRate,
                videoLagCount,
                videoLagTime,
                audioLagCount,
                audioLagTime,
                bitrate,
                new_gs_ip,
                new_gs_port,
                new_machine_room,
                netLevel
            )
            // Returning here also skips the mCount increment, so redirected samples are not
            // counted by a later local average.
            return
        }

        // The this. prefix is required because the parameters shadow the property names. Without
        // it the code would try to assign to a read-only parameter, which does not compile.
        this.speed += speed
        this.speed_max = Math.max(this.speed_max, speed)
        this.ping += ping
        this.ping_max = Math.max(this.ping_max, ping)
        this.client_fps += client_fps
        // client_min_fps here resolves to the property, since no parameter has that name, while
        // client_fps is the parameter. The result is the smaller of the stored minimum and the new
        // sample. Renaming a parameter to match a property would silently change which value is
        // compared.
        this.client_min_fps = Math.min(client_min_fps, client_fps)
        this.decoding_fps += decoding_fps
        this.decoding_min_fps = Math.min(decoding_min_fps, decoding_fps)
        this.server_fps += server_fps
        this.server_min_fps = Math.min(server_min_fps, server_fps)
        this.render_fps += render_fps
        this.render_min_fps = Math.min(render_min_fps, render_fps)
        // From here on the incoming values simply replace the stored ones, so only the most recent
        // sample of each of these fields survives.
        this.loss = new_loss
        this.videoCodec = new_videoCodec
        this.imageQuality = imageQuality
        this.picQualityType = picQualityType
        this.lagRate = lagRate
        this.picQualityStrengthen = picQualityStrengthen
        this.game_stayactive = game_stayactive
        this.videoLagCount = videoLagCount
        this.videoLagTime = videoLagTime
        this.audioLagCount = audioLagCount
        this.audioLagTime = audioLagTime
        // These bitrate fields have no same-named parameter, so no this. prefix is needed. bitrate
        // is the single sample value that feeds the minimum, the maximum and the sum.
        bitrate_min = Math.min(bitrate_min, bitrate)
        bitrate_max = Math.max(bitrate_max, bitrate)
        // Kept as a running total, since average relies on it still being a sum when it divides by
        // mCount.
        bitrate_avg += bitrate
        this.gs_ip = new_gs_ip
        this.gs_port = new_gs_port
        this.machine_room = new_machine_room
        this.netLevel = netLevel
        // The counter is incremented only on the local path, after all the fields have been
        // updated, so it matches the number of samples folded into the sums.
        mCount += 1
    }

    /**
     * Shared by all instances. While m__m is null, every accessor and method runs its local logic.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
