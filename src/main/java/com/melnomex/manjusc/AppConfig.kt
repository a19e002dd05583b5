package com.melnomex.manjusc

import com.weltetra.wslib.BaseConfig

/**
 * The app's settings for wslib: its id and channel at the backend. The backend address is
 * NetConfig's setting ("wslib.base.url").
 */
class AppConfig : BaseConfig() {

    override fun appId(): Int {
        return APP_ID
    }

    override fun channelId(): String {
        return CHANNEL_ID
    }

    companion object {
        private const val APP_ID = 1
        private const val CHANNEL_ID = "official"
    }
}
