package app.booklist.adapter

/**
 * book item click
 */
interface ItemClickListener {
    /**
     * type tells which kind of click happened; position is the row index.
     */
    fun onItemClick(type: Int, position: Int)
}
