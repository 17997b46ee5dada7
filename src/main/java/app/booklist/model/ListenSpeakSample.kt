package app.booklist.model

/**
 * BOOK SAMPLE DATA
 */
data class ListenSpeakSample(val isPay: String?, val IsTeacher: String?, val dataList: List<SampleData>?)
