package com.wh.listen.fullmarks.data

/**
 * The last answered cell of a part, kept in the shared preferences as JSON.
 */
data class PartCellCache(
    var partID: Int?,
    var level: Int?,
    var specialID: String?,
    var questionType: String?,
    var questionCell: Int?,
    var lastData: String
)
