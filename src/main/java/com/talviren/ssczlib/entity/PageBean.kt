package com.talviren.ssczlib.entity

/** Paging of a list request; [page] counts from 1. */
class PageBean(var page: Int, val size: Int)
