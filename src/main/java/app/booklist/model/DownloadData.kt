package app.booklist.model

/**
 * download data
 */
data class DownloadData(
    var url: String?,
    var qCode: String?,
    var bookType: String?,
    var bookCode: String?,
    var version: String?,
    var tag: String?,
    var folder: String?,
    var fileName: String?,
    var fileHash: String?,
    var postion: Int
)
