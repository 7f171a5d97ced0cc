package com.talviren.ssczlib.entity

/**
 * Has no fields; an instance holds nothing beyond its type.
 */
class MarkMsgReadResponse
