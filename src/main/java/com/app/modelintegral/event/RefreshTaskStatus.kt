package com.app.modelintegral.event

import com.app.modelintegral.state.ValueHolder

/** The notice the module posts on EventBus when the user's points or tasks change. */
typealias RefreshTaskStatus = ValueHolder
