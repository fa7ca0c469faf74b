package com.calsavik.batterydoctor.activity.base

import android.support.v7.app.AppCompatActivity

/** The app's activities' base: an AppCompatActivity (they set their own Toolbar as the action bar). */
open class BaseActivity : AppCompatActivity()
