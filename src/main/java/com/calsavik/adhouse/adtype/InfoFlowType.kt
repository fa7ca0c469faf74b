/*
 * Enumerates four info-flow layout kinds as plain constants with no behavior.
 */
package com.calsavik.adhouse.adtype

enum class InfoFlowType {
    SMALL_PIC,
    BIG_PIC,
    MUL_PIC,
    VID_PIC
}
