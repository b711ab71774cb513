/*
 * Declares the main page's view and presenter pair. The presenter starts actions: waypoint upload
 * and download, fly mode setup, speech, file lookup, altitude checks and KML import. The view
 * offers callbacks for drone state updates such as attitude, position, parameter loading and
 * waypoint transfer progress. It also offers dialogs and reminders for files, routes, TTS, battery
 * errors and no-fly zones.
 */
package com.jalrivio.pro.contact

import com.jalrivio.pro.base.BasePresenter
import com.jalrivio.pro.base.BaseView
import com.jalrivio.pro.bean.MissionFile
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.mission.MissionWayPoint
import com.jalrivio.pro.power.bean.KmlJsonBean

import java.io.File
import java.util.LinkedList

/*
 * Main page Contact
 */
interface MainContact {
    /**
     * Of these callbacks, 31 receive the Drone whose state changed; the rest take a status, a file
     * list, an index, text, a KML bean or nothing.
     */
    interface View : BaseView<Presenter> {

        fun updateConnectedRelatedUi(drone: Drone)
        fun updateDisConnectedRelatedUi(drone: Drone)
        fun updateSetupFlyParameterRelatedUi(drone: Drone)
        fun updateAttitudeRelatedUi(drone: Drone)
        fun updateHeartbeatRelatedUi(drone: Drone)
        fun updateGlobalPositionRelatedUi(drone: Drone)
        fun updateSysStatusRelatedUi(drone: Drone)
        fun updateVfrHudRelatedUi(drone: Drone)
        fun updateGpsRawRelatedUi(drone: Drone)
        fun updateScaledPressureRelatedUi(drone: Drone)
        /**
         * Unlike its neighbours, it gets a plain Int status rather than the Drone.
         */
        fun updateMavAck(status: Int)
        fun updateDroneFormMode(drone: Drone)
        fun updateMountTypeRelatedUi(drone: Drone)
        fun updateControlMode()
        fun updateRadarModuleRelatedUi(drone: Drone)
        fun updateRadarModuleDisconnectRelatedUi(drone: Drone)
        fun updateMountStatusRelatedUi(drone: Drone)
        fun updateParamLoadStartRelatedUi(drone: Drone)
        fun updateParamProgressView(drone: Drone)
        fun updateParamLoadCompleteRelatedUi(drone: Drone)
        fun updateUploadWayPointStartRelatedUi(drone: Drone)
        fun updateUploadWayPointProgressView(drone: Drone)
        fun updateUploadWayPointCompleteRelatedUi(drone: Drone)
        fun updateDownWayPointStartRelatedUi(drone: Drone)
        fun updateDownWayPointProgressView(drone: Drone)
        fun updateDownWayPointCompleteRelatedUi(drone: Drone)
        fun updateGpsLockRelatedUi(drone: Drone)
        fun updateCurrentMissionMark()
        fun updateDroneHomeRelatedUi(drone: Drone)
        fun updateDroneCalInfo(drone: Drone)
        fun controlModeSetupResult()
        /**
         * Single selection lists plain File objects, while the multiple variant lists MissionFile
         * beans.
         */
        fun showSingleFileListDialog(files: List<File>)
        fun showMultipleFileListDialog(files: List<MissionFile>)
        fun showFlyWayDangerRemind(dangerIndex: Int)
        fun flyWaySafety()
        fun showMissionTakCheckFail(data: String)
        fun holderTakePhoto(drone: Drone)
        fun holderRecordVideo(drone: Drone)
        fun showRemindMsgPopup(drone: Drone)
        fun showKmlImportDialog(data: KmlJsonBean)
        fun showFileNotFindRemind()
        fun showTtsStatus(content: String)
        fun updateControlFragmentAASCalibration(drone: Drone)
        fun showBatteryCalcErrorDialog()
        fun addNoFlyZone()
        fun updateCurrentCustom1ButtonChannelValue()
    }

    /**
     * Every method returns Unit, so results can reach the page only through the View callbacks.
     */
    interface Presenter : BasePresenter {

        /**
         * Uses LinkedList like checkFlyWayAltitude, so the same waypoint list can be handed to
         * both calls.
         */
        fun uploadWayPoint(missionData: LinkedList<MissionWayPoint>)
        fun downWayPoint()
        fun setUpDroneFlyMode(flyMode: Int)
        fun speak(content: String)
        fun findAccordFiles(isMultiple: Boolean)
        fun checkFlyWayAltitude(datas: LinkedList<MissionWayPoint>)
        fun kmlImport()
    }
}
