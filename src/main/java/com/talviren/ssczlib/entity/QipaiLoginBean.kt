package com.talviren.ssczlib.entity

/**
 * The whole content is one non-null url string.
 */
class QipaiLoginBean(val url: String)
