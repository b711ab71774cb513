/*
 * Loads parameter metadata from an XML asset picked by the device language, matches it against the
 * drone's parameter queue, and groups the matched parameters by name prefix for the view. start
 * runs parseParamXml and then initParamTypeList on an IO thread, because the grouping looks up the
 * map the parser fills. The sorted list of types then goes to the view on the main thread. The
 * three maps are shared state, and the lookup methods return null for any key those two steps did
 * not fill.
 */
package com.jalrivio.pro.presenter

import android.content.Context
import android.util.Pair
import android.util.SparseArray

import com.jalrivio.pro.bean.ParameterTypeItem
import com.jalrivio.pro.bean.XmlParameter
import com.jalrivio.pro.contact.DebugParameterContact
import com.jalrivio.pro.data.drone.DroneFlyParameter
import com.jalrivio.pro.utils.LogUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

/**
 * A null parametersQueue leaves every group empty, so the view gets an empty type list.
 */
class DebugParameterPresenter(val parametersQueue: SparseArray<DroneFlyParameter.Parameter>?, val context: Context?, val mView: DebugParameterContact.View)
    : DebugParameterContact.Presenter {

    /**
     * Metadata keyed by bare parameter name; when a name repeats in the XML, the first definition
     * wins.
     */
    private var mXmlParameterMap = HashMap<String, XmlParameter>()
    /**
     * Name prefixes shown as categories; a prefix is added only when at least one parameter with
     * that prefix has metadata.
     */
    private var mParamTypeList: ArrayList<ParameterTypeItem> = ArrayList()
    /**
     * Parameters with metadata, keyed by the same prefixes as mParamTypeList.
     */
    private var mParamMap = HashMap<String, ArrayList<DroneFlyParameter.Parameter>>()

    companion object {
        val TAG = "DebugParameterPresenter"
        // Asset file names; start picks one from the default locale's language.
        val APM_PARAMETER_DATA_ZH = "APMParameterFactMetaData.Copter.3.4_ZH.xml"
        val APM_PARAMETER_DATA_EN = "APMParameterFactMetaData.Copter.3.4.xml"

        // Element names matched in parseParamXml.
        val TAG_VEHICLES = "vehicles"
        val TAG_LIBRARIES = "libraries"
        val TAG_PARAMETERS = "parameters"
        val TAG_PARAM = "param"
        val TAG_VALUES = "values"
        val TAG_VALUE = "value"
        val TAG_FIELD = "field"

        // Values of a field element's first attribute, each selecting which XmlParameter property
        // gets the element's text.
        val ATTR_NAME_RANGE = "Range"
        val ATTR_NAME_INCREMENT = "Increment"
        val ATTR_NAME_UNITS = "Units"
        val ATTR_NAME_READONIY = "ReadOnly"
    }

    override fun start() {
        Observable.create<String> { emitter ->
            val language = Locale.getDefault()
            val localeLanguage = language.language
            LogUtil.d(TAG, localeLanguage.toString())
            // Only the exact language code "zh" selects the Chinese metadata; every other language
            // uses the English file.
            val fileName = if ("zh" == localeLanguage) {
                APM_PARAMETER_DATA_ZH
            } else {
                APM_PARAMETER_DATA_EN
            }
            // Parsing must come first, since initParamTypeList reads mXmlParameterMap.
            parseParamXml(fileName)
            initParamTypeList()
            // The single emission only signals completion; its value is ignored.
            emitter.onNext("1")
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Sorts categories alphabetically by name before display.
                if (mParamTypeList.size > 1) {
                    mParamTypeList.sortBy { it.name }
                }
                mView.showParameterTypeData(mParamTypeList)
            }, { e ->
                // A parsing failure leaves the list unshown instead of reaching the global handler.
                e.printStackTrace()
            })
    }

    private fun initParamTypeList() {
        try {
            parametersQueue?.let {
                val paramSize = it.size()
                LogUtil.d(TAG, "paramSize:$paramSize")
                paramLoop@ for (index in 0 until paramSize) {
                    LogUtil.d(TAG, "index:$index")
                    val parameter = it.valueAt(index)
                    val paramId = parameter.name
                    LogUtil.d(TAG, "paramId:$paramId")
                    var tempXmlParameter = mXmlParameterMap[paramId]
                    // The prefix is the text before the first underscore, e.g. "ATC_RAT_RLL_P"
                    // gives "ATC".
                    val paramType = paramId.split("_")[0]
                    val paramItem = ParameterTypeItem()
                    paramItem.name = paramType
                    // Registers the prefix and creates its bucket once, only for parameters the
                    // metadata describes.
                    if (!mParamTypeList.contains(paramItem) && mXmlParameterMap.containsKey(paramId)) {
                        LogUtil.d(TAG, "paramType:$paramType")
                        mParamTypeList.add(paramItem)
                        if (mParamMap[paramType] == null) {
                            mParamMap[paramType] = ArrayList()
                        }
                    }
                    // Parameters without metadata get no xmlParameter and join no group.
                    if (null != tempXmlParameter) {
                        parameter.xmlParameter = tempXmlParameter

                        if (mParamMap[paramType] != null && !mParamMap[paramType]?.contains(parameter)!!) {
                            mParamMap[paramType]?.add(parameter)
                        }
                        if (tempXmlParameter.valuesList != null) {
                            val valuesList = tempXmlParameter.valuesList
                            if (valuesList != null) {
                                for (pair in valuesList) {
                                    // A key that is not an integer throws here; the catch below
                                    // then ends the loop, so later parameters stay ungrouped.
                                    val countText = pair.first.trim().toInt()
                                    // With entries ("0","Disabled") and ("1","Enabled") and a
                                    // value of 1, valueText becomes "Enabled"; a value of 3 leaves
                                    // "Unknow:3".
                                    if (countText == parameter.intValue()) {
                                        parameter.xmlParameter?.valueText = pair.second
                                        // a matching entry finishes this parameter
                                        continue@paramLoop
                                    } else
                                        parameter.xmlParameter?.valueText = "Unknow:${parameter.intValue()}"
                                }
                            }
                            // Reached only when no entry matched, so the text is "Unknow:" plus
                            // the integer value.
                            parameter.xmlParameter?.valueText = "Unknow:${parameter.intValue()}"
                        } else {
                            // Without an enumeration, the parameter's own formatted value is
                            // shown.
                            parameter.xmlParameter?.valueText = parameter.valueText()
                        }
                    }
                }
            }
            LogUtil.d(TAG, "mParamTypeList:$mParamTypeList")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun parseParamXml(fileName: String) {
        val inputStream = context?.assets?.open(fileName)
        val pullParser = XmlPullParserFactory.newInstance().newPullParser()
        pullParser.setInput(inputStream, "utf-8")
        // Pull parsing walks events in order, so state set at a start tag is still there at the
        // matching end tag.
        var eventType = pullParser.eventType
        // param and valuesList hold the element currently being built across events.
        var param: XmlParameter? = null
        var valuesList: ArrayList<Pair<String, String>>? = null
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                val name = pullParser.name
                val count = pullParser.attributeCount
                when (name) {
                    TAG_VEHICLES -> {
                        LogUtil.d(TAG, "name:$name")
                        LogUtil.d(TAG, "vehicles depth:${pullParser.depth}")
                        LogUtil.d(TAG, "vehicles attributeCount:$count")
                    }
                    TAG_LIBRARIES -> {
                        LogUtil.d(TAG, "name:$name")
                        LogUtil.d(TAG, "libraries depth:${pullParser.depth}")
                        LogUtil.d(TAG, "libraries attributeCount:$count")
                    }
                    TAG_PARAMETERS -> {
                        // Only logged; this reads the first attribute by index.
                        val parametersName = pullParser.getAttributeName(0)
                        val parametersFirstValue = pullParser.getAttributeValue(0)
                        LogUtil.d(TAG, "parametersName:$parametersName")
                        LogUtil.d(TAG, "parametersValue:$parametersFirstValue")
                    }
                    TAG_PARAM -> {
                        param = XmlParameter()
                        val paramName = pullParser.getAttributeValue(null, "name")
                        LogUtil.d(TAG, "paramName:$paramName")
                        // A qualified name such as "ArduCopter:ANGLE_MAX" keeps only the part
                        // after the first colon, "ANGLE_MAX".
                        if (paramName.contains(":")) {
                            param.name = paramName.split(":")[1]
                        } else {
                            param.name = paramName
                        }
                        val paramDocumentation = pullParser.getAttributeValue(null, "documentation")
                        val paramHumanName = pullParser.getAttributeValue(null, "humanName")
                        val paramUser = pullParser.getAttributeValue(null, "user")
                        LogUtil.d(TAG, "param:[name:${param.name}, documentation:$paramDocumentation, humanName:$paramHumanName, user:$paramUser]")
                        param.documentation = paramDocumentation
                        param.humanName = paramHumanName
                        param.user = paramUser
                    }
                    TAG_FIELD -> {
                        // The first attribute picks the property; field elements seen before any
                        // param element are ignored through the null-safe calls.
                        val fieldValue = pullParser.getAttributeValue(0)
                        when (fieldValue) {
                            ATTR_NAME_RANGE -> {
                                // nextText reads the element's text and moves the parser to its
                                // end tag.
                                param?.range = pullParser.nextText()
                            }
                            ATTR_NAME_INCREMENT -> {
                                param?.increment = pullParser.nextText()
                            }
                            ATTR_NAME_UNITS -> {
                                param?.units = pullParser.nextText()
                            }
                            ATTR_NAME_READONIY -> {
                                // toBoolean yields true only for "true" in any letter case.
                                param?.readOnly = pullParser.nextText().toBoolean()
                            }
                        }
                    }
                    TAG_VALUE -> {
                        // Each entry pairs the first attribute, the numeric code, with the element
                        // text, its label.
                        val valuesName = pullParser.getAttributeValue(0)
                        val value = pullParser.nextText()
                        valuesList?.add(Pair(valuesName, value))
                    }
                    TAG_VALUES -> {
                        // A fresh list per values element keeps one parameter's entries from
                        // mixing with another's.
                        valuesList = arrayListOf<Pair<String, String>>()
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                val name = pullParser.name
                when (name) {
                    TAG_PARAM -> {
                        param?.run {
                            this.name?.let {
                                LogUtil.d(TAG, "xmlParam:$this")
                                // An existing entry is never replaced, so the first definition of
                                // a name is kept.
                                if (!mXmlParameterMap.containsKey(it))
                                    mXmlParameterMap[it] = this
                            }
                        }
                    }
                    TAG_VALUES -> {
                        // The finished enumeration is attached to the param being built when
                        // values closes.
                        param?.valuesList = valuesList
                    }
                }
            }
            eventType = pullParser.next()
        }
        LogUtil.d(TAG, "xmlParamSize:${mXmlParameterMap.size}")
    }

    /**
     * Returns null for a type that was never grouped, including any call made before start's
     * background work ends.
     */
    override fun getParameterListFromType(type: String): ArrayList<DroneFlyParameter.Parameter>? {
        for ((key, value) in mParamMap) {
            LogUtil.d(TAG, "key:$key")
            LogUtil.d(TAG, "value:$value")
        }
        return mParamMap[type]
    }

    /**
     * Looks up metadata by bare parameter name, with any "vehicle:" qualifier already stripped.
     */
    override fun getXmlParameterListFromName(name: String): XmlParameter? {
        return mXmlParameterMap[name]
    }

    /**
     * Nothing to free; start's subscription is not stored.
     */
    override fun release() {
    }

}
