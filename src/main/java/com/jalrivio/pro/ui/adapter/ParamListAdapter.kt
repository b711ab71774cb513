/*
 * Shows drone parameters in a RecyclerView, one row per entry, with the name, value text and
 * human-readable name taken from its xmlParameter. Tapping a row's content area passes that
 * parameter to the listener given at construction, which cannot be null. setData replaces the list
 * and redraws all rows.
 */
package com.jalrivio.pro.ui.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.jalrivio.pro.R
import com.jalrivio.pro.data.drone.DroneFlyParameter
import com.jalrivio.pro.utils.LogUtil

/**
 *
 * 无人机参数列表适配器
 */
class ParamListAdapter(var datas: List<DroneFlyParameter.Parameter?>
    , var context: Context?, val onItemClick: ParamListItemListener
) : RecyclerView.Adapter<ParamListAdapter.ParamListViewHolder>() {

    override fun getItemCount(): Int {
        return datas.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParamListViewHolder {
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.item_param,
                parent,
                false
            )
        return ParamListViewHolder(view)
    }

    override fun onBindViewHolder(holder: ParamListViewHolder, position: Int) {
        val droneParameter = datas[position]
        // The entry is asserted non-null, so a null element in the list throws when its row is
        // bound. Its xmlParameter may still be null, and then the three TextViews are given null
        // text, which shows as empty.
        val xmlParameter = droneParameter!!.xmlParameter
        LogUtil.d(TAG, "xmlParameter:$xmlParameter")
        holder.tvParamName?.text = xmlParameter?.name
        holder.tvParamValue?.text = xmlParameter?.valueText
        holder.tvParamDesc?.text = xmlParameter?.humanName
        // The handler captures the non-null parameter of this bind, so the callback receives the
        // same object that is held in the list.
        holder.llContent?.setOnClickListener {
            onItemClick.onParamItemClick(droneParameter)
        }
    }

    inner class ParamListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvParamName: TextView? = null
        var tvParamValue: TextView? = null
        var tvParamDesc: TextView? = null
        var llContent: LinearLayout? = null

        init {
            tvParamName = itemView.findViewById(R.id.tv_param_name)
            tvParamValue = itemView.findViewById(R.id.tv_param_value)
            tvParamDesc = itemView.findViewById(R.id.tv_param_desc)
            llContent = itemView.findViewById(R.id.ll_content)
        }
    }

    fun setData(ds: List<DroneFlyParameter.Parameter?>) {
        this.datas = ds
        notifyDataSetChanged()
    }

    interface ParamListItemListener {
        fun onParamItemClick(param: DroneFlyParameter.Parameter)
    }

    companion object {
        const val TAG = "ParamListAdapter"
    }
}
