/*
 * Dialog that lists importable files in three tabs, one per extension, and hands the selection of
 * the visible tab to MultipleFileEditActivity. initView builds the three FileRecycleFragment pages
 * with their tab titles. onClick handles closing, a select-all toggle that reaches every tab, and
 * confirming. Confirming reads the selection and file type from the fragment at the pager's
 * current index, so fragList order must match the pager pages.
 */
package com.jalrivio.pro.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.ui.MultipleFileEditActivity
import com.jalrivio.pro.ui.adapter.DrawerContentAdapter
import com.jalrivio.pro.ui.widget.CustomViewPager

class ImportFileFragmentDialog : AppCompatDialogFragment(), View.OnClickListener {
    /**
     * Index i holds the page shown at pager position i, in the order initView adds them.
     */
    private var fragList = ArrayList<FileRecycleFragment>()
    /**
     * State of the select-all toggle; it flips on each tap of cb_file_name.
     */
    private var isSelect = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.frag_dialog_file, null)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(810, 782)
    }

    private fun initView() {
        fragList.add(FileRecycleFragment.newInstance(".mission"))
        fragList.add(FileRecycleFragment.newInstance(".kml"))
        fragList.add(FileRecycleFragment.newInstance(".json"))
        view!!.findViewById<CustomViewPager>(R.id.viewpager).adapter = DrawerContentAdapter(childFragmentManager, fragList, resources.getStringArray(R.array.arr_import_file).toList())
        // With three pages no page is more than two positions from another, so a limit of 3 keeps
        // every tab's fragment alive.
        view!!.findViewById<CustomViewPager>(R.id.viewpager).offscreenPageLimit = 3
        view!!.findViewById<TabLayout>(R.id.tb_layout).setupWithViewPager(view!!.findViewById(R.id.viewpager))
        view!!.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.cb_file_name).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_file_sure).setOnClickListener(this)
    }

    override fun onPause() {
        super.onPause()
        if (dialog != null) {
            if (dialog.isShowing) {
                // Closes the dialog whenever the host is paused, so it is gone on return.
                dismiss()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_file_sure -> {
                val selectFileList = fragList[view!!.findViewById<CustomViewPager>(R.id.viewpager).currentItem].getSelectFileList()
                // With no selection nothing is launched, but the dialog still closes below.
                if (selectFileList != null) {
                    val intent = Intent(context, MultipleFileEditActivity::class.java)
                    intent.putExtra("files", selectFileList)
                    intent.putExtra("file_type", fragList[view!!.findViewById<CustomViewPager>(R.id.viewpager).currentItem].fileType)
                    // 241 is the request code the host activity gets back in onActivityResult.
                    activity?.startActivityForResult(intent, 241)
                }
                dismiss()
            }
            R.id.cb_file_name -> {
                isSelect = !isSelect
                view!!.findViewById<TextView>(R.id.cb_file_name).isSelected = isSelect
                fragList.forEach {
                    it.selectAll(isSelect)
                }
            }
        }
    }
}
