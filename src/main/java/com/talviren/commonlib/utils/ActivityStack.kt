package com.talviren.commonlib.utils

import android.app.Activity

/** The open screens (BaseActivity adds and removes itself), so that all can be closed at once. */
class ActivityStack private constructor() {
    private val activities = ArrayList<Activity>()

    fun add(activity: Activity) {
        activities.add(activity)
    }

    fun remove(activity: Activity) {
        activities.remove(activity)
    }

    /** Finishes every open screen except [except]. */
    fun finishAll(except: Activity) {
        // Filter copies the list and compares by identity, so screens removing themselves cannot
        // disturb the loop.
        activities.filter { it !== except }.forEach { it.finish() }
    }

    companion object {
        private val instance = ActivityStack()

        @JvmStatic
        fun getInstance(): ActivityStack = instance
    }
}
