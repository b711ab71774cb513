/*
 * Pairs a name with a selection flag.
 */
package com.jalrivio.pro.bean

class ParameterTypeItem {

    var name: String? = ""
    var isSelect: Boolean = false

    /**
     * Names decide equality, both null included; other types reach identity comparison and never
     * match.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ParameterTypeItem) {
            return other.name == this.name
        }
        return super.equals(other)
    }
}
