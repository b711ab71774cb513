/*
 * Connects drone events to the main screen, speaks messages aloud, and checks a planned route
 * against terrain heights from a web service. start() first subscribes to RxBus events, which
 * arrive on the main thread. updateUI then passes each event to the matching view method, but only
 * while the companion flag isOnResume is true. start() also schedules the speech engine set-up
 * after a delay, so speak() does nothing until that has finished. Calls from the view send
 * waypoint transfers to a thread pool, list route files from storage, and send the route check
 * over HTTP. release() disposes the subscriptions and stops the speech engine and the managers.
 */
package com.jalrivio.pro.presenter

import android.content.Context
import android.os.Environment

import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.SpeechSynthesizerListener
import com.baidu.tts.client.TtsMode
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SDCardUtils
import com.jalrivio.pro.App
import com.jalrivio.pro.R
import com.jalrivio.pro.bean.MissionFile
import com.jalrivio.pro.bean.RxBusEvent
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.config.EventCode
import com.jalrivio.pro.contact.MainContact
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.DroneWarnTextHelper
import com.jalrivio.pro.data.drone.mission.Map2D
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.data.fc.FcManager
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.data.fc.h12.H12FcManager
import com.jalrivio.pro.power.bean.KmlJsonBean
import com.jalrivio.pro.tts.config.TTSConfig
import com.jalrivio.pro.tts.util.OfflineResource
import com.jalrivio.pro.utils.LogUtil
import com.jalrivio.pro.utils.MapUtils
import com.jalrivio.pro.utils.RxBus
import com.jalrivio.pro.utils.ThreadPoolUtils
import com.jalrivio.pro.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.LinkedList
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/**
 * Implements the view's presenter contract and is also the listener the speech synthesizer reports
 * to, so every synthesis and playback callback below lands on this object.
 */
class MainPresenter(mainView: MainContact.View?, mDrone: Drone) : MainContact.Presenter, SpeechSynthesizerListener {

    /**
     * isOnResume lives here, so one value is shared by every instance. This class only reads it,
     * in updateUI, and drops events while it is false.
     */
    companion object {
        const val TAG = "MainPresenter"
        /**
         * 界面是否处于 onResume 状态
         */
        var isOnResume = false

        private const val FC_SERIAL_BAUD_RATE_57600 = 57600
        private const val FC_SERIAL_BAUD_RATE_115200 = 115200

        private const val RC_SERIAL_PATH = "/dev/ttysWK1"
        private const val TI_SERIAL_PATH = "/dev/ttysWK3"
        private const val FC_SERIAL_PATH = "/dev/ttysWK2"
        private const val RTK_SERIAL_PATH = "/dev/ttysWK0"

        private const val RC_SERIAL_BAUD_RATE = 115200
        private const val TI_SERIAL_BAUD_RATE = 115200
        private const val RTK_SERIAL_BAUD_RATE = 115200

    }

    /**
     * Every view call below uses a safe call, so a null view makes the presenter skip UI work
     * without failing.
     */
    val mainView: MainContact.View?
    val mDrone: Drone

    private var mFcManager: FcManager? = null
    /**
     * Holds the RxBus subscription made in registeredObserver so that release() can dispose it.
     */
    private var disposable: Disposable? = null
    private var mMainConsumer: Consumer<Any>? = null

    /**
     * Created and started only by initFcSerialPort; release() calls release on it, and that call
     * does nothing if it was never created.
     */
    private var mH12FcManager: H12FcManager? = null
    private var mRcDisposable: Disposable? = null
    /**
     * Tick counter for the polling started in checkParams. It is reset to 0 on each checkParams
     * call and read inside the interval callback.
     */
    private var times: Int = 0
    /**
     * Handle to the one-second polling started by checkParams. It is disposed when checkParams
     * runs again, after 10 ticks, or in release().
     */
    private var mParameDisposable: Disposable? = null


    // TTS引擎
    private var mSpeechSynthesizer: SpeechSynthesizer? = null
    // 离线发音选择
    private var offlineVoice = "M"
    // 引擎类型
    private var ttsMode: TtsMode = TtsMode.MIX
    /**
     * Taken from the drone's weak reference when the presenter is built. Calls written as
     * context?. skip their work if the referent was already gone.
     */
    private var context: Context? = null

    init {
        this.mainView = mainView
        this.mDrone = mDrone
        // The presenter registers itself with the view before anything else, so the view can call
        // back as soon as it is constructed.
        this.mainView?.setPresenter(this)

        context = mDrone.mWeakReference?.get()
        // The warning text helper is installed on the drone only when resources can be reached
        // through the context.
        context?.resources?.let {
            mDrone.mDroneWarnTextHelper = DroneWarnTextHelper(it)
        }
    }


    override fun onSynthesizeStart(utteranceId: String?) {
        LogUtil.e(TAG, "准备开始合成, 序列号是：$utteranceId")
    }

    /**
     * Raw audio chunks are not used; the engine plays the speech itself.
     */
    override fun onSynthesizeDataArrived(utteranceId: String?, data: ByteArray?, progress: Int) {

    }

    override fun onSpeechFinish(utteranceId: String?) {
        LogUtil.e(TAG, "播放结束, 序列号是：$utteranceId")
    }

    override fun onSpeechProgressChanged(utteranceId: String?, progress: Int) {
        LogUtil.i(TAG, "播放进度回调, progress：" + progress + " 序列号: " + utteranceId)
    }

    override fun onSynthesizeFinish(utteranceId: String?) {
        LogUtil.d(TAG, "合成结束回调, 序列号:$utteranceId")

    }

    override fun onSpeechStart(utteranceId: String?) {
        LogUtil.e(TAG, "播放开始, 序列号是：$utteranceId")
    }

    /**
     * Shows the localized failure text plus the engine's description in the view, and logs the
     * error code and utterance id.
     */
    override fun onError(utteranceId: String?, speechError: SpeechError) {
        mainView?.showTtsStatus(context?.getString(R.string.tts_play_fail) + "(" + speechError.description + ")")

        LogUtil.e(TAG, "错误发生：" + speechError.description + "，错误编码：" + speechError.code + "，序列号:" + utteranceId)
    }

    override fun setUpDroneFlyMode(flyMode: Int) {

        // Builds a set-mode message addressed to the drone's sysid and passes flyMode through
        // unchanged.
        mDrone.sendData(MAVLinkMessageCreater.create_msg_set_mode(mDrone.sysid, flyMode))
    }

    override fun start() {

        // The subscription comes first so that a MSG_INIT_TTS event can also reach initTts through
        // updateUI.
        registeredObserver()
        initTts()
    }

    fun initFcSerialPort() {
        // Each call builds a new manager bound to this drone and starts it.
        mH12FcManager = H12FcManager(mDrone)
        mH12FcManager?.start()
    }

    /**
     * 延时初始化语音引擎
     */
    private fun initTts() {
        // Runs only when voice output is enabled and no synthesizer exists yet. The 15-second
        // timer runs on the io scheduler, so initialTts never blocks the caller. A second call
        // within those 15 seconds still sees a null synthesizer and schedules another timer.
        if (AppConfig.PLAY_VOICE == 1 && null == mSpeechSynthesizer) {
            Observable.timer(15, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .also {
                        it.subscribe(object : Consumer<Long> {
                            override fun accept(aLong: Long?) {
                                initialTts()
                                LogUtil.d(TAG, "初始化语音引擎")

                            }
                        })
                    }
        }
    }

    /**
     * The content is handed over as it is. Before initialTts has assigned the synthesizer, the
     * safe call makes this do nothing.
     */
    override fun speak(content: String) {

        LogUtil.d(TAG, "PLAY_VOICE: ${AppConfig.PLAY_VOICE}")
        LogUtil.d(TAG, "speakContent: " + content)
        if (AppConfig.PLAY_VOICE == 1) {
            mSpeechSynthesizer?.speak(content)
        }
    }

    /**
     * The set-up order is context, listener, credentials, auth, parameters, then initTts, and each
     * step needs the ones before it. The parameters are applied only after auth succeeds and
     * before initTts is called.
     */
    private fun initialTts() {
        try {
            // 设置TTS的appId,appKey,secretKey
            mSpeechSynthesizer = SpeechSynthesizer.getInstance()
            mSpeechSynthesizer?.setContext(context)
            mSpeechSynthesizer?.setSpeechSynthesizerListener(this)
            mSpeechSynthesizer?.setAppId(TTSConfig.appId)
            mSpeechSynthesizer?.setApiKey(TTSConfig.appKey, TTSConfig.secretKey)
            // 鉴权
            val authInfo = mSpeechSynthesizer?.auth(ttsMode)

            // On failed authorisation, MSG_INIT_TTS_FAIL is posted and parameters and initTts are
            // skipped.
            if (!authInfo!!.isSuccess) {
                val errorMsg = authInfo.ttsError.detailMessage
                LogUtil.e(TAG, "鉴权失败：" + errorMsg)
                Drone.postMessage(EventCode.MSG_INIT_TTS_FAIL)
                return
            } else {
                LogUtil.d(TAG, "验证通过，离线正式授权文件存在。")
            }
            // If createOfflineResource returned null, the !! inside getParams throws. The catch
            // below then posts MSG_INIT_TTS_FAIL.
            setParams(getParams())

            // 初始化tts
            val integer = mSpeechSynthesizer?.initTts(ttsMode)
            // Only a return of 0 counts as success. A null or non-zero code posts
            // MSG_INIT_TTS_FAIL.
            if (integer == null || integer != 0) {
                Drone.postMessage(EventCode.MSG_INIT_TTS_FAIL)
                LogUtil.e(TAG, "【error】initTts 初始化失败 + errorCode：" + integer)
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception during setup posts the same MSG_INIT_TTS_FAIL message as an auth or init
            // failure.
            Drone.postMessage(EventCode.MSG_INIT_TTS_FAIL)
        }


    }


    /**
     * A null map is ignored. Otherwise each entry goes to the synthesizer as its own setParam
     * call, in the map's iteration order.
     */
    private fun setParams(params: Map<String, String>?) {
        if (params != null) {
            for ((key, value) in params) {
                mSpeechSynthesizer?.setParam(key, value)
            }
        }
    }

    /**
     * All values are strings. The two model file paths come from the offline resource chosen by
     * offlineVoice, which is "M" unless changed.
     */
    private fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        // 设置发音人
        params[SpeechSynthesizer.PARAM_SPEAKER] = "0"
        // 设置合成的音量
        params[SpeechSynthesizer.PARAM_VOLUME] = "9"
        // 设置合成的语速
        params[SpeechSynthesizer.PARAM_SPEED] = "5"
        // 设置合成的语调
        params[SpeechSynthesizer.PARAM_PITCH] = "6"

        params[SpeechSynthesizer.PARAM_MIX_MODE] = SpeechSynthesizer.MIX_MODE_DEFAULT

        // 离线资源文件
        val offlineResource = createOfflineResource(offlineVoice)
        // 文本模型文件路径
        params[SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE] = offlineResource?.textFilename!!
        // 声学模型文件路径
        params[SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE] = offlineResource?.modelFilename!!
        return params
    }

    /**
     * An IOException is printed and turned into a null return, so the caller has to cope with a
     * missing resource.
     */
    private fun createOfflineResource(voiceType: String): OfflineResource? {
        var offlineResource: OfflineResource? = null
        try {
            offlineResource = OfflineResource(context, voiceType)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return offlineResource

    }

    /**
     * Goes through AppConfig.FC_PARAMETER_MAP in index order. It sends one data-stream request per
     * key, with the drone's sysid and compid, the key itself and 1 as the final argument.
     */
    private fun initMavLinkStream() {
        for (i in 0 until AppConfig.FC_PARAMETER_MAP.size()) {
            val fcParameterConfigKey = AppConfig.FC_PARAMETER_MAP.keyAt(i)
            mDrone.sendData(MAVLinkMessageCreater.create_msg_request_data_stream(mDrone.sysid, mDrone.compid, fcParameterConfigKey, 1))
        }
    }

    /**
     * The consumer catches any exception thrown by updateUI. Without that, RxJava would send the
     * error to the stream and end the subscription, and later events would be lost.
     */
    private fun registeredObserver() {

        mMainConsumer = object : Consumer<Any> {
            @Throws(Exception::class)
            override fun accept(o: Any?) {
                when (o) {
                    is RxBusEvent<*> ->
                        try {
                            updateUI(o)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                }
            }

        }

        // Subscription runs on io and delivery on the main thread, so every view update in
        // updateUI runs on the UI thread.
        disposable = RxBus.toObservable(RxBusEvent::class.java)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mMainConsumer)
    }

    /**
     * Update UI.
     *
     * @param it RxBus Event
     */
    private fun updateUI(it: RxBusEvent<*>) {
        // Events that arrive while the screen is not resumed are dropped, not queued. The view
        // catches up on the next event of the same type, because most handlers read their state
        // from mDrone.
        if (!isOnResume) {
            return
        }
        // 按事件类型码分发
        when (it.typeCode) {
            EventCode.MSG_ID_HEARTBEAT -> mainView?.updateHeartbeatRelatedUi(mDrone)
            EventCode.MSG_ID_SYS_STATUS -> mainView?.updateSysStatusRelatedUi(mDrone)
            EventCode.MSG_ID_GLOBAL_POSITION_INT -> mainView?.updateGlobalPositionRelatedUi(mDrone)
            EventCode.MSG_ID_SCALED_PRESSURE -> mainView?.updateScaledPressureRelatedUi(mDrone)
            EventCode.MSG_ID_GPS_RAW_INT -> mainView?.updateGpsRawRelatedUi(mDrone)
            // The ack payload is cast to Int. Any other payload throws ClassCastException, which
            // the consumer in registeredObserver catches.
            EventCode.MSG_MAV_ACK -> mainView?.updateMavAck(it.t as Int)
            EventCode.MSG_ID_VFR_HUD -> mainView?.updateVfrHudRelatedUi(mDrone)
            EventCode.MSG_ID_ATTITUDE -> mainView?.updateAttitudeRelatedUi(mDrone)
            EventCode.MSG_ID_LOAD_PARAM_START -> mainView?.updateParamLoadStartRelatedUi(mDrone)
            EventCode.MSG_ID_LOAD_PARAM_NEXT -> mainView?.updateParamProgressView(mDrone)
            EventCode.MSG_ID_LOAD_PARAM_COMPLETE -> mainView?.updateParamLoadCompleteRelatedUi(mDrone)
            EventCode.MSG_ID_UPLOAD_WAY_POINT_START -> mainView?.updateUploadWayPointStartRelatedUi(mDrone)
            EventCode.MSG_ID_UPLOAD_WAY_POINT_NEXT -> mainView?.updateUploadWayPointProgressView(mDrone)
            EventCode.MSG_ID_UPLOAD_WAY_POINT_COMPLETE -> mainView?.updateUploadWayPointCompleteRelatedUi(mDrone)
            EventCode.MSG_ID_DOWN_WAY_POINT_START -> mainView?.updateDownWayPointStartRelatedUi(mDrone)
            EventCode.MSG_ID_DOWN_WAY_POINT_NEXT -> mainView?.updateDownWayPointProgressView(mDrone)
            EventCode.MSG_ID_DOWN_WAY_POINT_COMPLETE -> mainView?.updateDownWayPointCompleteRelatedUi(mDrone)
            EventCode.MSG_ID_HOME -> mainView?.updateDroneHomeRelatedUi(mDrone)
            // Both the busy and the remind code open the same popup, which reads its text from
            // mDrone.
            EventCode.MSG_ID_TASK_BUSY, EventCode.MSG_ID_REMIND -> mainView?.showRemindMsgPopup(mDrone)
            EventCode.MSG_ID_SETUP_FLY_PARAMETER -> mainView?.updateSetupFlyParameterRelatedUi(mDrone)
            EventCode.MSG_ID_MOUNT_TYPE -> mainView?.updateMountTypeRelatedUi(mDrone)
            // All eight calibration codes go to one view method, which reads the current
            // calibration state from mDrone.
            EventCode.ADJUSTING_ACCELERATED_SPEED_LEVEL, EventCode.ADJUSTING_ACCELERATED_SPEED_LEFT,
            EventCode.ADJUSTING_ACCELERATED_SPEED_RIGHT, EventCode.ADJUSTING_ACCELERATED_SPEED_UP,
            EventCode.ADJUSTING_ACCELERATED_SPEED_DOWN, EventCode.ADJUSTING_ACCELERATED_SPEED_BACK,
            EventCode.ADJUSTING_ACCELERATED_SPEED_FAILED, EventCode.ADJUSTING_ACCELERATED_SPEED_SUCCESS ->
                mainView?.updateControlFragmentAASCalibration(mDrone)
            EventCode.MSG_ID_RADAR_TYPE -> mainView?.updateRadarModuleRelatedUi(mDrone)
            EventCode.MSG_ID_RADAR_DISCONNECT_TYPE -> mainView?.updateRadarModuleDisconnectRelatedUi(mDrone)
            EventCode.MSG_ID_CURRENT_MISSION_TYPE -> mainView?.updateCurrentMissionMark()
            EventCode.MSG_ID_GPS_LOCK_TYPE -> mainView?.updateGpsLockRelatedUi(mDrone)
            EventCode.MSG_NO_FLY_ZONE -> mainView?.addNoFlyZone()
            EventCode.MSG_ID_MOUNT_STATUS_TYPE -> mainView?.updateMountStatusRelatedUi(mDrone)
            EventCode.MSG_ID_CONTROL_MODE -> mainView?.updateControlMode()
            EventCode.MSG_ID_CONTROL_MODE_SETUP_SUCCESS -> mainView?.controlModeSetupResult()
            EventCode.MSG_RC_TYPE_MSG_BATTERY_CALC_ERROR -> mainView?.showBatteryCalcErrorDialog()
            EventCode.MSG_RC_CUSTOM1_BUTTON_CHANNEL -> mainView?.updateCurrentCustom1ButtonChannelValue()
            EventCode.MSG_ID_CONNECTED -> mainView?.updateConnectedRelatedUi(mDrone)
            EventCode.MSG_ID_DIS_CONNECTED -> mainView?.updateDisConnectedRelatedUi(mDrone)
            EventCode.MSG_ID_CAL_REMIND -> mainView?.updateDroneCalInfo(mDrone)
            // Gives the speech set-up another try. initTts still does nothing while a synthesizer
            // exists or voice is off.
            EventCode.MSG_INIT_TTS -> initTts()
            EventCode.MSG_ID_MOUNT_TAKE_PHOTO -> mainView?.holderTakePhoto(mDrone)
            EventCode.MSG_ID_MOUNT_RECORD_VIDEO -> mainView?.holderRecordVideo(mDrone)
            EventCode.MSG_ID_DRONE_FORM_MODE -> mainView?.updateDroneFormMode(mDrone)
        }
    }

    /**
     * Looks through the drone's parameter queue for the stream-rate names in checkList. The first
     * match with a value of 0 or less starts a one-second poll that asks the heartbeat to request
     * the data streams again. The method then returns and checks no more parameters. Values above
     * 0 are only logged.
     */
    private fun checkParams() {
        // Stops any poll left from an earlier call, so only one interval runs at a time.
        mParameDisposable?.dispose()
        val checkList = listOf("SR1_RAW_SENS", "SR1_EXT_STAT", "SR1_RAW_SENS", "SR1_RC_CHAN", "SR1_RAW_CTRL", "SR1_POSITION", "SR1_EXTRA1", "SR1_EXTRA2", "SR1_EXTRA3", "SR1_PARAMS")
        // Reset before a new poll may start, so each run gets a full set of ticks. For example,
        // ticks 1 to 9 each send a request, and tick 10 sends its request and then disposes the
        // poll.
        times = 0
        LogUtils.d(checkList)
        val p = mDrone.mDroneFlyParameter.mParametersQueue
        if (null != p) {

            for (i in (0 until p.size())) {
                for (j in checkList.indices) {

                    if (checkList.get(j) == p.get(i).name) {
                        if (p.get(i).value <= 0) {

                            // 参数未生效时每秒重新请求数据流，最多 10 次
                            mParameDisposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                                    .subscribe {

                                        times++
                                        mDrone.mDroneHeartbeat.initMavLinkStream()
                                        if (times >= 10) {
                                            mParameDisposable?.dispose()
                                        }
                                    }
                            return
                        } else {
                            LogUtils.d(checkList.get(j))
                        }
                    }
                }

            }
        }
    }


    /**
     * Hands the upload to the thread pool and returns at once. If the drone has no
     * missionWayPointManager, the task does nothing.
     */
    override fun uploadWayPoint(wayPoints: LinkedList<MissionWayPoint>) {
        ThreadPoolUtils.execute( Runnable {

            LogUtil.d(TAG, "threadName=" + Thread.currentThread().name)
            mDrone.missionWayPointManager?.uploadWayPointTask(wayPoints)
        })
    }

    /**
     * Same pattern as uploadWayPoint: the download runs on a pool thread, and a missing manager
     * means nothing happens.
     */
    override fun downWayPoint() {
        ThreadPoolUtils.execute( Runnable {
            LogUtil.d(TAG, "threadName=" + Thread.currentThread().name)
            mDrone.missionWayPointManager?.downWayPointTask()
        } )
    }

    /**
     * Looks only at the top level of external storage, not its subfolders.
     */
    override fun findAccordFiles(isMultiple: Boolean) {
        //获取外部存储路径
        val baseDir = Environment.getExternalStorageDirectory().absolutePath
        LogUtil.d(TAG, "baseDir:$baseDir")
        val path = baseDir
        // listFiles returns null if the directory cannot be read. The null-safe chain then treats
        // that like finding no matches.
        val fs = File(path).listFiles()
        //过滤文件
        val files = fs?.filter { file -> file.name.endsWith(".kml") || file.name.endsWith(".json") }
        if (files?.isNotEmpty() == true) {
            if (isMultiple) {
                // In multiple-choice mode each file is wrapped as an unselected MissionFile.
                // Single mode passes the plain File list.
                val list = ArrayList<MissionFile>()
                files.forEach {
                    val missionFile = MissionFile()
                    missionFile.file = it
                    missionFile.isSelect = false
                    list.add(missionFile)
                }
                mainView?.showMultipleFileListDialog(list)
            } else {
                mainView?.showSingleFileListDialog(files)
            }
        } else {
            mainView?.showFileNotFindRemind()
        }

    }

    /**
     * Disposes the timers and the event subscription, stops and releases the synthesizer, and then
     * shuts down the flight controller managers and the heartbeat. Every step except the heartbeat
     * call is null-safe, so this also works if start() or initFcSerialPort never ran.
     */
    override fun release() {
        mRcDisposable?.dispose()
        mSpeechSynthesizer?.stop()
        mSpeechSynthesizer?.release()
        mParameDisposable?.dispose()
        disposable?.dispose()
        mFcManager?.stop()
        mH12FcManager?.release()
        mDrone.mDroneHeartbeat.destory()
    }

    /**
     * Requires a known home position: the !! calls throw before any request if it is missing. Each
     * waypoint that has map2D is converted by MapUtils.gcj2WGSExactly, narrowed to Float and added
     * as "lat,lon,". Two waypoints give "lat1,lon1,lat2,lon2," before the trailing comma is
     * removed.
     */
    override fun checkFlyWayAltitude(missions: LinkedList<MissionWayPoint>) {
        /**
         * 以home点构造起始点
         */
        val first = MissionWayPoint()
        first.map2D = Map2D(mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition?.longitude!!,
                mDrone.mDroneSensorParameter?.droneGpsSensorParameter?.homePosition?.latitude!!)

        val sBuffer = StringBuffer()
        missions.forEach {
            it.map2D?.let { map ->
                LogUtil.d(TAG, "【latitude0:${map.latitude}, longitude0:${map.longitude} 】")
                val ds = MapUtils.gcj2WGSExactly(map.latitude as Double, map.longitude as Double)
                val latitude = ds[0].toFloat()
                val longitude = ds[1].toFloat()
                LogUtil.d(TAG, "【latitude1:$latitude, longitude1:$longitude 】")
                sBuffer.append(latitude)
                sBuffer.append(",")
                sBuffer.append(longitude)
                sBuffer.append(",")
            }
        }

        // If no waypoint has map2D, the buffer is empty. Nothing is sent and the view gets no
        // callback at all.
        if (sBuffer.isNotEmpty() && sBuffer[sBuffer.length.minus(1)].toString() == ",") {
            sBuffer.deleteCharAt(sBuffer.length.minus(1))
            // The HTTP call runs inside the create block, so it runs on the new thread chosen
            // below.
            val emitter = Observable.create<String> {
                val content = getFlyWayAltitudeInfo(sBuffer.toString())
                if (content?.isNotEmpty() == true) {
                    it.onNext(content)
                    it.onComplete()
                } else if (content != null) {
                    // An empty body emits neither an item nor an error, so retry(3) does not
                    // repeat it. Only the failure message is shown. A failed request (null) was
                    // already reported.
                    mainView?.showMissionTakCheckFail(context!!.getString(R.string.parse_response_fail))
                }
            }
            emitter.also {
                // retry(3) resubscribes only when the create block throws. getFlyWayAltitudeInfo
                // catches its own exceptions, reports them and returns null.
                it.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).retry(3)
                        .subscribe(object : Consumer<String> {
                            override fun accept(content: String) {
                                // The legs join only the waypoints that were sent, those with map2D.
                                val missions = missions.filter { it.map2D != null }
                                try {
                                    LogUtil.d(TAG, "content: $content")
                                    val obj = JSONObject(content)
                                    val status = obj.getString("status")
                                    LogUtil.d(TAG, "status: $status")
                                    // Any status other than "success" ends the check without
                                    // calling the view.
                                    if (status == "success") {
                                        val array = obj.getJSONArray("data")
                                        (0 until array.length()).forEach { index ->
                                            val profile = array.getJSONObject(index).getString("profile")
                                            // Drops the first and last character of the profile
                                            // string (its enclosing brackets), leaving
                                            // comma-separated integer heights. A height that is
                                            // not an integer throws in toInt and shows the parse
                                            // failure.
                                            val alts = profile.substring(1, profile.length - 1)
                                            LogUtil.d(TAG, "altss: $alts")
                                            val split = alts.split(",")
                                            var altitude = missions[index].altitude.toFloat()
                                            LogUtil.d(TAG, "altitude: $altitude")
                                            val nextAltitude = missions[index + 1].altitude
                                            LogUtil.d(TAG, "nextAltitude: $nextAltitude")
                                            // Spreads the height change of the leg evenly over the
                                            // profile's steps. For example, waypoint heights 30
                                            // and 50 with profile "[100,110,140]" give three
                                            // samples and a step of 10.
                                            val average = (nextAltitude - altitude) / (split.size - 1)
                                            LogUtil.d(TAG, "average: $average")
                                            (1 until split.size).forEach {
                                                altitude += average
                                                LogUtil.d(TAG, "altitude+: $altitude")
                                                // Each sample's terrain is measured from the leg's
                                                // first sample. In the example, step 1 compares 40
                                                // with 10 and step 2 compares 50 with 40, so the leg
                                                // passes. With "[100,150,120]", step 1 compares 40
                                                // with 50 and reports leg 0.
                                                if (altitude < split[it].toInt() - split[0].toInt()) {
                                                    mainView?.showFlyWayDangerRemind(index)
                                                    // The return leaves accept, so only the first
                                                    // dangerous leg is reported and flyWaySafety is not
                                                    // called.
                                                    return
                                                }
                                            }
                                        }
                                        mainView?.flyWaySafety()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    mainView?.showMissionTakCheckFail(context!!.getString(R.string.parse_response_fail))
                                }
                            }
                        })
            }


        }

    }

    /**
     * The condition is added to the base URL as it is, with no encoding, and sent as a GET with a
     * 3-second connect timeout.
     */
    private fun getFlyWayAltitudeInfo(condition: String): String? {
        try {
            val url = URL("${AppConfig.URL_CHECK_FLY_WAY_ALTITUDE}$condition")
            LogUtil.d(TAG, "url: $url")
            val connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 3 * 1000
            connection.requestMethod = "GET"
            connection.doInput = true
            connection.useCaches = false
            connection.connect()
            // A non-success HTTP status makes inputStream throw. That case and every other I/O
            // error go to the catch, which reports to the view and returns null.
            val inputStream = BufferedInputStream(connection.inputStream)
            val outputStream = ByteArrayOutputStream()
            val buffer = ByteArray(8 * 1024)
            var len = inputStream.read(buffer)
            // Reads 8 KB chunks until read returns -1. The bytes are then decoded with the
            // platform default charset, which is UTF-8 on Android.
            while (len > 0) {
                outputStream.write(buffer, 0, len)
                len = inputStream.read(buffer)
            }
            outputStream.flush()
            val result = String(outputStream.toByteArray())
            LogUtil.d(TAG, "content:$result")
            outputStream.close()
            inputStream.close()
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            mainView?.showMissionTakCheckFail(context!!.getString(R.string.request_interface_exception))
            // null is the failure signal checked by the caller, which reports nothing more.
            return null
        }
    }


    /**
     * Makes sure a "kml" folder exists under the SD card path. It then collects .kml and .json
     * files from that folder down to four levels deep and gives the view the two lists split by
     * extension.
     */
    override fun kmlImport() {
        /**
         * 创建或确认kml文件夹
         */
        val path = SDCardUtils.getSDCardPathByEnvironment() + File.separator + "kml" + File.separator
        val exist = FileUtils.createOrExistsDir(path)
        if (exist) {
            val root = File(path)
            val data = KmlJsonBean()
            val kmlFiles = arrayListOf<File>()
            val jsonFiles = arrayListOf<File>()
            val files = arrayListOf<File>()
            // walk() yields the root directory itself, so isFile removes it and every subfolder.
            // The extension match is case-sensitive.
            root.walk().maxDepth(4).filter { it.isFile }.filter { listOf("kml", "json").contains(it.extension) }.forEach {
                files.add(it)
            }
            LogUtil.d(TAG, "files total : $files")
            // When no file matches, the view shows its not-found prompt and no dialog opens.
            if (files.size <= 0) {
                mainView?.showFileNotFindRemind()
                return
            }
            /***.kml**/
            files.forEach {
                if (it.extension == "kml") {
                    kmlFiles.add(it)
                }
            }
            /***.json**/
            files.forEach {
                if (it.extension == "json") {
                    jsonFiles.add(it)
                }
            }
            data.kmlFiles = kmlFiles
            data.jsonFiles = jsonFiles
            // Only the combined list is cleared. The kml and json lists are already stored on the
            // bean and stay as they are.
            files.clear()
            LogUtil.d(TAG, "convert data result : $data")
            mainView?.showKmlImportDialog(data)
        } else {
            // If the folder could neither be found nor created, a long toast asks the user to
            // check file permissions.
            val msg = "请检查相关文件权限"
            ToastUtils.showLongToast(App.instance, msg)

        }

    }
}
