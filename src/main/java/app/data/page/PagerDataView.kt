/*
 * Callback receiving the index of a newly selected pager page.
 */
package app.data.page

interface PagerDataView {
    fun onPageSelected(pageIndex: Int)
}
