/*
 * Pairs an event flag with optional parameters that default to zero, an empty string or null.
 */
package app.options.eventbus

import com.wh.tlbfb.qv.data.event.EventBusFlag

data class EventBusModel(

    val flag: EventBusFlag,

    val paramInt: Int = 0,

    val paramFloat: Float = 0.0f,

    val paramDouble: Double = 0.0,

    val paramString: String = "",

    val paramObj: Any? = null

)
