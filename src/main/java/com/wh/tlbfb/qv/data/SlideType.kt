package com.wh.tlbfb.qv.data

/**
 * Kind of a paper page: a question or a section title; compared by name.
 */
enum class SlideType {
    question, sectiontitle
}
