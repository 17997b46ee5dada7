package com.wh.listen.fullmarks.data

/**
 * All cached part cells (see PartCellCache).
 */
data class CacheData(var cacheDataList: MutableList<PartCellCache>?)
