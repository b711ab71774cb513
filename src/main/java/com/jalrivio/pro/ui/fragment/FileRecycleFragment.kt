/*
 * Lists the mission files that have one file-name suffix from the mission cache folder, and lets a
 * caller select them all or read back the selected ones. newInstance stores the suffix in the
 * arguments bundle. initView reads the suffix back, attaches a MultipleMissionFileListAdapter over
 * fileList, refills fileList from disk and reapplies the remembered select-all state. Each listed
 * file is paired with a .area parameter file that has the same base name.
 */
package com.jalrivio.pro.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.jalrivio.pro.R
import com.jalrivio.pro.base.IBaseFragment
import com.jalrivio.pro.bean.MissionFile
import com.jalrivio.pro.config.AppConfig
import com.jalrivio.pro.ui.adapter.MultipleMissionFileListAdapter

import java.io.File

class FileRecycleFragment : IBaseFragment() {
    var fileType: String? = null
    private var isSelectAll: Boolean = false
    var fileList: ArrayList<MissionFile> = arrayListOf()


    companion object {

        // The suffix is kept in the arguments bundle under "fileType", which Android restores when
        // it recreates the fragment.
        fun newInstance(fileType: String): FileRecycleFragment {
            val fragment = FileRecycleFragment()
            val args = Bundle()
            args.putString("fileType", fileType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.e("onCreate")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fileType = arguments?.getString("fileType")
        LogUtils.d(fileType)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun bindViewEvent() {
    }

    override fun initView() {
        fileType = arguments?.getString("fileType")
        LogUtils.d(fileType)

        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = MultipleMissionFileListAdapter(fileList, context)
        // A view made again for the same fragment lists the files once, not twice.
        fileList.clear()
        fileList.addAll(findAccordFiles())
        // Applies the last select-all choice to the newly loaded entries and triggers the adapter
        // refresh that shows them.
        this.selectAll(isSelectAll)
    }

    override fun onClick(v: View?) {

    }


    /**
     * The flag and every entry's isSelect are set before the view lookup. A call made before the
     * view exists therefore still records the choice, its exception is caught and logged, and
     * initView applies the flag later.
     */
    fun selectAll(isSelect: Boolean) {
        try {
            isSelectAll = isSelect
            fileList.forEach {
                it.isSelect = isSelectAll
            }
            view!!.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            LogUtils.e(e)
        }
    }

    /**
     * desc: 获取选中的文件
     */
    fun getSelectFileList(): ArrayList<MissionFile>? {
        // Returns null, not an empty list, when nothing is selected.
        val selectFileList = arrayListOf<MissionFile>()
        this.fileList.forEach { if (it.isSelect) selectFileList.add(it) }
        return if (selectFileList.size > 0) selectFileList else null
    }


    private fun findAccordFiles(): ArrayList<MissionFile> {
        val missionFiles = arrayListOf<MissionFile>()
        // Searches the cache folder including its subfolders. A missing folder gives null, which
        // the safe calls turn into an empty result, and a null fileType matches nothing.
        val allList = FileUtils.listFilesInDir(AppConfig.MISSION_PARENT_CACHE, true)

        val accordFiles = allList?.filter { fileType != null && it.name.endsWith(fileType!!) }

        val missionParams = allList?.filter { it.name.endsWith(".area") }

        accordFiles?.forEach {
            val newMissionFile = MissionFile().apply {
                this.file = it
                // Takes the first .area file whose name, minus its last extension, equals this
                // file's; null when none does.
                this.paramFile = getSimilarFileParams(missionParams, it.name)
            }
            missionFiles.add(newMissionFile)
        }
        return missionFiles
    }


    /**
     * desc: 获取与任务文件同名的配置文件
     * params: [missionParams] 所有配置文件
     *         [fileName]      任务文件名
     */
    private fun getSimilarFileParams(missionParams: List<File>?, fileName: String): File? {
        missionParams?.forEach {
            if (isSimilarFileName(it.name, fileName)) {
                return it
            }
        }
        return null
    }


    /**
     * A name with no dot gives lastIndexOf -1, so substring throws; the catch returns false, and
     * that file gets no parameter file.
     */
    private fun isSimilarFileName(from: String, to: String): Boolean {
        try {
            //2.kml -->2
            val fromName = from.substring(0, from.lastIndexOf("."))
            //1.test.area   -->1.test
            val toName = to.substring(0, to.lastIndexOf("."))

            return fromName == toName
        } catch (e: Exception) {
            LogUtils.d(e)
        }
        return false
    }



    override fun getLayoutId(): Int {
        return R.layout.include_recycle
    }
}
