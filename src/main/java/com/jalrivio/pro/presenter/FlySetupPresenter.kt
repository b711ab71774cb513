/*
 * Presenter whose start and release lifecycle calls both do nothing.
 */
package com.jalrivio.pro.presenter

import com.jalrivio.pro.contact.FlySetupContact

class FlySetupPresenter : FlySetupContact.Presenter {
    override fun start() {

    }

    override fun release() {

    }

}
