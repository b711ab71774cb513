/*
 * Shows drone warning texts as list rows whose text colour follows each item's mWarnMessageType.
 * Each bind logs the item under TAG, maps the type to a colour resource in getRemindTextColor, and
 * resolves it through ContextCompat before setting the message text.
 */
package com.jalrivio.pro.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalrivio.pro.R
import com.jalrivio.pro.data.drone.DroneWarnText
import com.jalrivio.pro.utils.LogUtil

class SystemMessageAdapter(var datas: List<DroneWarnText>?, var context: Context?) : RecyclerView.Adapter<SystemMessageAdapter.SystemMessageViewHolder>() {
    companion object {
        const val TAG="SystemMessageAdapter"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SystemMessageViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_remind, parent, false)
        return SystemMessageViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so onBindViewHolder is not called until setData
        // supplies a list.
        return datas?.size ?: 0
    }

    override fun onBindViewHolder(holder: SystemMessageViewHolder, position: Int) {
        val text = datas?.get(position)
        LogUtil.d(TAG,text.toString())
        val type = text?.mWarnMessageType
        holder.tv_message?.setTextColor(ContextCompat.getColor(context!!,getRemindTextColor(type!!)))
        holder.tv_message?.text =text?.mWarnMessage
    }

    fun setData(ds: List<DroneWarnText>) {
        this.datas = ds
        notifyDataSetChanged()
    }
    /**
     * Returns a colour resource id, not a colour value: 16 gives R.color.read, 17 gives
     * R.color.blue, and any other value, such as 0, gives R.color.white.
     */
    private fun getRemindTextColor(type: Int): Int {
        return  when(type){
            16->R.color.read
            17->R.color.blue
            else->R.color.white
        }
    }

    inner class SystemMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_message: TextView? = itemView.findViewById(R.id.tv_remind)
    }
}
