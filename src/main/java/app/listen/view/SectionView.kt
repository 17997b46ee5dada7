/*
 * Lets a presenter give a section screen its list of fragments to show.
 */
package app.listen.view

import app.ui.base.BaseFragment
import app.ui.base.mvp.StringCallback2

interface SectionView:StringCallback2{
    fun showSections(t: List<BaseFragment>)
}
