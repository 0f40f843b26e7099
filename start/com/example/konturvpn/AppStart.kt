/*
 * The README's start: Robolectric, standing in for Android, starts the app from the manifest's
 * launcher intent, with the backend stand-in on a loopback port, runs the start-up until the
 * splash is gone, and prints what the screen shows. Not part of the test run:
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.example.konturvpn

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

class AppStart : AppTest() {

    @Test
    fun start() {
        val activity = launchMain().get()
        println("== ${activity.javaClass.simpleName} (backend stand-in at ${backend.url})")
        print(activity.window.decorView, "")
    }

    /** Each shown text, indented by its depth among the shown views. */
    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("$indent${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
    }
}
