/*
 * Pairs a view and a presenter for parameter settings: the view shows a list of ParameterTypeItem,
 * and the presenter looks up XML definitions by name and drone parameters by type.
 */
package com.jalrivio.pro.contact

import com.jalrivio.pro.base.BasePresenter
import com.jalrivio.pro.base.BaseView
import com.jalrivio.pro.bean.ParameterTypeItem
import com.jalrivio.pro.bean.XmlParameter
import com.jalrivio.pro.data.drone.DroneFlyParameter

/*
 * Parameter setting Contact
 */
interface DebugParameterContact {
    interface View : BaseView<Presenter> {

        fun showParameterTypeData(data: MutableList<ParameterTypeItem>)
    }

    interface Presenter : BasePresenter {

        /**
         * The result is nullable, so callers must handle a name with no entry.
         */
        fun getXmlParameterListFromName(name: String): XmlParameter?

        fun getParameterListFromType(type: String): MutableList<DroneFlyParameter.Parameter>?
    }
}
