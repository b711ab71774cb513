/*
 * Shows the drone's flight parameters in two lists and lets the user edit one through a dialog:
 * groups go on the left (rv_l) and the parameters of the chosen group go on the right (rv_r). The
 * presenter passed to setPresent supplies the groups through showParameterTypeData and each
 * group's list through getParameterListFromType. Clicks come back through the two adapter listener
 * interfaces. Saving stores the parameter as the drone's mSetupParameter and sends a message built
 * by create_msg_param_set. showSetupFlyParameterResult then writes the confirmed value into
 * parameterList and shows a short success message. parameterList, mParam and tv_warn_text always
 * hold the latest chosen group's list, the latest clicked parameter and the latest opened dialog's
 * warning view.
 */
package com.jalrivio.pro.ui.fragment

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.MAVLink.Messages.MAVLinkMessage
import com.jalrivio.pro.R
import com.jalrivio.pro.base.BaseFragment
import com.jalrivio.pro.bean.ParameterTypeItem
import com.jalrivio.pro.contact.DebugParameterContact
import com.jalrivio.pro.data.drone.Drone
import com.jalrivio.pro.data.drone.DroneFlyParameter
import com.jalrivio.pro.data.fc.MAVLinkMessageCreater
import com.jalrivio.pro.ui.adapter.ParamListAdapter
import com.jalrivio.pro.ui.adapter.ParamTypeAdapter
import com.jalrivio.pro.utils.LogUtil

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class DebugDroneParameterFragment : BaseFragment(), DebugParameterContact.View, ParamTypeAdapter.ParamTypeItemListener,
    ParamListAdapter.ParamListItemListener {
    companion object {
        var TAG = DebugDroneParameterFragment::class.java.simpleName
        /**
         * Each call builds a new fragment; no instance is cached.
         */
        fun INSTANCE(): DebugDroneParameterFragment {
            return DebugDroneParameterFragment()
        }
    }

    private var mParameterTypeAdapter: ParamTypeAdapter? = null
    private var mParamListAdapter: ParamListAdapter? = null
    private var mPresent: DebugParameterContact.Presenter? = null
    private var mPreParameterTypeItem: ParameterTypeItem? = null
    private var parameterList: MutableList<DroneFlyParameter.Parameter>? = null
    var tv_warn_text: TextView? = null
    var mParam: DroneFlyParameter.Parameter? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_debug_param, container, false)
        view.tag = TAG
        return view
    }


    /**
     * This method is left empty, so the presenter reaches this class only through setPresent.
     */
    override fun setPresenter(presenter: DebugParameterContact.Presenter) {

    }

    /**
     * setPresent must be called before this point, or mPresent is null and start() is skipped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }

    private fun initView() {
        view!!.findViewById<RecyclerView>(R.id.rv_l).layoutManager = LinearLayoutManager(mCtx)
        view!!.findViewById<RecyclerView>(R.id.rv_r).layoutManager = LinearLayoutManager(mCtx)
        mPresent?.start()
    }

    fun setPresent(present: DebugParameterContact.Presenter) {
        this.mPresent = present
    }

    /**
     * The stored drone is used later to record mSetupParameter and to send parameter writes.
     */
    override fun setDrone(drone: Drone) {
        mDrone = drone
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
    }

    override fun onDetach() {
        super.onDetach()
        LogUtil.d(TAG, "onDetach")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        LogUtil.d(TAG, "onHiddenChanged")
    }

    override fun showParameterTypeData(d1: MutableList<ParameterTypeItem>) {
        LogUtil.d(TAG, "d1" + d1)
        // The adapter is built only on the first call. Later calls reattach that first adapter and
        // do not pass it the new d1.
        if (mParameterTypeAdapter == null) {
            mParameterTypeAdapter = ParamTypeAdapter(d1, mCtx, this)
        }
        // This throws if it runs while the fragment has no view.
        var mRecyclerViewLeft = view!!.findViewById<RecyclerView>(R.id.rv_l)
        mRecyclerViewLeft?.adapter = mParameterTypeAdapter
    }

    override fun onTypeItemClick(param: ParameterTypeItem) {
        // A click on an item whose name is null is ignored.
        param.name?.let {
            // Clearing the previously clicked item means this method leaves at most one group
            // marked as selected.
            mPreParameterTypeItem?.isSelect = false
            param.isSelect = true
            mPreParameterTypeItem = param
            mParameterTypeAdapter?.notifyDataSetChanged()
            // If the presenter is null or returns null, parameterList becomes null and the right
            // list keeps its old content. updateDisPlayParameter then has nothing to update.
            this.parameterList = mPresent?.getParameterListFromType(it)
            if (parameterList != null) {
                // The first list creates and attaches the adapter, and later lists are handed to
                // it through setData.
                if (mParamListAdapter == null) {
                    mParamListAdapter = ParamListAdapter(parameterList!!, mCtx, this)
                    view!!.findViewById<RecyclerView>(R.id.rv_r).adapter = mParamListAdapter
                } else {
                    mParamListAdapter?.setData(parameterList!!)
                }
                LogUtil.d(TAG, "parameterList:" + parameterList)
                LogUtil.d(TAG, "parameterListSize:" + parameterList?.size)
            }
        }
    }

    override fun onParamItemClick(param: DroneFlyParameter.Parameter) {
        LogUtil.d(TAG, "param" + param)
        // mParam is the same object as param, so setNumber in either dialog changes this parameter
        // object directly.
        this.mParam = param
        var valuesList = param.xmlParameter?.valuesList
        // A parameter with no values list gets a free-text dialog, and one with a values list gets
        // a spinner of named choices.
        if (valuesList == null) {
            mCtx?.let {
                var dialog = AlertDialog.Builder(it).create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val view = LayoutInflater.from(mCtx).inflate(R.layout.dialog_alter_fly_param_style_1, null)
                val ed_value = view?.findViewById<EditText>(R.id.ed_value)
                val tv_param_name = view?.findViewById<TextView>(R.id.tv_param_name)
                val tv_param_desc = view?.findViewById<TextView>(R.id.tv_param_desc)
                val tv_param_unit = view?.findViewById<TextView>(R.id.tv_param_unit)
                val tv_param_min = view?.findViewById<TextView>(R.id.tv_param_min)
                val tv_param_max = view?.findViewById<TextView>(R.id.tv_param_max)
                val tv_param_default = view?.findViewById<TextView>(R.id.tv_param_default)
                tv_warn_text = view?.findViewById<TextView>(R.id.tv_warn_text)
                val tv_cancle = view?.findViewById<TextView>(R.id.tv_cancle)
                val tv_save = view?.findViewById<TextView>(R.id.tv_save)
                dialog.setView(view)
                ed_value?.setText(param.xmlParameter?.valueText)
                // This places the cursor after the current value text.
                ed_value?.setSelection(ed_value.text.length)
                tv_param_name?.text = param.xmlParameter?.humanName
                tv_param_desc?.text = param.xmlParameter?.documentation
                param.xmlParameter?.units?.let { tv_param_unit?.text = "单位: $it" }
                // range is read as "min max" separated by one space. For example, "0 100" shows 0
                // as the minimum and 100 as the maximum.
                param.xmlParameter?.range?.let {
                    var values = it.split(" ")
                    if (values[0] != null) tv_param_min?.text = "最小值: ${values[0]}"
                    if (values[1] != null) tv_param_max?.text = "最大值: ${values[1]}"
                }
                tv_cancle?.setOnClickListener { dialog?.dismiss() }
                // The value is checked before sending. Empty text and out-of-range numbers show a
                // warning in the dialog and send nothing. With range "0 100", input "150" fails
                // because 150 > 100, while "50" passes.
                tv_save?.setOnClickListener {
                    val valueText = ed_value?.text.toString()
                    var value: Float
                    if (valueText.isNotEmpty()) {
                        // Text that is not a number, such as a lone "-" or ".", gets the warning.
                        value = valueText.toFloatOrNull() ?: run {
                            tv_warn_text?.visibility = View.VISIBLE
                            tv_warn_text?.text = "参数取值不合法"
                            return@setOnClickListener
                        }
                        // A parameter without a range accepts any number.
                        param?.let {
                            it.xmlParameter?.range?.let {
                                val values = it.split(" ")
                                // If the min or max part is empty, for example from a double
                                // space, the click ends with no warning and nothing sent.
                                if (values[0].isEmpty() || values[1].isEmpty()) return@setOnClickListener
                                val minValue = values[0].toFloat()
                                val maxValue = values[1].toFloat()
                                if (value < minValue || value > maxValue) {
                                    tv_warn_text?.visibility = View.VISIBLE
                                    tv_warn_text?.text = "参数取值不合法"
                                    return@setOnClickListener
                                }
                            }
                        }

                    } else {
                        tv_warn_text?.visibility = View.VISIBLE
                        tv_warn_text?.text = "参数值不能为空"
                        return@setOnClickListener
                    }
                    // The checked number is written into the parameter before its name, value and
                    // type are sent.
                    mParam?.let {
                        it.setNumber(value)
                        // The flight controller's echo of this name is then reported by showSetupFlyParameterResult.
                        mDrone?.mDroneFlyParameter?.mSetupParameter = it
                        mDrone?.sendData(MAVLinkMessageCreater.create_msg_param_set(
                            mDrone?.sysid!!,
                            mDrone?.compid!!,
                            it.name,
                            it.value,
                            it.type) as MAVLinkMessage)
                    }
                }
                // Saving does not close the dialog; only the cancel button dismisses it. This lets
                // the result message appear in tv_warn_text.
                dialog?.show()
            }
        } else {
            mCtx?.let {
                var dialog = AlertDialog.Builder(it).create()
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val view = LayoutInflater.from(it).inflate(R.layout.dialog_alter_fly_param_style_2, null)
                val tv_param_name = view?.findViewById<TextView>(R.id.tv_param_name)
                val tv_param_desc = view?.findViewById<TextView>(R.id.tv_param_desc)
                val sp_value = view?.findViewById<Spinner>(R.id.sp_value)
                val tv_param_unit = view?.findViewById<TextView>(R.id.tv_param_unit)
                val tv_param_default = view?.findViewById<TextView>(R.id.tv_param_default)
                val tv_cancle = view?.findViewById<TextView>(R.id.tv_cancle)
                val tv_save = view?.findViewById<TextView>(R.id.tv_save)
                tv_warn_text = view?.findViewById<TextView>(R.id.tv_warn_text)
                dialog.setView(view)
                tv_param_name?.text = param.xmlParameter?.humanName
                tv_param_desc?.text = param.xmlParameter?.documentation
                param.xmlParameter?.units?.let { tv_param_unit?.text = "单位: $it" }
                // spinner配置
                val items = ArrayList<String>()
                // -1 marks that no choice matched the current value, so the spinner keeps its
                // default first position.
                var selectPosition = -1
                for ((index, value) in valuesList.withIndex()) {
                    items.add(value.second)
                    // Each choice's first element must be integer text, allowing surrounding
                    // spaces. For example, ("1", label) matches when param.intValue() is 1.
                    if (value.first.trim().toInt() == param.intValue()) {
                        selectPosition = index
                    }
                }
                val adapter = ArrayAdapter(it, android.R.layout.simple_spinner_dropdown_item, items)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                sp_value?.adapter = adapter
                if (selectPosition != -1) sp_value?.setSelection(selectPosition, true)
                //======================================单选框=========================================
                sp_value?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, id: Long) {
                        valuesList?.let {
                            it.forEach {
                                // Choices are matched by label, not position. If two choices share
                                // a label, each match calls setNumber and the last one wins.
                                if (items[position] == it.second) {
                                    // The choice's code text is parsed as a float to become the
                                    // parameter's number.
                                    mParam?.setNumber(it.first.toFloat())
                                    LogUtil.d(TAG, "mParamValue:" + it.first.toFloat())
                                    LogUtil.d(TAG, "mParamName:" + it.second)
                                }
                            }
                        }
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {
                    }
                }
                tv_cancle?.setOnClickListener {
                    dialog?.dismiss()
                }
                // No range check is done here. The value sent is whatever mParam holds, which is
                // the original value if no selection callback has changed it.
                tv_save?.setOnClickListener {
                    mParam?.let {
                        LogUtil.d(TAG, "mParam:" + mParam)
                        mDrone?.mDroneFlyParameter?.mSetupParameter = it
                        mDrone?.sendData(MAVLinkMessageCreater.create_msg_param_set(
                            mDrone?.sysid!!,
                            mDrone?.compid!!,
                            it.name,
                            it.value,
                            it.type) as MAVLinkMessage)
                    }
                }
                dialog?.show()
            }
        }
    }

    /**
     * The success text goes into the warning view of the most recently opened dialog.
     */
    fun showSetupFlyParameterResult(mSetupParameter: DroneFlyParameter.Parameter?) {
        tv_warn_text?.visibility = View.VISIBLE
        tv_warn_text?.text = "参数设置成功"
        // Single.just takes an already computed value, so updateDisPlayParameter runs on the
        // calling thread. Only the list refresh is delivered on the main thread.
        Single.just(updateDisPlayParameter(mSetupParameter)).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Consumer<Int> {
                override fun accept(t: Int?) {
                    mParamListAdapter?.notifyDataSetChanged()
                }
            })

        // Each call starts its own two-second timer. An earlier timer can therefore hide a later
        // message before its own two seconds pass.
        Observable.timer(2, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(t: Long?) {
                    tv_warn_text?.visibility = View.GONE
                }
            })

    }

    /**
     * Always returns 0. The result only feeds the Single in showSetupFlyParameterResult.
     */
    private fun updateDisPlayParameter(mSetupParameter: DroneFlyParameter.Parameter?): Int {
        var paramName = mSetupParameter?.name
        // Parameters are matched to the confirmed one by name within the currently shown group
        // only.
        parameterList?.forEach {
            if (it.name == paramName) {
                // The confirmed value replaces the shown value before the display text is rebuilt.
                it.value = mSetupParameter!!.value
                // 单选框
                it.xmlParameter?.valuesList?.let { valuesList ->
                    for (v in valuesList) {
                        // For choices "0" and "1" with intValue 1, the first pass writes
                        // "Unknow:1" and the second sets the label and returns. The return ends
                        // the whole method, so no later parameters are visited.
                        if (v.first.trim().toInt() == mSetupParameter!!.intValue()) {
                            it.xmlParameter?.valueText = v.second
                            return 0
                        } else {
                            it.xmlParameter?.valueText = "Unknow:${mSetupParameter!!.intValue()}"
                        }
                    }
                }
                // 输入框
                it?.xmlParameter?.valueText = it.valueText()
            }
        }
        return 0
    }
}
