/*
 * Pairs an empty view and presenter for the flight setting page, adding no members.
 */
package com.jalrivio.pro.contact

import com.jalrivio.pro.base.BasePresenter
import com.jalrivio.pro.base.BaseView

/*
 * Flight setting Page Contact
 */
interface FlySetupContact {

    interface View : BaseView<Presenter>

    interface Presenter : BasePresenter
}
